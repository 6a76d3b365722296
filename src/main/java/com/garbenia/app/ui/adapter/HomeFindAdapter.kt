/*
 * Binds feed notes into cards, each showing an avatar, a description, an author name, a video
 * badge and a cover whose height follows the note's own scale. getShowHeightScale and getShowUrl
 * supply the cover's aspect and address. Tapping the avatar opens the author's profile, and
 * tapping the card opens a photo or a video detail screen keyed by the note id. All clicks read
 * the item captured in convert, so each listener acts on the note bound to that row.
 */
package com.garbenia.app.ui.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.bean.Note
import com.garbenia.app.extension.click
import com.garbenia.app.ui.detail.PhotoDetailActivity
import com.garbenia.app.ui.detail.VideoDetailActivity
import com.garbenia.app.utils.DpUtils
import com.garbenia.app.utils.TopRoundedCorners
import com.garbenia.app.utils.ViewUtil
import com.garbenia.getShowHeightScale
import com.garbenia.getShowUrl
import com.garbenia.startPersonDetailActivity

class HomeFindAdapter : BaseQuickAdapter<Note, BaseViewHolder> {

    private var layoutResId: Int = 0

    constructor(layoutResId: Int) : super(layoutResId)

    /**
     * A non-null list replaces the base adapter's data, and a null list keeps the adapter's
     * existing list.
     */
    constructor(layoutResId: Int, mData: ArrayList<Note>?) : this(layoutResId) {
        this.layoutResId = layoutResId
        this.mData = mData ?: this.mData
    }

    override fun convert(helper: BaseViewHolder, item: Note?) {
        Glide.with(mContext).load(item?.user?.avatar).transform(CircleCrop()).into(helper.getView<ImageView>(R.id.iv_header))
        // The !! throws when the note or its user_id is null, and roles[0] throws when the user
        // has no roles. Only the first role is passed on.
        helper.getView<ImageView>(R.id.iv_header)?.click {
            startPersonDetailActivity(
                mContext,
                item?.user_id!!,
                item.user.roles[0]
            )
        }
        helper.getView<TextView>(R.id.tv_content)?.text = item?.description
        helper.getView<TextView>(R.id.tv_teacher_name)?.text = item?.user?.name
        helper.getView<ImageView>(R.id.img_type)?.visibility =
            if ("video" == item?.type) View.VISIBLE else View.GONE

        val ivCourse = helper.getView<ImageView>(R.id.iv_course)
        val layoutParams = ivCourse.layoutParams
        // The cover width is taken as half the screen minus 25dp. For example, a 1080px screen at
        // density 3 gives 540 - 75 = 465px.
        val dimension = ViewUtil.getScreenWidth(mContext) / 2 - ViewUtil.dip2px(mContext, 25f)
        var scaleH = item?.description + getShowHeightScale(item)
        println(scaleH)
        // The height scales that width by the note's ratio, so a ratio of 1.5 turns 465px into
        // 697px.
        layoutParams?.height = (dimension * getShowHeightScale(item)).toInt()
        ivCourse.layoutParams = layoutParams
        var imgUrl = getShowUrl(mContext, item)

        Glide.with(mContext).load(imgUrl).placeholder(R.color.dracula_album_dropdown_count_text)
            .transform(
                TopRoundedCorners(
                    DpUtils.dip2px(mContext, 6f)
                )
            ).into(ivCourse)

        helper.itemView.setOnClickListener {
            // Only the type "image" goes to the photo screen. Every other type, including null,
            // opens the video screen.
            if ("image" == item?.type) {
                var intent = Intent(mContext, PhotoDetailActivity::class.java);
                intent.putExtra("noteId", item!!.id);
                mContext.startActivity(intent);
            } else {
                var intent = Intent(mContext, VideoDetailActivity::class.java);
                intent.putExtra("noteId", item?.id);
                mContext.startActivity(intent);
            }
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
