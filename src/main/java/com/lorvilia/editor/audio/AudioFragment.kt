/*
 * Records audio through AudioUtils, then plays the recorded file back with a MediaPlayer,
 * switching the layout between a recording panel and a preview panel. Recording time reaches the
 * screen either through the handler (messages whose obj is a Long of milliseconds) or through the
 * listener's onUpdate, shown as seconds with one decimal. When the recorder reports onStop,
 * setPreview stores the path in fileP and initPlayer builds a player that starts at once, while
 * boTime polls its position on a background thread as long as isPlaying stays true. The seek bar
 * counts in 100 ms steps, and the flags recording, recordStop, isPlaying and isPlayFinish are
 * shared by the click handlers, listeners and lifecycle callbacks.
 */
package com.lorvilia.editor.audio

import android.app.Activity
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.lorvilia.R
import com.lorvilia.popup.SelectPop
import java.io.IOException
import java.text.DecimalFormat

class AudioFragment() : Fragment(), View.OnClickListener {

    private var au: AudioUtils? = null
    private var llStart: LinearLayout? = null
    private var llEdit: LinearLayout? = null
    private var llStop: LinearLayout? = null
    private var llPause: LinearLayout? = null
    private var imgRestart: ImageView? = null
    internal var tvTime: TextView? = null
    internal var tvAudioStatus: TextView? = null
    internal var imgAudioStatus: ImageView? = null
    var isEdit: Boolean = false
    var myView: View? = null
    private lateinit var pop: SelectPop
    /**
     * True while no recording is running: startRecord clears it, and the stop button and
     * setPreview set it again; audioRecordStatus exposes it.
     */
    var recordStop = true
    internal var isPlayFinish = false
    private var mp: MediaPlayer? = null
    internal var isPlaying = false
    var fileP = ""
    /**
     * Gates the pause button: a tap clears it and only the recorder's onPause callback sets it
     * again, so further taps before that callback are ignored.
     */
    var isClick = true
    internal var recording = false
    /**
     * Formats the Long milliseconds in msg.obj as seconds, e.g. 12345 becomes 12.345 and shows as
     * "12.3".
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val time = msg.obj as Long
            // recording becomes true only in onUpdate and false on pause or preview, so messages
            // arriving outside that window leave the shown time alone.
            if (!recording) {
                println("onclick-----stop")
                return
            }
            val fnum = DecimalFormat("#0.0")
            tvTime!!.setText("" + fnum.format(time.toFloat() / 1000))
        }
    }

    /**
     * Reads 0 when no player exists, e.g. after stopPlayer, so the polling loop never dereferences
     * a null player here.
     */
    internal val currentPosition: Long
        get() = if (mp != null) mp!!.currentPosition.toLong() else 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        myView = inflater.inflate(R.layout.include_image_edit_audio, container, false)

