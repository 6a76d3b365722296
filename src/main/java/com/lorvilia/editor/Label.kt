/*
 * Abstract description of text placed over a video, covering its content, text size and colour,
 * position, size, and the base image width and height.
 */
package com.lorvilia.editor

/**
 * 当前类用于描述视频水印，包括放置于视频中的文字
 */
abstract class Label {

    abstract var uncodId: String

    abstract var textContent: String

    abstract var textSize: Float

    abstract var textColor: Int

    abstract var x: Int

    abstract var y: Int

    abstract var width: Int

    abstract var height: Int

    //图片的原始宽
    abstract var baseWidth: Int

    //图片的原始高
    abstract var baseHeight: Int
}
