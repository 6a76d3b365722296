/*
 * Loads the thumbnail of one note inside a favorites folder grid into its cover image, with top
 * corners rounded by 6dp. A placeholder colour shows while the image loads.
 */
package com.garbenia.app.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.bean.MineFavorite
import com.garbenia.app.utils.DpUtils
import com.garbenia.app.utils.TopRoundedCorners

class MineFavoritesNoteAdapter : BaseQuickAdapter<MineFavorite.NotesBean, BaseViewHolder> {

    private var layoutResId: Int = 0

    constructor(layoutResId: Int) : super(layoutResId)

    /**
     * A null list leaves the base adapter's own data in place.
     */
    constructor(layoutResId: Int, mData: ArrayList<MineFavorite.NotesBean>?) : this(layoutResId) {
        this.layoutResId = layoutResId
        this.mData = mData ?: this.mData
    }

    override fun convert(helper: BaseViewHolder?, item: MineFavorite.NotesBean?) {
        val itemView = helper?.itemView ?: return

        // asBitmap makes Glide decode the thumbnail as a still bitmap, so the rounded-corner
        // transform applies to that bitmap.
        Glide.with(mContext).asBitmap().load(item?.list_thumbnail).placeholder(R.color.dracula_album_dropdown_count_text)
            .transform(
                TopRoundedCorners(
                    DpUtils.dip2px(mContext, 6f)
                )
            ).into(itemView.findViewById<ImageView>(R.id.iv_cover))
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }
}
