/*
 * Plays a list of EditableVideo items one after another, stacking a video surface, an image
 * player, a label overlay and a centred play/pause button. Tapping the button calls startPlay or
 * pausePlay depending on the button's tag. When nothing is loaded, startPlay launches play, which
 * loads each item on mainScope and waits for it to finish before the next. While an item plays, a
 * loop polls its position every 10 ms and shows the labels whose time window contains it. stopPlay
 * cancels those coroutines and clears currentVideo.
 */
package com.lorvilia.editor.player.video

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lorvilia.R
import com.lorvilia.editor.Label
import com.lorvilia.editor.player.ReadOnlyLabelView
import com.lorvilia.editor.video.EditableVideo
import com.lorvilia.editor.video.VideoLabel
import com.lorvilia.editor.view.MyVideoView
import com.lorvilia.extension.getDp
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoPlayerView(
    context: Context,
    attributeSet: AttributeSet
) : RelativeLayout(context, attributeSet) {
    internal val videoView = MyVideoView(context)

    private val imageView = PlayImageView(context)

    private val actionView = ImageView(context)

    private val labelContainer = RelativeLayout(context)

    /**
     * play copies this list when it starts, so calling setVideos later does not change a sequence
     * that is already running.
     */
    private var videos: List<EditableVideo>? = null

    /**
     * When this is null, startPlay starts the whole sequence from the beginning. pausePlay and
     * stopPlay do nothing while it is null.
     */
    private var currentVideo: EditableVideo? = null

    /**
     * Set when the video view reports it is prepared and cleared when playback completes, so a
     * resume before preparation does nothing.
     */
    internal var mediaPlayer: MediaPlayer? = null

    /**
     * This is a var because a cancelled scope cannot launch again, so onAttachedToWindow replaces
     * it with a new one.
     */
    private var mainScope = MainScope()

    /**
     * Views are added from bottom to top: the video surface, then the image player and label
     * overlay over it, and finally the button on top of everything.
     */
    init {
        RelativeLayout
            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            .also { layoutParams ->
                addView(videoView, layoutParams)
            }
        RelativeLayout
            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .also { layoutParams ->
                addView(imageView, layoutParams)
            }

        RelativeLayout
            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            .also { layoutParams ->
                addView(labelContainer, layoutParams)
            }
        initActionView()
    }

    private fun initActionView() {
        RelativeLayout
            .LayoutParams(50.getDp(), 50.getDp())
            .also { layoutParams ->
                layoutParams.addRule(CENTER_IN_PARENT)
                addView(actionView, layoutParams)
            }
        actionView.setImageResource(R.drawable.player_start)
        actionView.setOnClickListener {
            // The tag stores the playing state: true after startPlay and false after pausePlay or
            // stopPlay. Before any call it is null, which counts as not playing.
            if (it.tag == true) {
                pausePlay()
            } else {
                startPlay()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mainScope = MainScope()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mainScope.cancel()
    }

    fun setVideos(videos: List<EditableVideo>) {
        this.videos = videos
    }


    fun startPlay() {
        actionView.tag = true
        actionView.setImageResource(R.drawable.player_pause)
        // Example: the first tap finds currentVideo null and starts the sequence. A tap after a
        // pause finds the same item still loaded and resumes it instead.
        if (currentVideo == null) {
            play()
        } else {
            if (currentVideo!!.isVideo) {
                mediaPlayer?.start()
            } else {
                imageView.resume()
            }
        }
    }

    fun pausePlay() {
        if (currentVideo == null) return
        if (currentVideo!!.isVideo) {
            mediaPlayer?.pause()
        } else {
            imageView.pause()
        }
        actionView.tag = false
        actionView.setImageResource(R.drawable.player_start)
    }

    fun stopPlay() {
        if (currentVideo == null) return
        if (currentVideo!!.isVideo) {
            videoView.stopPlayback()
        } else {
            imageView.stop()
        }
        currentVideo = null
        // Cancels play, loadVideo and the polling loops while keeping mainScope usable for the
        // next startPlay.
        mainScope.coroutineContext.cancelChildren()
        actionView.tag = false
        actionView.setImageResource(R.drawable.player_start)
    }

    private fun play() = mainScope.launch {
        val videos = videos
        if (videos == null) {
            System.out.println("全体播放完成")
            stopPlay()
            return@launch
        }
        // Each join suspends until that item's polling loop returns, so the items play strictly
        // one after another.
        for (video in videos) {
            loadVideo(video).join()
        }
        System.out.println("全体播放完成")
        stopPlay()
    }

    private fun loadVideo(video: EditableVideo) = mainScope.launch {
        currentVideo = video
        labelContainer.removeAllViews()
        labelContainer.tag = null

        if (video.isVideo) {
            videoView.visibility = View.VISIBLE
            imageView.visibility = View.INVISIBLE

            val videoUri = Uri.parse(video.url)

            // Remote items are played through the ProxyCacheServer proxy URL, while local items
            // are passed straight to the view as a path.
            if (video.fromInternet) {
                val proxyServer = ProxyCacheServer.getProxy(videoView.context)
                val proxyUrl = proxyServer.getProxyUrl(videoUri.toString())

                videoView.setMediaController(null)
                videoView.setVideoURI(Uri.parse(proxyUrl))
                videoView.start()
                videoView.requestFocus()
            } else {
                videoView.setMediaController(null)
                videoView.setVideoPath(videoUri.toString())
                videoView.start()
                videoView.requestFocus()
            }
            listenOnVideo(video).join()
        } else {
            videoView.visibility = View.INVISIBLE
            imageView.visibility = View.VISIBLE

            imageView.setImage(video)
            imageView.start()
            listenOnImage(video).join()
        }
    }

    private fun listenOnVideo(video: EditableVideo) = mainScope.launch {
        val deferred = CompletableDeferred<Unit>()
        // These listeners are set again for every item, so each completion finishes the deferred
        // belonging to the item that is playing now.
        videoView.setOnPreparedListener {
            this@VideoPlayerView.mediaPlayer = it
        }
        videoView.setOnCompletionListener {
            this@VideoPlayerView.mediaPlayer = null
            deferred.complete(Unit)
        }
        // The loop ends only after the completion listener has completed the deferred. Until then
        // it resyncs the labels from the current position every 10 ms.
        if (!deferred.isActive) return@launch
        delay(10L)
        while (true) {
            insertLabelsAtTime(video.labels, videoView.currentPosition.toLong())
            if (!deferred.isActive) return@launch
            delay(10L)
        }
    }

    private fun listenOnImage(image: EditableVideo) = mainScope.launch {
        val deferred = CompletableDeferred<Unit>()
        imageView.setOnCompletionListener {
            deferred.complete(Unit)
        }
        if (!deferred.isActive) return@launch
        delay(10L)
        while (true) {
            insertLabelsAtTime(image.labels, imageView.currentPosition.toLong())
            if (!deferred.isActive) return@launch
            delay(10L)
        }
    }

    /**
     * Example: label A spans 0–500 and label B spans 400–900. At time 450 both are shown. At 600
     * A's view is removed, B's view stays and nothing is added.
     */
    internal fun insertLabelsAtTime(labels: List<VideoLabel>, time: Long) {
        val newLabels = labels.filter {
            it.startTime <= time && it.endTime >= time
        }
        // The overlay's tag holds the labels shown last. loadVideo resets it to null, so the first
        // poll of a new item adds every label active at that time.
        val oldLabels = (labelContainer.tag as? List<VideoLabel>)
        if (newLabels == oldLabels) return
        oldLabels?.filter { !newLabels.contains(it) }
            ?.map { findLabelViewByLabel(it) }
            ?.forEach { labelContainer.removeView(it) }
        // Only labels that have just become active get a new view, sized from the label's width
        // and height. Views for labels that are still active stay in place.
        val toAdd = newLabels.filter { !(oldLabels ?: emptyList()).contains(it) }
            .map { ReadOnlyLabelView(context, it) }
        toAdd.forEach {
            RelativeLayout
                .LayoutParams(it.label.width, it.label.height)
                .also { layoutParams ->
                    labelContainer.addView(it, layoutParams)
                }
        }
        labelContainer.tag = newLabels
    }


    /**
     * Returns the first child view whose label equals the given one. It returns null if the label
     * is null or no child matches.
     */
    private fun findLabelViewByLabel(label: Label?): ReadOnlyLabelView? {
        label ?: return null
        return (0 until labelContainer.childCount)
            .map { labelContainer.getChildAt(it) }
            .filterIsInstance<ReadOnlyLabelView>()
            .find { it.label == label }
    }

}
