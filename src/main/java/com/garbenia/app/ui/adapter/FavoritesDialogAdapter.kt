/*
 * Shows favourites as rows with a centre-cropped cover image and a name. Glide puts the default
 * collection image in place while the cover loads and when loading fails.
 */
package com.garbenia.app.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.bean.MineFavorite

class FavoritesDialogAdapter : BaseQuickAdapter<MineFavorite, BaseViewHolder> {

    private var layoutResId: Int = 0

    /**
     * This constructor delegates to the layout-only one, then swaps in the given list only when it
     * is not null. A null list leaves whatever list the base constructor set.
     */
    constructor(layoutResId: Int, mData: ArrayList<MineFavorite>?) : this(layoutResId) {
        this.layoutResId = layoutResId
        if (mData != null) {
            this.mData = mData
        }
    }

    constructor(layoutResId: Int) : super(layoutResId)

    override fun convert(helper: BaseViewHolder?, item: MineFavorite?) {
        helper?.itemView?.run {
            Glide.with(mContext).load(item?.cover)
                .placeholder(R.mipmap.ic_default_collection_note)
                .error(R.mipmap.ic_default_collection_note)
                .centerCrop()
                .into(findViewById<ImageView>(R.id.iv_cover))
            findViewById<TextView>(R.id.tv_name).text = item?.name
        }
    }

    /**
     * Returning the position gives every row its own view type, so a holder is never reused for a
     * different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
