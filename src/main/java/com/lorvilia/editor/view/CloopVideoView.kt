/*
 * Wraps a ScalableVideoView's MediaPlayer in a two-field state machine. mCurrentState tracks what
 * the player has reached, and mTargetState tracks what callers asked for. setVideoUri opens a
 * player asynchronously. The prepared callback records the video size, replays a seek deferred
 * while preparing, and starts playback if start was requested earlier. start, pause and seekTo
 * touch the player only once it is past preparing; before that they just record the request.
 * onMeasure sizes the view by the video's orientation, and onDestroy releases the player and
 * returns both states to idle.
 */
package com.lorvilia.editor.view

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaPlayer.OnCompletionListener
import android.media.MediaPlayer.OnInfoListener
import android.media.MediaPlayer.OnPreparedListener
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.lorvilia.editor.BoxCalculator
import com.yqritc.scalablevideoview.ScalableType
import com.yqritc.scalablevideoview.ScalableVideoView
import kotlin.math.abs

class CloopVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScalableVideoView(context, attrs, defStyleAttr) {

    // All the stuff we need for playing and showing a video
    val STATE_ERROR = -1
    val STATE_IDLE = 0
    val STATE_PREPARING = 1
    val STATE_PREPARED = 2
    val STATE_PLAYING = 3
    val STATE_PAUSED = 4
    val STATE_PLAYBACK_COMPLETED = 5

    @JvmField
    var isLandscape = false
    var mUri: Uri = Uri.parse("")
    /**
     * Changed by player callbacks and by start, pause and seekTo, while mTargetState keeps the
     * request so onPrepareListener can honour a start issued during preparation.
     */
    var mCurrentState = STATE_IDLE
    var mTargetState = STATE_IDLE
    var mVideoWidth: Int = 0
    var mVideoHeight: Int = 0
    private var originalVideoWidth: Int = 0
    private var originalVideoHeight: Int = 0
    /**
     * A pending value of 0 is treated as no seek by onPrepareListener.
     */
    var mSeekWhenPrepared: Int = 0 // recording the seek position while preparing
    var mCurrentBufferPercentage: Int = 0
    /**
     * Once set by enableAutoCrop it is never cleared here; only scaleByHeight reads it.
     */
    private var isAutoCrop = false
    private var mOnCompletionListener: OnCompletionListener? = null
    private var mOnPrepareListener: OnPreparedListener? = null
    private var mOnInfoListener: OnInfoListener? = null
    var screenWidth = -1
    @JvmField
    var offset: Int = 0
    fun setVideoPath(path: String) {
        setVideoUri(Uri.parse(path))
    }

    fun setVideoUri(uri: Uri) {
        mUri = uri;
        // A pending seek belongs to the previous source, so it is dropped before opening the new
        // one.
        mSeekWhenPrepared = 0;
        setFocusableInTouchMode(true);
        requestFocus();
        openVideo();
        requestLayout();
        invalidate();
    }

    private fun openVideo() {
        // Set before the try so start or seekTo called during opening are only recorded; any
        // existing player is released before initializeMediaPlayer creates a new one.
        mCurrentState = STATE_PREPARING
        try {
            if (mMediaPlayer != null) {
                release()
            }
            super.initializeMediaPlayer()
            // The scale type is reapplied on every open.
            mScalableType = ScalableType.LEFT_TOP_CROP
            mMediaPlayer.setOnCompletionListener { mp -> onCompletionListener(mp) }
            mMediaPlayer.setOnPreparedListener { mp -> onPrepareListener(mp) }
            mMediaPlayer.setOnVideoSizeChangedListener { mp, width, height ->
                onVideoSizeChanged(
                    mp,
                    width,
                    height
                )
            }
            mMediaPlayer.setOnErrorListener { mp, what, extra ->
                onErrorListener(
                    mp,
                    what,
                    extra
                )
            }
            mMediaPlayer.setOnBufferingUpdateListener { mp, what ->
                onBufferingUpdate(
                    mp,
                    what
                )
            }
            mMediaPlayer.setOnInfoListener { mp, what, extra ->
                onInfoListener(
                    mp,
                    what,
                    extra
                )
            }
            mMediaPlayer.setScreenOnWhilePlaying(true)
            mMediaPlayer.setDataSource(context, mUri)
            // Preparation is asynchronous, so size, seek and auto-start are handled later in
            // onPrepareListener.
            mMediaPlayer.prepareAsync()
        } catch (e: Exception) {
            // Only mCurrentState becomes ERROR here; mTargetState keeps whatever was requested.
            mCurrentState = STATE_ERROR
            e.printStackTrace()
        }

    }

