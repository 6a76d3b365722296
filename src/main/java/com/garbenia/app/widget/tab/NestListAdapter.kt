/*
 * A RecyclerView adapter that always shows two rows: a header layout at position 0 and a tab
 * content layout at position 1. Each view is inflated in onCreateViewHolder and passed to the
 * optional listener before it is wrapped in a plain holder. Binding does nothing, so all setup
 * happens in the listener when the view is inflated.
 */
package com.garbenia.app.widget.tab

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garbenia.app.R

class NestListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_TAB = 1
    }

    /**
     * Assign this before the first layout pass, because holders created earlier never reach it.
     */
    var inflaterListener: OnInflateListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_HEADER -> {
            LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_profile_header, viewGroup, false).apply {
                inflaterListener?.inflateHeaderView(this)
            }.let {  SimpleViewHolder(it) }
        }
        else -> {
            LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_profile_content, viewGroup, false).apply {
                inflaterListener?.inflateTabView(this)
            }.let { SimpleViewHolder(it) }
        }
    }


    override fun getItemCount(): Int {
        return 2
    }

    /**
     * Every position other than 0 maps to TYPE_TAB, so with the fixed count of 2, position 1 is
     * the tab view.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> TYPE_HEADER
        else -> TYPE_TAB
    }


    /**
     * Left empty because views are set up once, when they are inflated, through inflaterListener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {}

    /**
     * Both methods have empty default bodies, so an implementer overrides only the ones it needs.
     */
    interface OnInflateListener {
        fun inflateHeaderView(view: View) {}

        fun inflateTabView(view: View) {}
    }

    class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
