/*
 * Shows a video's image and times playback itself. start launches a loop that adds 10 ms to
 * currentPosition every 10 ms while playing is set, and calls the completion listener once the
 * position reaches the video's duration. pause and resume only flip the flag, and stop also zeroes
 * the position. Detaching cancels the scope, which ends the loop.
 */
package com.lorvilia.editor.player.video

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.lorvilia.editor.loadUrl
import com.lorvilia.editor.video.EditableVideo
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.ceil

class PlayImageView: ImageView {
    companion object {
        //每移动一次时间步进的时间
        private const val TIME_STEP = 10
    }
    constructor(context: Context):super(context){

    }
    constructor(context: Context, attrs: AttributeSet):super(context, attrs) {

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        drawable?.run {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Keeps the drawable's aspect ratio at the offered width and rounds up, so width 1000
            // with a 300x200 drawable gives height 667.
            val height = ceil(width.toFloat() * intrinsicHeight / intrinsicWidth).toInt()
            setMeasuredDimension(width, height)
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private var image: EditableVideo? = null

    private var playing = false

    private var mainScope = MainScope()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A cancelled scope can't launch again, so each attach makes a fresh one.
        mainScope = MainScope()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mainScope.cancel()
    }
    /**
     * 获取当前播放时间
     */
    var currentPosition: Int = 0
    private var listener: () -> Unit = {}
    private var loopJob: Job? = null

    fun setImage(image: EditableVideo) {
        this.image = image
        loadUrl(image.url)
    }

    fun start() {
        currentPosition = 0
        playing = true
        // Cancels the previous timer so only one loop advances the position.
        loopJob?.cancel()
        loopJob = loopToListenPlay()
    }

    fun stop() {
        currentPosition = 0
        playing = false
    }

    fun resume() {
        playing = true
    }

    fun pause() {
        playing = false
    }

    /**
     * 设置播放结束监听
     */
    fun setOnCompletionListener(listener: () -> Unit) {
        this.listener = listener
    }

    /**
     * 因为视频播放时间完全由自己控制所以自己创建计时器
     */
    private fun loopToListenPlay(): Job = mainScope.launch {
        //判断是否被destroy，是则回调播放监听
        if (!isActive) {
            listener()
            return@launch
        }
        delay(TIME_STEP.toLong())
        while (true) {
            if (playing) {
                currentPosition += TIME_STEP
            }
            //判断是否结束播放，是否被destroy，是则回调播放监听
            if (image != null && image!!.duration <= currentPosition) {
                listener()
                break
            }
            if (!isActive) {
                listener()
                break
            } else {
                delay(TIME_STEP.toLong())
            }
        }
    }
}
