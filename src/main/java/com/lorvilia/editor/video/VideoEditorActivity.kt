/*
 * Hosts an editor screen where a list of media items (videos or images) is previewed, labelled,
 * extended from an album picker and handed back to the caller. A caller starts it through
 * startEdit with the items under "extra_file" and a start index under "extra_index". The grid
 * adapter owns selection and reports changes to videoSelectChange, which feeds VideoLabelManagerV2
 * and the preview views. Text edits and album picks come back through onActivityResult. toReturn
 * sends the adapter's final list back under the same "extra_file" key.
 */
package com.lorvilia.editor.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.MediaController

import com.lorvilia.R
import com.lorvilia.album.Album
import com.lorvilia.album.AlbumCollectionType
import com.lorvilia.album.AlbumResult
import com.lorvilia.editor.InputTextActivity
import com.lorvilia.editor.player.video.TestPlayerActivity
import com.lorvilia.editor.toArrayList
import com.lorvilia.editor.loadUrl
import com.zhihu.matisse.internal.entity.Item

import kotlinx.android.synthetic.main.activity_video_editor.*

import java.io.Serializable

class VideoEditorActivity : AppCompatActivity() {

    private val videos = arrayListOf<EditableVideo>()

    /**
     * Built while the activity object is created, before onCreate; the lambdas only run later,
     * when the adapter invokes them.
     */
    private val adapter: VideoAdapter = VideoAdapter(this, videos, { addFile() }, { videoSelectChange(it) })

    private var videoManager: VideoLabelManagerV2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_editor)

        initView()

        videoManager = VideoLabelManagerV2(rootView, this).apply {
            // Opens InputTextActivity with the label's current text; the edited text returns
            // through onActivityResult and is applied with changeText.
            editListener = { InputTextActivity.start(this@VideoEditorActivity, it.textContent) }
        }

        videos.clear()
        videos.addAll(intent.getSerializableExtra("extra_file") as List<EditableVideo>)
        // Runs after initView, so the adapter is already attached to the grid when the list and
        // selected position are filled in.
        adapter.selectedPosition = intent.getIntExtra("extra_index", 0)
    }

    override fun onResume() {
        super.onResume()
        // Replays the manager's current item each time the screen returns to the foreground, so
        // the preview is reloaded and playback restarts.
        videoManager?.currentVideo?.let { videoSelectChange(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, as are request codes other than the two handled
        // below.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                234 -> {
                    InputTextActivity.getResultFromIntenet(data)?.also {
                        videoManager?.changeText(it)
                    }
                }
                23 -> {
                    AlbumResult.fromIntentData(data, AlbumCollectionType.MIXED)?.chosenItems?.also {
                        // New picks are appended after the existing items, so current positions
                        // and the selection index stay valid.
                        videos.addAll(it.map { EditableVideo.of(this, it) })
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only a press that starts outside the focused EditText's on-screen bounds dismisses the
        // keyboard. Raw screen coordinates are compared with the global visible rect because both
        // use the same frame.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val view = this.currentFocus
            if (view is EditText) {
                Rect().also { view.getGlobalVisibleRect(it) }.also {
                    if (!it.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                        view.clearFocus()
                        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }
            }
        }
        // The event is always passed on, so the tapped view still receives it after focus is
        // cleared.
        return super.dispatchTouchEvent(ev)
    }

    private fun initView() {
        backIv.setOnClickListener { finish() }
        deleteTV.setOnClickListener { deleteFile() }
        nextTv.setOnClickListener {
            toReturn()
        }
        indexTv.setOnClickListener {
            TestPlayerActivity.start(this, videos)
        }
        initThumbs()
    }

    private fun initThumbs() {
        videoGv.adapter = adapter
    }

    /**
     * 删除文件
     */
    private fun deleteFile() {
        adapter.deleteCurrentVideo()
    }

    /**
     * 添加文件
     */
    private fun addFile() {
        val album = Album(this)
        // Hands the picker the paths and total duration already in use. For example, items with
        // durations 10, 20 and 30 give a chosenTime of 60.
        album.chosenFilePaths = videos.map { it.url }.toArrayList()
        album.chosenTime = videos.map { it.duration }.sum()
        album.collectionType = AlbumCollectionType.MIXED
        album.start()
    }

    private fun videoSelectChange(video: EditableVideo) {
        // The label manager is updated before the preview, for images as well as videos.
        videoManager?.loadVideo(video)
        if (video.isVideo) {
            // INVISIBLE rather than GONE keeps both views' layout space, so switching between
            // video and image does not shift the layout.
            videoView.visibility = View.VISIBLE
            imageView.visibility = View.INVISIBLE
            val uri = Uri.parse(video.url)
            // Internet items are played from the parsed URI; local items are played from the same
            // string given as a path.
            if (video.fromInternet) {
                videoView.apply {
                    this.setMediaController(MediaController(this@VideoEditorActivity))
                    this.setVideoURI(uri)
                    this.start()
                    this.requestFocus()
                }
            } else {
                videoView.apply {
                    this.setMediaController(MediaController(this@VideoEditorActivity))
                    this.setVideoPath(uri.toString())
                    this.start()
                    this.requestFocus()
                }
            }
        } else {
            videoView.visibility = View.INVISIBLE
            imageView.visibility = View.VISIBLE
            imageView.loadUrl(video.url)
        }
    }

    /**
     * 回到上一个界面
     */
    private fun toReturn() {
        // Copies the adapter's list so the result carries a snapshot taken at this moment.
        val files = ArrayList(adapter.files)
        Intent().apply {
            this.putExtra("extra_file", files as Serializable)
        }.also {
            this.setResult(Activity.RESULT_OK, it)
            this.finish()
        }
    }

    companion object {
        const val REQUEST_CODE = 100

        fun startEdit(activity: Activity, items: List<Item>, videos: List<EditableVideo>, defaultIndex: Int) {
            val videos2 = items.map { EditableVideo.of(activity, it) }
            val files = arrayListOf<EditableVideo>()
            // Existing videos come first, then the newly picked items, so defaultIndex refers to
            // this combined order. For example, 2 videos plus 3 items give positions 0 to 4.
            files.addAll(videos)
            files.addAll(videos2)
            val intent = Intent(activity, VideoEditorActivity::class.java).apply {
                putExtra("extra_file", files as Serializable)
                putExtra("extra_index", defaultIndex)
            }
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        fun startEdit(fragment: Fragment, items: List<Item>, videos: List<EditableVideo>, defaultIndex: Int) {
            // The non-null assertion throws if the fragment is not attached to a context.
            val videos2 = items.map { EditableVideo.of(fragment.context!!, it) }
            val files = arrayListOf<EditableVideo>()
            files.addAll(videos)
            files.addAll(videos2)
            val intent = Intent(fragment.context, VideoEditorActivity::class.java).apply {
                putExtra("extra_file", files as Serializable)
                putExtra("extra_index", defaultIndex)
            }
            // Started from the fragment, so the result is delivered to the fragment's
            // onActivityResult with REQUEST_CODE.
            fragment.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
