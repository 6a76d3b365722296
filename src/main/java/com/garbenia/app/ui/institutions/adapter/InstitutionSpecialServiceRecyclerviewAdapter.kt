/*
 * Lists an institution's special services by name, each with a delete icon. Tapping the icon sends
 * a delete request for that entry's id, and DeleteServiceSubscriber then removes the same object
 * from list on success and calls setlist to redraw.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.model.InstitutionServiceMsg
import com.garbenia.app.service.ServiceGenerator

import java.util.ArrayList

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionSpecialServiceRecyclerviewAdapter(private val context: Context)  : RecyclerView.Adapter<InstitutionSpecialServiceRecyclerviewAdapter.InstitutionSpecialViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    var list = ArrayList<InstitutionServiceMsg>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstitutionSpecialViewHolder {
        val view = inflater.inflate(R.layout.item_institutionspecialservice_recyclerview,parent,false)
        return InstitutionSpecialViewHolder(view)
    }

    override fun getItemCount(): Int {
       return list.size
    }

    override fun onBindViewHolder(holder: InstitutionSpecialViewHolder, position: Int) {
                holder.text.text = list.get(position).name
        // The service object, not the position, is captured, so the later removal still finds the
        // right entry even if rows shift before the reply arrives.
        holder.img.setOnClickListener { deleteservice(list.get(position))}
    }


    inner class InstitutionSpecialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text =itemView.findViewById<TextView>(R.id.item_institutionspecialservice_text)
        var img =itemView.findViewById<ImageView>(R.id.item_institutionspecialservice_deletimg)
    }
    /**
     * The request runs on the io scheduler and the reply is handled on the main thread, where the
     * subscriber edits list and notifies the adapter.
     */
    private fun deleteservice(msg: InstitutionServiceMsg) {
        ServiceGenerator.webApi().deletInstitutionSpecailService(msg.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(DeleteServiceSubscriber(this,msg,context,true))
    }


    /**
     * Keeps the caller's list instance, so later edits by either side are seen by both; getlist
     * returns that same instance.
     */
    fun setlist(list: ArrayList<InstitutionServiceMsg>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun getlist(): ArrayList<InstitutionServiceMsg> {
        return list
    }



}
