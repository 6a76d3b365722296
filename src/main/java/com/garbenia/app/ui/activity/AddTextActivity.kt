/*
 * Lets the user tag a media item and saves the tags to the server. The item arrives as the "media"
 * extra, which setUp supplies, and its picture becomes the background of the TagLayout. For video,
 * a single frame is shown. Tapping the title adds an empty tag. Tapping the right button sends the
 * layout's tag list through setAnnotations. On success, the returned annotations are stored on the
 * media, which either goes back to the caller or on to the courseware editor before this screen
 * closes.
 */
package com.garbenia.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.AnnotaionsInfoJson
import com.garbenia.app.model.AnnotaionsInfoJson.AnnotaionsInfo
import com.garbenia.app.model.MediaInfoJson.MediaInfo
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.note.CoursewareEditActivity
import com.garbenia.app.widget.TagLayout
import com.garbenia.onClick
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AddTextActivity : BaseActivity() {

    /**
     * Replaced by the TagLayout's current tag list each time the right button is tapped, just
     * before that list is sent.
     */
    var annotaionsInfos = arrayListOf<AnnotaionsInfo>()
    var media = MediaInfo()
    /**
     * When true, the saved media is handed back to the caller instead of opening
     * CoursewareEditActivity. setUp never puts this extra, so screens opened through it read the
     * default of false.
     */
    var isResult = false

    override fun findViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_text)
    }

    override fun initData(savedInstanceState: Bundle?) {
        media = intent.getParcelableExtra("media")
        isResult = intent.getBooleanExtra("isResult", false)

    }

    override fun initViews() {
        val tvBack = findViewById<TextView>(R.id.tv_back)
        tvBack.onClick {
            finish()
        }

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "添加标签"
        // Each tap adds one more empty tag.
        findViewById<TextView>(R.id.tv_title).setOnClickListener {
            val tagLayout = findViewById<TagLayout>(R.id.tag_layout)
            tagLayout.addTagView("")
        }

        val tvRight = findViewById<TextView>(R.id.tv_right)
        tvRight.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            val tagLayout = findViewById<TagLayout>(R.id.tag_layout)
            annotaionsInfos = tagLayout.tagList
            setAnnotations()
        }

        // Loads straight into the TagLayout's background, so tags sit on top of the picture and no
        // ImageView is needed.
        val imageTarget = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val tagLayout = findViewById<TagLayout>(R.id.tag_layout)
                tagLayout.background = resource
            }
        }
        // Glide's frame() takes microseconds, so 1000000 takes the video frame at the one-second
        // mark.
        if (media.type=="image") {
            Glide.with(this).load(media.path).into(imageTarget)
        } else {
            Glide.with(mContext)
                    .setDefaultRequestOptions(RequestOptions().frame(1000000).centerCrop())
                    .load(media.path)
                    .into(imageTarget)
        }
    }


    fun setAnnotations() {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where views and toasts may be touched.
        ServiceGenerator.webApi().setAnnotations(
                media.id,
                annotaionsInfos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<AnnotaionsInfoJson>(this@AddTextActivity, true) {
                    override fun onNext(root: AnnotaionsInfoJson) {
                        dismissProgress()
                        // Only code 0 counts as success. Any other code shows the server message
                        // and keeps the screen open, so the user can retry.
                        if (root.code == 0) {
                            media.annotations = root.data

                            if(isResult){
                                val intent = Intent()
                                intent.putExtra("media", media)
                                // Returns result code 1001 with the media, which now carries the
                                // server's annotations.
                                setResult(1001, intent)
                            } else {
                                CoursewareEditActivity.setUp(this@AddTextActivity, media)
                            }
                            finish()
                        } else
                            Toast.makeText(mContext, root.message,Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        dismissProgress()
                        // Shows the throwable's text in a toast and leaves the screen open.
                        Toast.makeText(mContext, "$e",Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
    }

    companion object {
        fun setUp(context: Context, media: MediaInfo) {
            val intent = Intent(context, AddTextActivity::class.java)
            // The cast chooses the Parcelable overload of putExtra, matching getParcelableExtra in
            // initData.
            intent.putExtra("media", media as Parcelable)
            context.startActivity(intent)
        }
    }
}
