/*
 * A serializable record of one media file chosen for editing: its source flag, whether it is a
 * video, its url, its duration and a mutable list of labels.
 */
package com.lorvilia.editor.video

import android.content.Context
import com.lorvilia.editor.EditableFile
import com.lorvilia.editor.getUrl
import com.lorvilia.editor.getWrappedDuration
import com.zhihu.matisse.internal.entity.Item
import java.io.Serializable

data class EditableVideo(
    override val fromInternet: Boolean,
    val isVideo: Boolean,
    val url: String,
    val duration: Long,
    val labels: MutableList<VideoLabel> = mutableListOf()
) : EditableFile(), Serializable {

    companion object {
        /**
         * Builds the record from a picker Item, always with fromInternet false and an empty label
         * list.
         */
        fun of(context: Context, item: Item): EditableVideo {
            return EditableVideo(
                false,
                item.isVideo,
                item.getUrl(context),
                item.getWrappedDuration()
            )
        }
    }
}
