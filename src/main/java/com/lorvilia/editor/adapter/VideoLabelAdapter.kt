/*
 * Lists the labels of videoManager.currentVideo, each shown in a ScrollTextView. For a video, the
 * view's range is set from each label's start and end times as fractions of the duration. Dragging
 * converts pixel offsets back into times written onto the label. For an image, the range is fixed
 * with a negative end and scrolling is turned off.
 */
package com.lorvilia.editor.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lorvilia.R
import com.lorvilia.editor.video.VideoLabel
import com.lorvilia.editor.video.VideoLabelManagerV2
import com.lorvilia.editor.view.ScrollTextView

/**
 *
 *
 * 视频标签的适配器
 *
 */
class VideoLabelAdapter(val context: Context, val videoManager: VideoLabelManagerV2) : RecyclerView.Adapter<VideoLabelAdapter.LabelViewHolder>() {
    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): LabelViewHolder =
            LabelViewHolder(LayoutInflater.from(context).inflate(R.layout.holder_video_label, p0, false))

    /**
     * This yields 0 when there is no current video or its labels are null, so the list simply
     * shows nothing.
     */
    override fun getItemCount(): Int =
            if (videoManager.currentVideo != null && videoManager.currentVideo?.labels != null) {
                (videoManager.currentVideo?.labels as ArrayList<VideoLabel>).size
            }else{
                0
            }

    override fun onBindViewHolder(p0: LabelViewHolder, position: Int) {

        val label = getLabels()[position]

        // Null or empty text is replaced by a placeholder prompt, but only in the view. The
        // label's textContent is not changed.
        p0.tvContent.text = if (label.textContent != null && label.textContent != "") label.textContent else "请输入字幕"


        val manager = videoManager.currentVideo

        if (manager != null) {
            if (manager.isVideo) {
                p0.tvContent.setCanScroll(true)
                val duration = manager.duration
                // Times become fractions of the duration. For example, a duration of 10000, a
                // start of 2000 and an end of 5000 give 0.2 and 0.5.
                p0.tvContent.setSize(label.startTime / (duration * 1.0), label.endTime / (duration * 1.0), 0)
                p0.tvContent.setONScrollListener(object : ScrollTextView.OnScrollListener {
                    override fun onClick() {

                    }

                    override fun onScroll(startValue: Int, endValue: Int, width: Int) {
                        // This is the reverse mapping from pixels to time. For example, startValue
                        // 100 at width 500 with a duration of 10000 gives startTime 2000.
                        label.startTime = (startValue / (width * 1.0) * duration).toLong()
                        label.endTime = (endValue / (width * 1.0) * duration).toLong()
                        println(label)
                    }
                })

            } else {
                p0.tvContent.setSize(0.0, -1.0, 0) // 因为是图片，所以让结束的标签为负数
                p0.tvContent.setCanScroll(false)
                // The listener is cleared here because a holder recycled from a video row would
                // otherwise still write times onto a label.
                p0.tvContent.setONScrollListener(null) // 图片不需要滚动影响标签了，清除滚动

            }
        }


    }

    /**
     * The current video's labels are cast to ArrayList. This is the same list that getItemCount
     * measures.
     */
    fun getLabels(): ArrayList<VideoLabel> =
        videoManager.currentVideo?.labels as ArrayList<VideoLabel>

    class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvContent: ScrollTextView = itemView.findViewById(R.id.tvContent)
    }
}
