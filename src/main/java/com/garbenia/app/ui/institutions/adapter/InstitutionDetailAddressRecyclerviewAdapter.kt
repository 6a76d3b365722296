/*
 * Shows address suggestions from the Baidu map search SDK as a list, one row per suggestion
 * showing its key. Tapping a row copies that key into the EditText passed to the constructor. A
 * caller fills the list through setlist, which triggers a full redraw. Rows are inflated in
 * onCreateViewHolder and filled in onBindViewHolder, and the holder keeps the text view and the
 * tappable layout.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.baidu.mapapi.search.sug.SuggestionResult
import com.garbenia.app.R

class InstitutionDetailAddressRecyclerviewAdapter(private val context: Context,private val adddressedit: EditText) :
        RecyclerView.Adapter<InstitutionDetailAddressRecyclerviewAdapter.AddressViewHolder>() {

    val inflater = LayoutInflater.from(context)
    /**
     * Starts empty, so no rows are drawn until setlist supplies suggestions.
     */
    var list: List<SuggestionResult.SuggestionInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val view = inflater.inflate(R.layout.item_institution_apply_addaddress_recyclerview,parent,false)
        return AddressViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        holder.text.text = list[position].key
        // The whole row layout takes the tap, not just the text. Each bind sets a new listener, so
        // a recycled holder copies the key of the row it now shows.
        holder.layout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Only the EditText changes here. The suggestion list and the other rows stay as
                // they are.
                adddressedit.setText(list[position].key)
            }
        })
    }

    fun setlist(list:List<SuggestionResult.SuggestionInfo> ) {
        // The caller's list is kept by reference, and every visible row is redrawn.
        this.list = list
        notifyDataSetChanged()
    }
    class AddressViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var text = itemview.findViewById<TextView>(R.id.item_institution_applyaddaddress_text)
        var layout = itemview.findViewById<ConstraintLayout>(R.id.item_institution_applyaddaddress_layout)
    }

}
