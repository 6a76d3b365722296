/*
 * Uploads a list of media items: new videos are compressed into the cache directory, new items are
 * created on the server, and each created or already existing item then has its annotations
 * posted. uploadMedias starts a CompressVideo background task that walks the list and reaches back
 * to MediaUtil through a Counter holding a reference to it. An AtomicInteger shared by the request
 * callbacks counts finished items, and the completion callback fires once that count reaches the
 * number of items with a non-negative id. Server results replace the matching list entries by
 * name, and failures show a toast and dismiss the activity's progress indicator.
 */
package com.garbenia.app.utils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.widget.Toast
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.AnnotaionsInfoJson
import com.garbenia.app.model.CreateMedialResultJson
import com.garbenia.app.model.MediaInfoJson
import com.garbenia.app.service.ServiceGenerator
import com.vincent.videocompressor.VideoController
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The context must be a BaseActivity, since the field initializer casts it; the list is held by
 * reference, and its entries are replaced as uploads succeed.
 */
class MediaUtil(context: Context, data: ArrayList<MediaInfoJson.MediaInfo>, completeCallback: () -> Unit) {
    private val mMediaList: ArrayList<MediaInfoJson.MediaInfo>
    private var mContext: BaseActivity = context as BaseActivity
    private val mCompleteCallback: () -> Unit
    init {
        mMediaList = data
        mCompleteCallback = completeCallback
    }

    fun uploadMedias() {
        // Counter gets its back-reference before the task starts, so the task's callbacks can
        // reach upload and dismiss.
        CompressVideo(mContext, mMediaList, Counter().apply { util = this@MediaUtil }).execute()
    }

    /**
     * Sends the item's annotations on an IO thread and handles the outcome on the main thread;
     * only an error is surfaced, as a toast of the exception text.
     */
    private fun updateAnnotationsToMedia(media: MediaInfoJson.MediaInfo) {
        ServiceGenerator.webApi().setAnnotations(media.id, media.annotations)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AnnotaionsInfoJson> {
                    override fun onError(e: Throwable?) {
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }

                    override fun onNext(body: AnnotaionsInfoJson) {

                    }

                    override fun onCompleted() {

                    }

                })
    }

    fun dismiss() {
        mContext.dismissProgress()
    }

    /**
     * Called once per finished item; uploadComplete is true when that item brings the finished
     * count up to the total. The callback then runs right after the annotations request is
     * started, not after it completes.
     */
    fun upload(media: MediaInfoJson.MediaInfo, uploadComplete: Boolean) {
        // upload annotations
        updateAnnotationsToMedia(media)
        if (uploadComplete) {
            mCompleteCallback()
        }
    }

    /**
     * Holds the owning MediaUtil for the task; util is nullable, so callers reach it through safe
     * calls.
     */
    class Counter() {
        var util: MediaUtil? = null
    }

    class CompressVideoContext(val mediaInfo: MediaInfoJson.MediaInfo, val path: String) {

    }

    /**
     * Walks the list off the main thread and compresses new videos inside the loop, while create
     * requests run on RxJava schedulers and report back on the main thread.
     */
    private class CompressVideo(val context: Context, val media: ArrayList<MediaInfoJson.MediaInfo>, val counter: Counter): AsyncTask<String, Void, Int>() {
        override fun doInBackground(vararg params: String?): Int {
            // Counts finished items: an existing item, a successful create or a failed request
            // each add one.
            val index = AtomicInteger()
            val old = ArrayList<MediaInfoJson.MediaInfo>()
            for ( info in media ) {
                if ( info.id > -1) {
                    old.add(info)
                }
            }
            // Target for the completion check is every item with an id above -1. Example: ids [0,
            // 5, -1] give complete = 2, so the callback fires when the second of those items
            // finishes.
            val complete = old.size
            for ( info in media ) {
                // An id of 0 marks an item that must be created on the server; positive ids only
                // need their annotations sent, and negative ids are skipped.
                if (info.id == 0L) {

                    if (info.type == "video") {
                        val retr = MediaMetadataRetriever()
                        retr.setDataSource(info.path)
                        // the extracted values are not used
                        retr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                        retr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                        retr.release()

                        val sourcePath = info.path
                        val sourceFile = File(sourcePath)
                        // The compressed copy goes into the cache directory under the source
                        // file's name, and info.path is then pointed at it so the upload sends
                        // that copy.
                        val destFilePath = context.cacheDir.absolutePath + "/" + sourceFile.name

                        val targetPath = destFilePath
                        LogUtil.d(javaClass.name, String.format("original file %d", sourceFile.length()))
                        VideoController.getInstance().convertVideo(info.path, targetPath,
                                1) { LogUtil.d(javaClass.name, it.toString()) }

                        val destFile = File(targetPath)
                        LogUtil.d(javaClass.name, String.format("dest file %d", destFile.length()))
                        targetPath.also { info.path = it }
                    }
                    val path = info.path


                    // The wrapper only hands back the same MediaInfo, so mediaInfo is info itself.
                    val mediaInfo = CompressVideoContext(info, path).mediaInfo
                    // The last argument is the finished count at the moment this request is built.
                    val worker = ServiceGenerator.createMedia(mediaInfo.path, mediaInfo.type, mediaInfo.duration, mediaInfo.ratio, index.get())
                    worker.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Observer<CreateMedialResultJson> {
                                override fun onCompleted() {
                                }

                                // A failed create counts as finished but does not call upload, so
                                // it cannot itself trigger the completion callback; the progress
                                // indicator is dismissed.
                                override fun onError(e: Throwable?) {
                                    e?.printStackTrace()
                                    index.incrementAndGet()
                                    Toast.makeText(context, "上传失败： " + e?.message, Toast.LENGTH_SHORT).show()
                                    val util = counter.util
                                    util?.dismiss()
                                }

                                override fun onNext(result: CreateMedialResultJson?) {
                                    LogUtil.d(javaClass.name, "on next")
                                    // Code 0 means success: the local annotations are copied onto
                                    // the returned record, which then replaces the local entry
                                    // with the same name and is passed to upload.
                                    if (result!!.code == 0) {
                                        val count = index.incrementAndGet()
                                        val resultName = result.data.name
                                        for ((i, origin) in media.withIndex()) {
                                            if (resultName != origin.name) {
                                                continue
                                            }
                                            result.data.annotations = origin.annotations
                                            media[i] = result.data
                                            break
                                        }
                                        LogUtil.e("ml", "index:" + index + "upload:" + result.data.path)
                                        val utils = counter.util
                                        // Example: with complete = 2, the first item to finish
                                        // gets count 1 and passes false, and the second gets 2 and
                                        // passes true.
                                        utils?.upload(result.data, count >= complete)
                                    } else {
                                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                                        counter.util?.dismiss()
                                    }
                                }
                            })
                } else if (info.id > 0) {
                    // An existing item finishes at once on the background thread, so upload, and
                    // possibly the completion callback, run off the main thread here.
                    val count = index.incrementAndGet()
                    val util = counter.util
                    util?.upload(info, count >= complete)
                }
            }
            return 0
        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)
        }

    }
}
