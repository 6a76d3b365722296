/*
 * Converts annotation and media records in both directions between the JSON model classes and the
 * editor's label and editable-file types. Single items convert through the toX functions, and the
 * list-level and media-level functions map each element through them into new lists. Going to the
 * editor, labels with no position start at 0,0. Going back, a fresh AnnotaionsInfo or MediaInfo is
 * built and filled field by field.
 */
package com.garbenia.app.extension

import com.garbenia.app.model.AnnotaionsInfoJson
import com.garbenia.app.model.MediaInfoJson
import com.garbenia.app.utils.FileUtil
import com.lorvilia.editor.EditableFile
import com.lorvilia.editor.image.EditableImage
import com.lorvilia.editor.image.ImageLabel
import com.lorvilia.editor.toArrayList
import com.lorvilia.editor.video.EditableVideo
import com.lorvilia.editor.video.VideoLabel

/**
 *  描述：扩展model类的字段生成
 */
fun AnnotaionsInfoJson.AnnotaionsInfo.toImageLabel() = ImageLabel(
    this.position?.x ?: 0,
    this.position?.y ?: 0,
    this.width,
    this.height,
    this.text,
    this.textSize,
    this.textColor,
    "",
    -1,
    -1
)

// Fills missing text and uncodId on the source object before converting
fun AnnotaionsInfoJson.AnnotaionsInfo.toVideoLabel(): VideoLabel {
    if (this.text == null) this.text = ""
    if (this.uncodId == null) this.uncodId = ""
    return VideoLabel(
        this.position?.x ?: 0,
        this.position?.y ?: 0,
        this.width,
        this.height,
        this.text,
        this.textSize,
        this.textColor,
        this.startTime,
        this.endTime,
        0,
        this.uncodId,
        -1,
        -1
    )
}

/**
 * Copies the start and end times along with position, size, text style, uncodId and base
 * dimensions.
 */
fun VideoLabel.toAnnotaionsInfo() = AnnotaionsInfoJson.AnnotaionsInfo().apply {
    this.position = AnnotaionsInfoJson.AnnotaionsInfo.PositionBean().apply {
        x = this@toAnnotaionsInfo.x
        y = this@toAnnotaionsInfo.y
    }
    this.text = this@toAnnotaionsInfo.textContent
    this.textSize = this@toAnnotaionsInfo.textSize
    this.textColor = this@toAnnotaionsInfo.textColor
    this.width = this@toAnnotaionsInfo.width
    this.height = this@toAnnotaionsInfo.height
    this.startTime = this@toAnnotaionsInfo.startTime
    this.endTime = this@toAnnotaionsInfo.endTime
    this.uncodId = this@toAnnotaionsInfo.uncodId
    this.baseWidth=this@toAnnotaionsInfo.baseWidth
    this.baseHeight=this@toAnnotaionsInfo.baseHeight
}

fun List<VideoLabel>.toVideoAnnotaionsInfo() = this.map { it.toAnnotaionsInfo() }
fun List<AnnotaionsInfoJson.AnnotaionsInfo>.toVideoLabel() = this.map { it.toVideoLabel() }

/**
 * Matches the VideoLabel version except for start and end times, which are left unset on the new
 * object.
 */
fun ImageLabel.toAnnotaionsInfo() = AnnotaionsInfoJson.AnnotaionsInfo().apply {
    this.position = AnnotaionsInfoJson.AnnotaionsInfo.PositionBean().apply {
        x = this@toAnnotaionsInfo.x
        y = this@toAnnotaionsInfo.y
    }
    this.text = this@toAnnotaionsInfo.textContent
    this.textSize = this@toAnnotaionsInfo.textSize
    this.textColor = this@toAnnotaionsInfo.textColor
    this.width = this@toAnnotaionsInfo.width
    this.height = this@toAnnotaionsInfo.height
    this.uncodId = this@toAnnotaionsInfo.uncodId
    this.baseWidth = this@toAnnotaionsInfo.baseWidth
    this.baseHeight = this@toAnnotaionsInfo.baseHeight
}

fun List<ImageLabel>.toImageAnnotaionsInfo() = this.map { it.toAnnotaionsInfo() }
fun List<AnnotaionsInfoJson.AnnotaionsInfo>.toImageLabel() = this.map { it.toImageLabel() }

fun MediaInfoJson.MediaInfo.toEditableImage() = EditableImage(
    true,
    this.path,
    labels = this.annotations.map { it.toImageLabel() }.toMutableList(),
    size = this.size,
    id = this.id
)

/**
 * Any type other than "image", null included, is treated as video. An image gets a fixed duration
 * of 3000 in place of its stored one.
 */
fun MediaInfoJson.MediaInfo.toEditableVideo() = EditableVideo(
    true,
    isVideo = this.type != "image",
    url = this.path,
    duration = if (this.type == "image") 3000L else this.duration,
    labels = this.annotations.map { it.toVideoLabel() }.toMutableList()
)

/**
 * The name is derived from the path set on the line above. Unlike the EditableImage version below,
 * id, size and ratio are not copied.
 */
fun EditableVideo.toMediaInfo() = MediaInfoJson.MediaInfo(0L).apply {
    this.path = url
    this.name= FileUtil.getFileName(this.path)
    this.type = if (isVideo) "video" else "image"
    this.duration = this@toMediaInfo.duration
    this.annotations = this@toMediaInfo.labels.map { it.toAnnotaionsInfo() }.toArrayList()
}

/**
 * Type is always "image", and the id, size and ratio are carried back into the record.
 */
fun EditableImage.toMediaInfo() = MediaInfoJson.MediaInfo(0L).apply {
    this.path = this@toMediaInfo.url
    this.name= FileUtil.getFileName(this.path)
    this.type = "image"
    this.ratio = this@toMediaInfo.ratio
    this.annotations = this@toMediaInfo.labels.map { it.toAnnotaionsInfo() }.toArrayList()
    this.id = this@toMediaInfo.id
    this.size = this@toMediaInfo.size
}

/**
 * Every element that is not an EditableVideo is cast to EditableImage, so a null element or
 * another EditableFile subtype throws.
 */
fun List<EditableFile?>.toMediaInfoList() = this.map {
    when (it) {
        is EditableVideo -> it.toMediaInfo()
        else -> (it as EditableImage).toMediaInfo()
    }
}
