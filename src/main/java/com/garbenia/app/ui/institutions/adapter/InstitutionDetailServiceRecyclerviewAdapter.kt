/*
 * Displays service labels as a simple text list, one row per string, using the apply-detail
 * service item layout. The list starts with six preset strings, five of them identical, so rows
 * appear before any data arrives. setlist replaces them with a caller's ArrayList and refreshes
 * all rows.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garbenia.app.R

class InstitutionDetailServiceRecyclerviewAdapter(private val context: Context) :
    RecyclerView.Adapter<InstitutionDetailServiceRecyclerviewAdapter.DetailserviceViewHolder>() {

    val inflater = LayoutInflater.from(context)
    /**
     * With these defaults getItemCount returns 6 until setlist is called.
     */
    var list = arrayListOf("一对一教学","一对一教学","一对一教学","一对一教学","一对一教学","晚托")

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DetailserviceViewHolder {
        val view = inflater.inflate(R.layout.item_institution_apply_detail_service_recyclerview,parent,false)
        return DetailserviceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(
        holder: DetailserviceViewHolder,
        position: Int
    ) {
        holder.text.text = list[position]
    }

    /**
     * Swaps in the caller's list by reference and notifies a full data change, because no per-item
     * difference is computed.
     */
    fun setlist(list: ArrayList<String>) {
        this.list = list
        notifyDataSetChanged()
    }
    class DetailserviceViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var text = itemview.findViewById<TextView>(R.id.item_institution_applydetail_service_text)
    }

}
