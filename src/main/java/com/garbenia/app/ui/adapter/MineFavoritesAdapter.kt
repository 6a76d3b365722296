/*
 * Shows the user's favorite folders, each with its name, its note count and a nested four-column
 * grid of its notes' covers. The grid is filled by MineFavoritesNoteAdapter. Tapping a folder
 * opens its management screen.
 */
package com.garbenia.app.ui.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.bean.MineFavorite
import com.garbenia.app.extension.click
import com.garbenia.app.ui.favorite.FavoritesManageActivity

class MineFavoritesAdapter : BaseQuickAdapter<MineFavorite, BaseViewHolder> {

    private var layoutResId: Int = 0

    constructor(layoutResId: Int) : super(layoutResId)

    constructor(layoutResId: Int, mData: ArrayList<MineFavorite>?) : this(layoutResId) {
        this.layoutResId = layoutResId
        this.mData = mData ?: this.mData
    }

    override fun convert(helper: BaseViewHolder?, item: MineFavorite?) {
        val itemView = helper?.itemView ?: return

        itemView.findViewById<TextView>(R.id.tv_name).text = item?.name

        itemView.findViewById<TextView>(R.id.tv_note_num).text = "笔记·${item?.note_num}"

        // A new layout manager and a new adapter are built on every bind. The grid's nested
        // scrolling is turned off so it scrolls with the outer list.
        itemView.findViewById<RecyclerView>(R.id.rv_note).let { rv ->
            rv.layoutManager = GridLayoutManager(mContext, 4)
            rv.isNestedScrollingEnabled = false
            var adapter =
                MineFavoritesNoteAdapter(R.layout.item_mine_favorite_note, item?.notes as ArrayList<MineFavorite.NotesBean>?)
            rv.adapter = adapter
        }

        // The !! throws on a null item when the folder is tapped, not during the bind.
        itemView.click { FavoritesManageActivity.start(mContext, item!!) }
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
