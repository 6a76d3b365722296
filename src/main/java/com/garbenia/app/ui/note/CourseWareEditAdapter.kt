/*
 * Shows a list of media entries (image, audio or video) as thumbnails and lets a DragRecyclerView
 * reorder them. The drag and drop callbacks both ask getDragStatus, and onItemMoved then reorders
 * the backing list. convert picks each row's thumbnail source from the entry's path and type. For
 * video entries it also reads the cover paths stored by setIsContainVideo. That same call switches
 * the adapter to a single row and rebinds everything, so the cover paths and the row count change
 * together.
 */
package com.garbenia.app.ui.note

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garbenia.app.R
import com.garbenia.app.model.MediaInfoJson
import com.garbenia.app.utils.GlideRoundTransform
import com.garbenia.app.widget.DragRecyclerView

import java.util.Collections

class CourseWareEditAdapter(layoutResId: Int, mData: ArrayList<MediaInfoJson.MediaInfo>) :
    BaseQuickAdapter<MediaInfoJson.MediaInfo, BaseViewHolder>(layoutResId, mData), DragRecyclerView.OnItemChangeListener {

    /**
     * When true, getItemCount reports exactly one row, so only the first entry is shown.
     */
    var isContainVideo = false

    /**
     * Used only for entries that are neither image nor audio; an empty string means there is no
     * cover, and it is checked after coverGifPath.
     */
    var coverImagePath: String = ""

    var coverGifPath: String = ""

    /**
     * Drag start and drop share one rule, so an item that cannot be picked up also cannot be a
     * drop target.
     */
    override fun onItemDrag(position: Int): Boolean {
        return getDragStatus(position)
    }

    override fun onItemDrop(position: Int): Boolean {
        return getDragStatus(position)
    }

    /**
     * 是否可以拖动（音频和最后一项不可拖动）
     */
    fun getDragStatus(position: Int): Boolean {
        // position must be a valid index into data. Audio entries are pinned, and so is the final
        // entry: with 4 entries, position 3 returns false.
        return if (TextUtils.equals(data[position].type, "audio")) {
            false
        } else position != data.size - 1
    }


    /**
     *向下拖动
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        // Dragging from 1 to 3 swaps (1,2) and then (2,3), so the item ends at 3 and the two
        // entries it passed each move up one place; each swap is reported so the view animates in
        // step with the list.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(data, i, i + 1)
                notifyItemMoved(i, i + 1)
            }
            //向上拖动
        } else {
            // Dragging from 3 to 1 swaps (3,2) and then (2,1), the mirror of the downward case.
            for (i in fromPosition downTo (toPosition + 1)) {
                Collections.swap(data, i, i - 1)
                notifyItemMoved(i, i - 1)
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, item: MediaInfoJson.MediaInfo?) {
        // A missing or empty path shows the placeholder frame fl_course instead of the image.
        if (item?.path.isNullOrEmpty()){
            (helper?.getView<ImageView>(R.id.iv_course) as ImageView).visibility = View.GONE
            (helper?.getView<FrameLayout>(R.id.fl_course) as FrameLayout).visibility = View.VISIBLE
        }else{
            // The match is case-sensitive. A null type fails both checks and is handled as video.
            if (item?.type.equals("image")) {
                (helper?.getView<FrameLayout>(R.id.iv_video) as FrameLayout).visibility = View.GONE
                Glide.with(mContext).load(item?.path)
                    .transform(GlideRoundTransform(5)).into(helper?.getView<ImageView>(R.id.iv_course)!!)
            } else if (item?.type.equals("audio")) {
                (helper?.getView<FrameLayout>(R.id.iv_video) as FrameLayout).visibility = View.GONE
                (helper?.getView<ImageView>(R.id.iv_course) as ImageView).setImageResource(R.mipmap.release_audio_default)
            } else {
                //视频：优先GIF封面，其次图片封面，否则取视频帧
                (helper?.getView<FrameLayout>(R.id.iv_video) as FrameLayout).visibility = View.GONE
                // A GIF cover takes priority over an image cover, and the video-frame fallback is
                // used only when both are empty.
                if (coverGifPath != null && coverGifPath.length > 0) {
                    Glide.with(mContext).load(coverGifPath)
                        .transform(GlideRoundTransform(5)).into(helper?.getView<ImageView>(R.id.iv_course)!!)
                } else if (coverImagePath != null && coverImagePath.length > 0) {
                    Glide.with(mContext).load(coverImagePath)
                        .transform(GlideRoundTransform(5)).into(helper?.getView<ImageView>(R.id.iv_course)!!)
                } else {
                    (helper?.getView<FrameLayout>(R.id.iv_video) as FrameLayout).visibility = View.VISIBLE
                    // Glide reads the frame value in microseconds, so 1000000 takes the frame at
                    // one second. Only this fallback shows the iv_video overlay.
                    Glide.with(mContext).setDefaultRequestOptions(RequestOptions().frame(1000000).centerCrop())
                        .load(item?.path)
                        .transform(GlideRoundTransform(5)).into(helper?.getView<ImageView>(R.id.iv_course)!!)

                }
            }
            (helper?.getView<ImageView>(R.id.iv_course) as ImageView).visibility = View.VISIBLE
            (helper?.getView<FrameLayout>(R.id.fl_course) as FrameLayout).visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        if (isContainVideo) {
            return 1
        } else {
            return super.getItemCount()
        }
    }

    /**
     * Stores all three values before notifyDataSetChanged, so the rebind sees the new row count
     * and the new covers together.
     */
    fun setIsContainVideo(containVideo: Boolean,coverImagePath:String,coverGifPath:String) {
        isContainVideo = containVideo
        this.coverImagePath = coverImagePath
        this.coverGifPath = coverGifPath
        notifyDataSetChanged()
    }


}
