/*
 * Binds institution rows with a circular avatar, a name, note and fan counts, a location and a
 * distance. Tapping a row opens that institution's profile through startPersonDetailActivity with
 * the fixed role "institution".
 */
package com.garbenia.app.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.bean.InstitutionsBean
import com.garbenia.startPersonDetailActivity

class MoreInstitutionAdapter : BaseQuickAdapter<InstitutionsBean, BaseViewHolder> {

    private var layoutResId: Int = 0

    constructor(layoutResId: Int) : super(layoutResId)

    constructor(layoutResId: Int, mData: ArrayList<InstitutionsBean>?) : this(layoutResId) {
        this.layoutResId = layoutResId
        this.mData = mData ?: this.mData
    }

    override fun convert(helper: BaseViewHolder, item: InstitutionsBean?) {
        Glide.with(mContext).load(item?.avatar).transform(CircleCrop())
            .into(helper.getView<ImageView>(R.id.img_avatar))

        helper.getView<TextView>(R.id.tv_name)?.text = item?.name
        helper.getView<TextView>(R.id.tv_content)?.text = "笔记:${item?.note_num} | 粉丝:${item?.fans_num}"
        helper.getView<TextView>(R.id.tv_location)?.text = item?.location
        var distance = item?.distance
        // A null or empty distance is replaced by the fixed text "**km", so the distance field
        // always gets a value.
        if (distance.isNullOrEmpty()) {
            distance = "**km"
        }
        helper.getView<TextView>(R.id.tv_distance)?.text = distance

        // The !! throws if the item or its user_id is null when tapped. The role is always passed
        // as "institution" whatever the bean holds.
        helper.itemView.setOnClickListener {
            startPersonDetailActivity(
                mContext,
                item?.user_id!!,
                "institution"
            )
        }
    }

    /**
     * Each position is its own view type, so holders are not shared across positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
