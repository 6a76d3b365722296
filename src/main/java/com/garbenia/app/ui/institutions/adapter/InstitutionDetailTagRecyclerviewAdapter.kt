/*
 * Shows a list of tag strings, one text row each, reusing the service item layout and its text
 * view id. The list starts empty, so nothing is drawn until setList is called. setList keeps the
 * given list by reference and redraws every row.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garbenia.app.R

class InstitutionDetailTagRecyclerviewAdapter(private val context: Context?) :
    RecyclerView.Adapter<InstitutionDetailTagRecyclerviewAdapter.TagViewHolder>() {
    private var list: List<String> = ArrayList()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TagViewHolder {
        // Because the layout is shared with the service adapter, TagViewHolder looks up that
        // adapter's text view id.
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_institution_apply_detail_service_recyclerview, parent, false)
        return TagViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(
        holder: TagViewHolder,
        position: Int
    ) {
        holder.text.text = list[position]
    }

    fun setList(list:List<String>) {
        this.list = list
        notifyDataSetChanged()
    }

    class TagViewHolder(itemview : View):RecyclerView.ViewHolder(itemview){
        var text : TextView = itemview.findViewById(R.id.item_institution_applydetail_service_text)
    }
}
