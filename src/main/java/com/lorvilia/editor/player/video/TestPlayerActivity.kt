/*
 * Opens a screen that passes a list of videos, sent as a serializable intent extra, to the
 * VideoPlayerView in its layout.
 */
package com.lorvilia.editor.player.video

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.lorvilia.R
import com.lorvilia.editor.video.EditableVideo

class TestPlayerActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_VIDEO = "extra_video"

        fun start(context: Context, videos: List<EditableVideo>) {
            val intent = Intent(context, TestPlayerActivity::class.java)
            // Copies into an ArrayList because putExtra needs a Serializable, and a plain List
            // type does not promise one.
            intent.putExtra(EXTRA_VIDEO, ArrayList<EditableVideo>().apply { addAll(videos) })
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_player)

        // Unchecked cast that reads back the ArrayList stored by start.
        val videos = intent.getSerializableExtra(EXTRA_VIDEO) as List<EditableVideo>
        val playerView = findViewById<VideoPlayerView>(R.id.playerView)
        playerView.setVideos(videos)
    }
}
