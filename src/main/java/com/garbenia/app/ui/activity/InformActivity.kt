/*
 * Lets the user report a note. It reads the report reason and the note id from the launching
 * intent, takes a description capped at 200 characters and up to three images, and posts
 * everything as one multipart form. The image slots fill in order: tapping the next free slot asks
 * for camera and storage permissions, then opens an image picker limited to the slots left.
 * onActivityResult appends the returned paths to images and redraws the slots through setImage1.
 * submit uploads the same images list, so the list order is the upload order, and the screen
 * closes only when the server answers with code 0.
 */
package com.garbenia.app.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.base.BaseResult
import com.garbenia.app.model.resp.ReasonsJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.FileUtil
import com.garbenia.app.utils.Glide4Engine
import com.garbenia.app.utils.ToastUtils
import com.lorvilia.SmartMediaPicker
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InformActivity : BaseActivity() {
    override fun findViews() {

    }
    companion object {
        /**
         * Intent extra keys read in initViews: TYPE_DATA carries a serialized
         * ReasonsJson.ReasonsData and INFORM_ID carries the note id as a long.
         */
        const val TYPE_DATA = "type_data"
        const val INFORM_ID = "inform_id"
        /**
         * Request code passed to the picker and matched again in onActivityResult.
         */
        const val REQUEST_CODE_IMAGE = 1111
    }

    var reasonsData: ReasonsJson.ReasonsData? = null
    var noteId: Long = 0
    /**
     * Picked file paths in selection order; its size decides which slot is clickable and shown,
     * and submit uploads every entry.
     */
    var images: ArrayList<String> = arrayListOf()
    /**
     * Slot views in the order img1, img2, img3, indexed in step with images.
     */
    var imgVs: ArrayList<ImageView> = arrayListOf()

    var smartMediaPicker: SmartMediaPicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inform)
    }

    override fun initViews() {

        imgVs.add(findViewById(R.id.img1) as ImageView)
        imgVs.add(findViewById(R.id.img2) as ImageView)
        imgVs.add(findViewById(R.id.img3) as ImageView)
        (findViewById(R.id.img2) as ImageView).visibility = View.INVISIBLE
        (findViewById(R.id.img3) as ImageView).visibility = View.INVISIBLE
        (findViewById(R.id.tv_title) as TextView).text = "举报笔记"

        val tempData = intent.getSerializableExtra(TYPE_DATA)
        // noteId falls back to 0 when the extra is absent, and submit then returns without sending
        // anything.
        noteId = intent.getLongExtra(INFORM_ID, 0)

        if (tempData != null) {
            reasonsData = tempData as ReasonsJson.ReasonsData
            (findViewById(R.id.tv_type_name) as TextView).text = reasonsData?.name
        }
        (findViewById(R.id.et_content) as EditText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    (findViewById(R.id.tv_content_limit) as TextView).text = "0/${200}"
                } else {
                    // Text past 200 characters is replaced with its first 200; that setText fires
                    // this watcher again with exactly 200 characters, which lands in the else
                    // branch and shows 200/200.
                    if (s!!.length > 200) {
                        (findViewById(R.id.et_content) as EditText).setText(s.subSequence(0, 200).toString())
                        (findViewById(R.id.tv_content_limit) as TextView).text = "${200}/${200}"
                    } else {
                        (findViewById(R.id.tv_content_limit) as TextView).text = "${s.length}/${200}"
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })
        (findViewById(R.id.iv_back) as ImageView).setOnClickListener {
            finish()
        }

        (findViewById(R.id.tv_right) as TextView).setOnClickListener({
            submit()
        })

        (findViewById(R.id.img_submit) as ImageView).setOnClickListener({
            submit()
        })
        (findViewById(R.id.img1) as ImageView).setOnClickListener {
            // A slot opens the picker only while it is the next empty one, and it asks for as many
            // images as slots remain: img1 with none picked allows 3, img2 with one picked allows
            // 2, and img3 with two picked allows 1.
            if (images.size > 0) {
                return@setOnClickListener
            }
            initConfig(3)
        }
        (findViewById(R.id.img2) as ImageView).setOnClickListener {
            if (images.size > 1) {
                return@setOnClickListener
            }
            // img2 stays INVISIBLE until one image exists, so isShown is false and taps on the
            // hidden slot are ignored.
            if ((findViewById(R.id.img2) as ImageView).isShown) {
                initConfig(2)
            } else {
                return@setOnClickListener
            }
        }
        (findViewById(R.id.img3) as ImageView).setOnClickListener {
            if (images.size > 2) {
                return@setOnClickListener
            }
            if ((findViewById(R.id.img3) as ImageView).isShown) {
                initConfig(1)
            } else {
                return@setOnClickListener
            }
        }
    }

    private fun initConfig(max: Int) {

        // The picker opens only after camera and both storage permissions are granted; a denial
        // just shows a toast.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted { permissions ->
                    Matisse.from(this@InformActivity)
                            .choose(MimeType.ofImage(), false)// 选择 mime 的类型
                            .showSingleMediaType(true)
                            .autoHideToolbarOnSingleTap(true)
                            .countable(true)
                            .maxSelectable(max) // 图片选择的最多数量
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .capture(true) // 是否提供拍照功能
                            // 参数1 true表示拍照存储在共有目录，false表示存储在私有目录；参数2与((在Android清单文件中配置的FileProvider)清单文件>provider>>), 需要共同使用
                            .captureStrategy(CaptureStrategy(true, "com.garbenia.fileprovider"))
                            .thumbnailScale(0.8f) // 缩略图的比例
                            .imageEngine(Glide4Engine()) // 使用的图片加载引擎
                            .forResult(REQUEST_CODE_IMAGE) // 设置作为标记的请求码
                }.onDenied { ToastUtils.show("获取权限失败") }
                .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // New paths are appended to earlier picks rather than replacing them, so picking 1 image
        // and then 2 more leaves 3 in the list.
        if (requestCode == REQUEST_CODE_IMAGE && data != null) {
            val mSelected = Matisse.obtainPathResult(data)
            if (mSelected != null) {
                images.addAll(mSelected)
                setImage1()
            }
        }
    }


    /**
     * Hides slots 2 and 3, then shows each picked image in its slot, then reveals only the next
     * empty slot as a target: with 1 image img2 appears, with 2 images img3 appears, and with 3
     * images no empty slot is shown.
     */
    private fun setImage1() {
        (findViewById(R.id.img2) as ImageView).visibility = View.INVISIBLE
        (findViewById(R.id.img3) as ImageView).visibility = View.INVISIBLE
        for (i in images.indices) {
            imgVs[i].visibility = View.VISIBLE
            Glide.with(this@InformActivity).load(images[i]).into(imgVs[i])
        }
        if (images.size == 1) {
            (findViewById(R.id.img2) as ImageView).visibility = View.VISIBLE
        }
        if (images.size == 2) {
            (findViewById(R.id.img3) as ImageView).visibility = View.VISIBLE
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }
    private fun submit() {
        // Without a reason or a nonzero note id, the tap is ignored with no message.
        if (reasonsData == null || noteId == 0.toLong()) {
            return
        }
        if (TextUtils.isEmpty((findViewById(R.id.et_content) as EditText).text.toString())) {
            ToastUtils.show("请填写举报内容")
            return
        }

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("reasonId", reasonsData!!.id.toString())
                .addFormDataPart("noteId", noteId.toString())
                .addFormDataPart("description", (findViewById(R.id.et_content) as EditText).text.toString())
        // Each path becomes an upload_files[] part named by FileUtil.getFileName, with the file's
        // bytes sent as application/octet-stream.
        images.indices.forEach { i ->
            builder.addFormDataPart("upload_files[]", FileUtil.getFileName(images[i]),
                    RequestBody.create(MediaType.parse("application/octet-stream"),
                            File(images[i]))
            )
        }
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the toast and finish calls touch the UI.
        ServiceGenerator.webApi().uploadInform(builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn((AndroidSchedulers.mainThread()))
                .subscribe(object : BaseSubscriber<BaseResult>(mContext, true) {
                    override fun onNext(t: BaseResult?) {
                        if (t != null) {
                            // Code 0 counts as success: the server message is shown and the screen
                            // closes. Any other code shows the message and keeps the form open for
                            // another try.
                            if (t.code == 0) {
                                ToastUtils.show(t.message)
                                this@InformActivity.finish()
                            } else {
                                ToastUtils.show(t.message)
                            }
                        }
                    }

                })
    }
}
