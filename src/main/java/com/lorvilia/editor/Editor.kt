/*
 * Picks an editor screen from the items and files set on it and launches it from the activity or
 * fragment it was built with. start chooses the image editor only when no Item is a video and
 * every editable file is an EditableImage, and otherwise the mixed video editor. resultFromIntent
 * reads the edited file list back from a result Intent.
 */
package com.lorvilia.editor

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment

import com.lorvilia.editor.audio.EditInfoBean
import com.lorvilia.editor.image.EditableImage
import com.lorvilia.editor.image.ImageEditorActivity
import com.lorvilia.editor.video.EditableVideo
import com.lorvilia.editor.video.VideoEditorActivityV2
import com.zhihu.matisse.internal.entity.Item

/**
 * 编辑功能集合类
 */
class Editor {

    private var activity: Activity? = null

    private var fragment: Fragment? = null

    var items: List<Item> = emptyList()

    var editableFiles: List<EditableFile> = emptyList()

    var audioBean: EditInfoBean? = null

    var defaultIndex: Int = 0

    constructor(activity: Activity) {
        this.activity = activity
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    fun start() {
        if (activity == null && fragment == null) return
        // all is true on an empty list, so with no video items and no editable files the image
        // editor is chosen.
        if (!items.any { it.isVideo() } && editableFiles.all { it is EditableImage }) {
            startEditImages()
        } else {
            startEditMixed()
        }
    }

    private fun startEditImages() {
        val images = editableFiles.filterIsInstance<EditableImage>()
        activity?.run {
            ImageEditorActivity.startEdit(this, items, images, defaultIndex, audioBean)
        } ?: fragment?.run {
            ImageEditorActivity.startEdit(this, items, images, defaultIndex,audioBean)
        }
    }

    private fun startEditMixed() {
        // Only EditableVideo entries are forwarded, and audioBean is not passed to this editor.
        val files = editableFiles.filterIsInstance<EditableVideo>()
        activity?.run {
            VideoEditorActivityV2.startEdit(this, items, files, defaultIndex)
        } ?: fragment?.run {
            VideoEditorActivityV2.startEdit(this, items, files, defaultIndex)
        }
    }

    companion object {

        const val EXTRA_FILE = "extra_file"
        const val EXTRA_INDEX = "extra_index"
        const val EXTRA_AUDIO = "extra_audio"

        fun resultFromIntent(data: Intent?): List<EditableFile>? {
            // Returns null when data is null or the extra is not a List.
            return data?.getSerializableExtra(EXTRA_FILE) as? List<EditableFile>
        }
    }
}
