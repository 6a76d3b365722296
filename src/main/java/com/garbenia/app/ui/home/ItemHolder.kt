/*
 * Binds one Note to a grid cell: a circular avatar, description, author name, a video badge and a
 * cover image. The cover's height is scaled to half the screen width. Tapping the avatar opens the
 * author's profile, and tapping the cell opens a photo or video detail screen based on the note
 * type.
 */
package com.garbenia.app.ui.home

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.garbenia.app.R
import com.garbenia.app.bean.Note
import com.garbenia.app.ui.detail.PhotoDetailActivity
import com.garbenia.app.ui.detail.VideoDetailActivity
import com.garbenia.app.utils.DpUtils
import com.garbenia.app.utils.TopRoundedCorners
import com.garbenia.app.utils.ViewUtil
import com.garbenia.getShowHeightScale
import com.garbenia.getShowUrl
import com.garbenia.startPersonDetailActivity

class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setView(mContext: Context, item: Note) {

        Glide.with(mContext).load(item.user?.avatar).transform(CircleCrop()).into(itemView.findViewById<ImageView>(R.id.iv_header)!!)

        itemView.findViewById<ImageView>(R.id.iv_header).setOnClickListener {
            // Passes the author's first role, so an author with an empty roles list makes this
            // call throw.
            startPersonDetailActivity(mContext, item.user_id!!, item.user.roles[0])
        }

        itemView.findViewById<TextView>(R.id.tv_content)?.text = item.description
        itemView.findViewById<TextView>(R.id.tv_teacher_name)?.text = item.user?.name
        val imgType = itemView.findViewById<ImageView>(R.id.img_type)
        if (imgType != null) {
            // The badge is optional in the layout and appears only for the "video" type.
            imgType.visibility = if (item.type == "video") View.VISIBLE else View.GONE
        }
        val ivCourse = itemView.findViewById<ImageView>(R.id.iv_course)!!
        val imageViewLayoutParams = ivCourse.layoutParams
        // Half the screen width minus 25dp, in pixels. On a 1080 px wide screen at density 3 this
        // is 540 - 75 = 465.
        val imageWidth = ViewUtil.getScreenWidth(mContext) / 2 - ViewUtil.dip2px(mContext, 25f)

        // Height is width times the note's scale, truncated. For example, 465 × 1.5 = 697.5, which
        // gives 697 px.
        imageViewLayoutParams?.height = (imageWidth * getShowHeightScale(item)).toInt()
        ivCourse.layoutParams = imageViewLayoutParams

        val imgUrl = getShowUrl(mContext, item)
        // The placeholder colour shows until the image loads, and only the top corners are
        // rounded, with a 6dp radius.
        Glide.with(mContext)
                .load(imgUrl)
                .placeholder(R.color.dracula_album_dropdown_count_text)
                .transform(TopRoundedCorners(DpUtils.dip2px(mContext, 6f)))
                .into(itemView.findViewById<ImageView>(R.id.iv_course)!!)

        itemView.setOnClickListener {
            // Only "image" opens the photo screen. Every other type, "video" included, opens the
            // video screen, and both receive the note id as "noteId".
            if (item.type == "image") {
                val intent = Intent(mContext, PhotoDetailActivity::class.java)
                intent.putExtra("noteId", item.id)
                mContext.startActivity(intent)
            } else {
                val intent = Intent(mContext, VideoDetailActivity::class.java)
                intent.putExtra("noteId", item.id)
                mContext.startActivity(intent)
            }

        }
    }
}
