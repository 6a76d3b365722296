/*
 * Binds each CourseInfo row: description, a cover, review and publish labels, and an edit icon.
 * Covers of type image load straight into the view. Any other type, including a null type, loads a
 * still frame through Glide RequestOptions. A tap on the edit icon passes the row's position to
 * itemChooseClick, which the owner sets.
 */
package com.garbenia.app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.model.CourseInfo

class MyNoteInfoAdapter(layoutResId: Int, var mData: ArrayList<CourseInfo>) :
    BaseQuickAdapter<CourseInfo, BaseViewHolder>(layoutResId, mData) {
    /**
     * While this is null, taps on the edit icon do nothing.
     */
    var itemChooseClick: CourseWareEditChooseTypeAdapter.OnItemClickLinstenr? = null

    override fun convert(helper: BaseViewHolder?, item: CourseInfo?) {
        helper?.getView<TextView>(R.id.tv_content)!!.text = item?.description
        if (item?.type.equals("image")) {
            Glide.with(mContext).load(item?.cover)
                .into(helper?.getView<ImageView>(R.id.iv_course)!!)
        } else {
            // Videos: show a frame from the video as the cover
            with(RequestOptions()) {
                // Glide's frame takes microseconds, so 1000000 picks the frame one second into the
                // video, cropped to fill the view.
                frame(1000000).centerCrop()
                Glide.with(mContext)
                    .setDefaultRequestOptions(this)
                    .load(item?.cover)
                    .into(helper?.getView<ImageView>(R.id.iv_course)!!)

            }

        }
        if (item?.checking!!) {
            helper?.getView<TextView>(R.id.tv_isCheck)!!.text = "已审核"
        } else {
            helper?.getView<TextView>(R.id.tv_isCheck)!!.text = "审核中"
        }


        if (item?.published!!) {
            helper?.getView<TextView>(R.id.tv_isPublic)!!.text = "已发布"

        } else {
            helper?.getView<TextView>(R.id.tv_isPublic)!!.text = "草稿"
        }


        helper?.getView<ImageView>(R.id.iv_edit)!!.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // layoutPosition is read at tap time, not at bind time, so it matches the row's
                // current place in the list.
                itemChooseClick?.click(helper.layoutPosition)

            }

        })
    }
}