    private fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        Log.d(TAG, String.format("buffering percent %d", percent))
    }

    private fun onErrorListener(mp: MediaPlayer, frameWorkErr: Int, implErr: Int): Boolean {
        Log.d(TAG, String.format("on error listener %d %d", frameWorkErr, implErr))
        mCurrentState = STATE_ERROR
        mTargetState = STATE_ERROR
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true
    }

    private fun onInfoListener(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Log.d(TAG, "on info listener")
        Log.d(TAG, what.toString())
        mOnInfoListener?.run {
            this.onInfo(mp, what, extra)
        }
        // The caller's listener is always notified, but the event counts as handled only for the
        // first rendered frame.
        return what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        Log.d(TAG, "on video size changed")
        super.onVideoSizeChanged(mp, width, height)
        // Forces onMeasure to run again with the new size.
        requestLayout()
    }

    private fun onPrepareListener(mp: MediaPlayer) {
        Log.d(TAG, "prepared");
        mCurrentState = STATE_PREPARED;
        mOnPrepareListener?.run {
            this.onPrepared(mp);
        }
        // The size is stored after the external prepared listener runs, so that listener still
        // sees the previous mVideoWidth and mVideoHeight.
        mVideoWidth = mp.videoWidth
        mVideoHeight = mp.videoHeight
        Log.d(TAG, String.format("width %d height %d", mVideoWidth, mVideoHeight))
        // Measure again just in case video size changed measurement
        val seekToPosition = mSeekWhenPrepared
        if (seekToPosition != 0) {
            Log.d(TAG, String.format("prepared seek to %d", seekToPosition))
            // The state is now PREPARED, so the seekTo override seeks at once and resets
            // mSeekWhenPrepared to 0.
            seekTo(mSeekWhenPrepared);
        }
        requestLayout()
        invalidate()
        // Honours a start() that arrived while the player was still preparing.
        if (mTargetState == STATE_PLAYING) {
            Log.d(TAG, "STATE_PLAYING")
            start()
        }
    }

    private fun onCompletionListener(mp: MediaPlayer) {
        Log.d(TAG, "on completion")
        mCurrentState = STATE_PLAYBACK_COMPLETED
        mTargetState = STATE_PLAYBACK_COMPLETED;
        mOnCompletionListener?.run {
            this.onCompletion(mp);
        }
    }

    private fun isInPlaybackState(): Boolean {
        // PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED are the states in which the player may
        // be driven.
        return (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING)
    }

    override fun pause() {
        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.pause()
                mCurrentState = STATE_PAUSED
            }
        }
        // The target is set even when nothing was playing, so a later prepare does not auto-start.
        mTargetState = STATE_PAUSED
    }

    override fun start() {
        Log.d(TAG, "start")
        if (isInPlaybackState()) {
            Log.d(TAG, "is in playback state")
            super.start()
            mCurrentState = STATE_PLAYING
        }
        mTargetState = STATE_PLAYING
    }

    /**
     * For example, seekTo(5000) while preparing stores 5000 for onPrepareListener to replay; once
     * the player is playable it seeks immediately and the pending value goes back to 0.
     */
    override fun seekTo(msec: Int) {
        var seekPosition = msec;
        if (isInPlaybackState()) {
            super.seekTo(seekPosition);
            seekPosition = 0;
        }
        mSeekWhenPrepared = seekPosition;
    }

    fun setOnPreparedListener(listener: OnPreparedListener) {
        mOnPrepareListener = listener
    }

    fun setOnCompletionListener(listener: OnCompletionListener?) {
        mOnCompletionListener = listener
    }

    fun setOriginalVideoSize(width: Int, height: Int) {
        originalVideoWidth = width
        originalVideoHeight = height
        // onMeasure overwrites isLandscape from mVideoWidth and mVideoHeight; the original sizes
        // here feed scaleByWidth and the auto-crop box.
        isLandscape = originalVideoWidth > originalVideoHeight
    }

    fun setOnInfoListener(listener: OnInfoListener) {
        mOnInfoListener = listener;
    }

    fun enableAutoCrop() {
        this.isAutoCrop = true;
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.d(TAG_CLASS, "on measure");
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec)
        Log.d(TAG_CLASS, String.format("MeasureSpec w: %d h: %d", widthSize, heightSize));
        resetVideoLayout()
        // Before prepare both sizes are 0, so the video counts as portrait.
        isLandscape = mVideoWidth > mVideoHeight;
        // Landscape scales by width; portrait with both specs EXACTLY uses scaleByHeight;
        // otherwise default measurement applies.
        if (isLandscape) {
            scaleByWidth(widthSize, heightSize)
        } else if (widthMeasureMode == MeasureSpec.EXACTLY &&
            heightMeasureMode == MeasureSpec.EXACTLY
        ) {
            scaleByHeight(widthSize, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected fun resetVideoLayout() {
        // Reset on every measure because scaleByWidth moves y, and that shift would otherwise
        // carry over into a portrait layout.
        y = 0f
    }

    protected fun scaleByWidth(widthSize: Int, heightSize: Int) {
        Log.d(TAG, "scale by width");
        val screenWidth = widthSize;
        // Needs setOriginalVideoSize first; for example, width 1080 with an original of 1920x1080
        // gives 1080 / 1920 * 1080 = 607.5, truncated to 607.
        val screenHeight =
            (screenWidth.toFloat() / originalVideoWidth * originalVideoHeight).toInt()
        setMeasuredDimension(screenWidth, screenHeight)
        // Center the scaled video vertically, shifted up by half the offset
        y = (heightSize - screenHeight).toFloat() / 2 - (abs(offset) / 2)
        Log.d(
            TAG,
            String.format(
                "scale by height, w: %d, h: %d, y: %f",
                screenWidth,
                screenHeight,
                y
            )
        )

    }

    protected fun scaleByHeight(widthSize: Int, heightSize: Int) {
        var w: Int
        var h: Int
        if (isAutoCrop) {
            // The box is built from the parent's current laid-out size and the original video
            // size, so before the parent's first layout both parent dimensions are 0.
            val crop = parent as View
            val parentWidth = crop.width
            val parentHeight = crop.height;
            val box = BoxCalculator(parentWidth, parentHeight)
                .where(originalVideoWidth, originalVideoHeight)
            w = box.width
            h = box.height
        } else {
            w = widthSize;
            h = heightSize;
        }
        Log.d(TAG, String.format("scale by height, w: %d, h: %d", w, h));
        Log.d(TAG, String.format("video w: %d, h: %d", mVideoWidth, mVideoHeight));
        setMeasuredDimension(w, h);
    }

    /**
     * Expects a player to exist; afterwards both states are IDLE, so isInPlaybackState is false
     * until setVideoUri opens a new player.
     */
    fun onDestroy() {
        mMediaPlayer.stop()
        mMediaPlayer.release()
        mMediaPlayer = null;

        mCurrentState = STATE_IDLE
        mTargetState = STATE_IDLE;
    }

    private companion object {
        private const val TAG = "CloopVideoView"
        /**
         * Used only by onMeasure's logging.
         */
        private const val TAG_CLASS = "MyVideoView"
    }
}
