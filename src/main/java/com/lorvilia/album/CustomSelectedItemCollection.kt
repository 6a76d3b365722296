package com.lorvilia.album

import com.lorvilia.config.Constant
import com.lorvilia.editor.getWrappedDuration
import com.zhihu.matisse.internal.entity.Item

/**
 * 已选项：the album's chosen items, whose durations together stay within maxDuration (an image
 * counts as 3 seconds).
 */
class CustomSelectedItemCollection(private val maxDuration: Long) {

    companion object {
        /** 可选总时长上限（毫秒），与最大录制时长相同 */
        val COLLECTION_MAX_DURATION: Long = Constant.VIDEO_MAX_LENGTH
    }

    val items = ArrayList<Item>()

    /** 已选总时长（毫秒） */
    var duration = 0L
        private set

    /**
     * Adds the item when it is not chosen yet and still fits in the time left; returns whether it
     * is chosen now.
     */
    fun add(item: Item): Boolean {
        if (items.contains(item)) return true
        if (duration + item.getWrappedDuration() > maxDuration) return false
        items.add(item)
        duration += item.getWrappedDuration()
        return true
    }
}