        return myView
    }

    /**
     * init looks up views with requireView, so it must run after onCreateView has returned the
     * layout; the popup's confirm callback is delRecord.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        init()
        pop = SelectPop(activity as Activity?, SelectPop.ICallBackSelect { delRecord() })
        pop.setTitle("您将删除已录制的语音，是否继续？")
        pop.setData("删除")

    }


    private fun init() {
        initWidget()
        initListener()
        au = AudioUtils()
        // onUpdate posts to the UI thread because it may arrive off the main thread; onStop moves
        // to the preview panel and starts playback from 0 ms.
        au!!.setOnAudioStatusUpdateListener(object :
                AudioUtils.OnAudioStatusUpdateListener {
            override fun onUpdate(db: Double, time: Long) {
                recording = true
                val fnum = DecimalFormat("#0.0")
                activity!!.runOnUiThread { tvTime!!.text = "" + fnum.format(time.toFloat() / 1000) }
            }

            override fun onStop(filePath: String) {
                setPreview(filePath)
                initPlayer(filePath, 0, true)
            }

            // Resetting isClick re-enables the pause button; while paused the start icon is shown
            // so the next tap offers resuming.
            override fun onPause(isPause: Boolean) {
                isClick = true
                if (isPause) {
                    imgAudioStatus!!.setImageResource(R.mipmap.icon_audio_start)
                    tvAudioStatus!!.text = "继续"
                } else {
                    imgAudioStatus!!.setImageResource(R.mipmap.icon_audio_pause)
                    tvAudioStatus!!.text = "暂停"
                }
            }
        })
    }

    private fun initWidget() {
        llStart = requireView().findViewById(R.id.ll_start)
        llEdit = requireView().findViewById(R.id.ll_edit)
        llStop = requireView().findViewById(R.id.ll_stop)
        llPause = requireView().findViewById(R.id.ll_pause)

        imgAudioStatus = requireView().findViewById(R.id.img_audio_status)
        tvAudioStatus = requireView().findViewById(R.id.tv_audio_status)
        imgRestart = requireView().findViewById(R.id.img_restart)
        tvTime = requireView().findViewById(R.id.tv_time)
    }

    private fun initListener() {
        llStart!!.setOnClickListener(this)
        llEdit!!.setOnClickListener(this)
        llStop!!.setOnClickListener(this)
        llPause!!.setOnClickListener(this)
        imgRestart!!.setOnClickListener(this)
        val btnRePlay = requireView().findViewById<ImageView>(R.id.img_rePlay)
        btnRePlay.setOnClickListener(this)
        val btnDel = requireView().findViewById<ImageView>(R.id.img_del)
        btnDel.setOnClickListener(this)
        val seekBar = requireView().findViewById<SeekBar>(R.id.seekBar2)
        // Dropping the thumb releases the current player and builds a new one at progress times
        // 100 ms, e.g. progress 35 seeks to 3500 ms, then plays.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                println("onStartTrackingTouch-----   ")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                stopPlayer()
                initPlayer(fileP, seekBar.progress * 100, true)
                println("onStopTrackingTouch-----   " + seekBar.progress)
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }
        })


    }

    val audioRecordStatus: Boolean
        get() = recordStop

    val audioPath: String
        get() = fileP

    /**
     * The handler is passed to au before start so time updates can reach it from the first moment.
     */
    private fun startRecord() {
        recordStop = false
        llStart!!.visibility = View.GONE
        llEdit!!.visibility = View.VISIBLE
        au!!.setHandler(handler)
        au!!.start()
    }


    override fun onClick(view: View) {
        when (view.id) {

            R.id.ll_start -> {
                imgAudioStatus!!.setImageResource(R.mipmap.icon_audio_pause)
                tvAudioStatus!!.text = "暂停"
                startRecord()
            }

            R.id.ll_edit -> {
            }
            R.id.ll_pause ->
                if (isClick) {
                    isClick = false
                    pauseRecord()
                } else {
                }
            // No path is read here; the finished file arrives later through the listener's onStop,
            // which calls setPreview.
            R.id.ll_stop -> {
                au!!.stopRecord1()
                recordStop = true
            }
            R.id.img_restart -> delRecord()
            R.id.img_rePlay -> playStartOrStop()
            R.id.img_del -> pop.show()
        }
    }

    /**
     * Reached directly from the restart button and, after confirmation in the popup, from the
     * delete button; it returns the screen to the recording start state and clears fileP after
     * asking au to cancel it.
     */
    private fun delRecord() {
        stopPlayer()
        au!!.cancelRecord(fileP)
        tvTime!!.text = "0.00"
        val fl_preview = requireView().findViewById<FrameLayout>(R.id.fl_preview)
        fl_preview.visibility = View.GONE
        val fl_edit = requireView().findViewById<FrameLayout>(R.id.fl_edit)
        fl_edit.visibility = View.VISIBLE
        llStart!!.visibility = View.VISIBLE
        llEdit!!.visibility = View.GONE
        fileP = ""
    }

    /**
     * Clearing isPlaying ends any boTime loop, and nulling mp makes currentPosition return 0; with
     * no player this does nothing.
     */
    private fun stopPlayer() {
        if (mp != null) {
            isPlaying = false
            mp!!.stop()
            mp!!.release()
            mp = null
        }
    }

    /**
     * After completion this rebuilds the player from 0 and plays; otherwise it toggles pause and
     * resume on the existing player, and resuming starts a fresh boTime thread because the old
     * loop ended when isPlaying went false.
     */
    private fun playStartOrStop() {
        if (isPlayFinish) {
            stopPlayer()
            initPlayer(fileP, 0, true)
            return
        }
        if (isPlaying) {
            val imagePlay = requireView().findViewById<ImageView>(R.id.img_rePlay)
            imagePlay.setImageResource(R.mipmap.icon_play_start)
            mp!!.pause()
            isPlaying = false
        } else {
            val imagePlay = requireView().findViewById<ImageView>(R.id.img_rePlay)
            imagePlay.setImageResource(R.mipmap.icon_play_stop)
            isPlaying = true
            mp!!.start()
            boTime()
        }
        println("isPlaying--- $isPlaying")
    }

    /**
     * poi is the start offset in milliseconds; play decides whether playback begins immediately
     * and which icon is shown.
     */
    internal fun initPlayer(filePath: String, poi: Int, play: Boolean) {
        if (play) {
            requireView().findViewById<ImageView>(R.id.img_rePlay)!!.setImageResource(R.mipmap.icon_play_stop)
        } else {
            requireView().findViewById<ImageView>(R.id.img_rePlay)!!.setImageResource(R.mipmap.icon_play_start)
        }
        isPlaying = play
        // A new player starts out unfinished. Only its completion listener, or a failed load, sets
        // this flag back to true.
        isPlayFinish = false
        mp = MediaPlayer()
        try {
            mp!!.setDataSource(filePath)
            mp!!.isLooping = false
            mp!!.prepare()
            mp!!.seekTo(poi)
            if (play)
                mp!!.start()
        } catch (e: IOException) {
            e.printStackTrace()
            isPlaying = false
            isPlayFinish = true
            mp!!.release()
            mp = null
            requireView().findViewById<ImageView>(R.id.img_rePlay)!!.setImageResource(R.mipmap.icon_play_start)
            return
        }


        // On completion the seek bar is set to its maximum and isPlayFinish is set, so the next
        // replay tap restarts from the beginning rather than calling start on the finished player.
        mp!!.setOnCompletionListener {
            isPlaying = false
            if (activity != null) {
                val fnum = DecimalFormat("#0.0")
                requireView().findViewById<TextView>(R.id.tv_progress_time)!!.text = "" + fnum.format(mp!!.duration.toFloat() / 1000)

                println("currentPosition==Completion " + mp.toString() + "!!.duration")
                requireView().findViewById<SeekBar>(R.id.seekBar2)!!.progress = mp!!.duration / 100
                isPlayFinish = true
                isPlaying = false
                requireView().findViewById<ImageView>(R.id.img_rePlay)!!.setImageResource(R.mipmap.icon_play_start)
            }
        }
        println(mp!!.currentPosition.toString() + "    --------     " + mp!!.duration)
        // Seek bar units are 100 ms, e.g. a 4250 ms file gives max 42, matching progress values of
        // position / 100.
        requireView().findViewById<SeekBar>(R.id.seekBar2)!!.max = mp!!.duration / 100
        val fnum = DecimalFormat("#0.0")
        requireView().findViewById<TextView>(R.id.tv_duration_time).text = "" + fnum.format(mp!!.duration.toFloat() / 1000)

        // Called even when play is false; in that case isPlaying is false and the loop ends
        // without any update.
        boTime()
    }

    // Refreshes the progress text and seek bar every 100 ms while playback runs
    private fun boTime() {
        // Each call starts a new thread that checks isPlaying every 100 ms, so pausing or stopping
        // ends it within about one period; UI work is posted with runOnUiThread.
        Thread(Runnable {
            try {
                while (isPlaying) {
                    activity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            val currentPosition = currentPosition
                            println("currentPosition==$currentPosition")
                            val fnum = DecimalFormat("#0.0")
                            // The posted runnable may run after the fragment has detached, so
                            // views are touched only while an activity is present.
                            if (activity != null) {
                                requireView().findViewById<TextView>(R.id.tv_progress_time)!!.text = "" + fnum.format(currentPosition.toFloat() / 1000)
                                requireView().findViewById<SeekBar>(R.id.seekBar2)!!.progress = (currentPosition / 100).toInt()
                            }
                        }
                    })
                    Thread.sleep(100)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * recording is cleared before pausing so the handler drops time messages still in flight; the
     * result of the pause comes back through onPause.
     */
    private fun pauseRecord() {
        recording = false
        au!!.pause()
    }

    /**
     * When the fragment stops, an active recording is paused, and playback is paused through the
     * toggle, whose isPlaying branch pauses.
     */
    override fun onStop() {
        super.onStop()
        if (recording) {
            pauseRecord()
        }
        if (isPlaying) {
            playStartOrStop()
        }


    }

    /**
     * Only switches to the preview panel and stores the path; it builds no player, so callers
     * follow it with initPlayer.
     */
    internal fun setPreview(fP: String) {
        recording = false
        recordStop = true
        val fl_preview = requireView().findViewById<FrameLayout>(R.id.fl_preview)
        fl_preview.visibility = View.VISIBLE
        val fl_edit = requireView().findViewById<FrameLayout>(R.id.fl_edit)
        fl_edit.visibility = View.GONE

        fileP = fP
    }

    /**
     * Loads an existing file into the preview at 0 ms without starting playback; a null or empty
     * path leaves everything, including isEdit, unchanged.
     */
    fun setAudioEdit(path: String?, isEdit: Boolean) {
        if (path==null) return
        if (TextUtils.isEmpty(path)) return
        this.isEdit = isEdit
        setPreview(path)
        initPlayer(fileP, 0, false)
    }


}
