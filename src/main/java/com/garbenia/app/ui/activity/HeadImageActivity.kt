/*
 * Shows a square, circle-cropped avatar and lets the user replace their own. With the self flag
 * on, it loads the saved user's avatar and shows the change button; otherwise it loads the URL
 * passed in the intent and hides that button. Replacing runs in a fixed order: runtime
 * permissions, then the Matisse picker, then onActivityResult with REQUEST_CODE_CHOOSE, then the
 * system crop screen, then onActivityResult with REQUEST_CODE_CROP, then uploadAvatar. The crop
 * output file is shared through uriTempFile. startImageZoom sets it before the crop starts, and
 * uploadAvatar reads it after the crop returns.
 */
package com.garbenia.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.config.AppConstant
import com.garbenia.app.extension.invisible
import com.garbenia.app.extension.visible
import com.garbenia.app.model.resp.CreateAvatarJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.FileUtil
import com.garbenia.app.utils.Glide4Engine
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import com.garbenia.app.utils.ViewUtil
import com.garbenia.getUser
import com.garbenia.saveUser
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HeadImageActivity : BaseActivity() {
    companion object {
        const val TAG = "HeadImageActivity"

        /**
         * These request codes tell onActivityResult which step finished. 102 is the picker
         * returning a selection and 103 is the crop screen returning.
         */
        const val REQUEST_CODE_CHOOSE = 102
        const val REQUEST_CODE_CROP = 103
    }
    /**
     * Stays null until startImageZoom runs, so uploadAvatar does nothing if no crop was ever
     * started. After a crop it keeps the last file URI.
     */
    private var uriTempFile: Uri? = null

    //传入意图进行切换，是否显示修改按钮
    private var isShowSelfHead = true
    /**
     * Empty when the extra is missing or holds null. Glide is then given an empty string and the
     * placeholder stays.
     */
    private var headUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_head_image)
        setStateBar(R.color.common_black)
    }

    override fun initViews() {
        // A missing extra counts as true, so an intent with no extras shows the user's own avatar
        // with the change button.
        isShowSelfHead = if (intent.hasExtra(AppConstant.BUNDLE_IS_SHOW_SELF_HEAD)) {
            //获取上个activity的信息
            intent.getBooleanExtra(AppConstant.BUNDLE_IS_SHOW_SELF_HEAD, true)
        }else true

        headUrl = if (intent.hasExtra(AppConstant.BUNDLE_HEAD_URL)) {
            intent.getStringExtra(AppConstant.BUNDLE_HEAD_URL) ?: ""
        }else ""

        if (isShowSelfHead){
            //显示自己的头像
            //加载本地缓存头像
            val kGeUser = getUser(mContext)
            // If no user is saved, no avatar is loaded and the image keeps its layout size, but
            // the change button is still shown below.
            kGeUser?.let {
                findViewById<ImageView>(R.id.iv_head_image).apply {
                    //设置lp
                    layoutParams?.apply {
                        // Both sides use the screen width, so the view becomes a square. For
                        // example, a 1080 px wide screen gives 1080 x 1080.
                        height = ViewUtil.getScreenWidth(mContext)
                        width = ViewUtil.getScreenWidth(mContext)
                        // Setting layoutParams again is what makes the view lay itself out with
                        // the changed width and height.
                        findViewById<ImageView>(R.id.iv_head_image).layoutParams = this
                    }
                }
                // The placeholder colour shows until the avatar loads. CircleCrop turns the square
                // view into a round image.
                Glide.with(mContext).load(it.avatar)
                        .placeholder(R.color.dracula_album_dropdown_count_text)
                        .transform(CircleCrop())
                        .into(findViewById<ImageView>(R.id.iv_head_image))
            }

            //显示修改按钮 - 可点击
            findViewById<Button>(R.id.bt_change).visible()

        }else{
            //显示其他头像
            findViewById<ImageView>(R.id.iv_head_image).apply {
                //设置lp
                layoutParams?.apply {
                    height = ViewUtil.getScreenWidth(mContext)
                    width = ViewUtil.getScreenWidth(mContext)
                    findViewById<ImageView>(R.id.iv_head_image).layoutParams = this
                }
            }
            Glide.with(mContext).load(headUrl)
                    .placeholder(R.color.dracula_album_dropdown_count_text)
                    .transform(CircleCrop())
                    .into(findViewById<ImageView>(R.id.iv_head_image))

            //隐藏修改按钮
            findViewById<Button>(R.id.bt_change).invisible()
        }

        // Tapping the image closes the screen in both modes.
        findViewById<ImageView>(R.id.iv_head_image).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.bt_change).setOnClickListener {

            // The picker only opens once all three permissions are granted. If any is denied, the
            // user sees a toast and nothing else happens.
            AndPermission.with(this)
                    .runtime()
                    .permission(Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE,Permission.READ_EXTERNAL_STORAGE)
                    .onGranted { permissions ->
                        Matisse.from(this)
                                .choose(MimeType.ofImage(), false)				// 选择 mime 的类型
                                .showSingleMediaType(true)                 // 是否显示单一媒体模式
                                .autoHideToolbarOnSingleTap(true)
                                .countable(true)
                                .maxSelectable(1)								// 图片选择的最多数量
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)		// 屏幕方向
                                .capture(true)									// 是否启动相机
                                .captureStrategy(CaptureStrategy(true, "com.garbenia.fileprovider"))  //存储路径/authority
                                .thumbnailScale(0.8f)							// 缩略图的比例
                                .imageEngine(Glide4Engine())					// 使用的图片加载引擎
                                .forResult(REQUEST_CODE_CHOOSE)					// 设置作为标记的请求值
                    }.onDenied { permissions -> ToastUtils.show("获取权限失败") }
                    .start()
        }
    }

    override fun findViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d(TAG, "requestCode:$requestCode")
        // A cancelled picker or crop is ignored. In that case uriTempFile keeps whatever value it
        // had before.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CHOOSE -> {
                    // data can be null, and then mSelected is null and nothing happens. Only the
                    // first URI is used, which matches maxSelectable(1).
                    val mSelected = data?.let { Matisse.obtainResult(it) }
                    if (mSelected != null && mSelected.size > 0) {
                        val uri = mSelected[0]
                        startImageZoom(uri)
                    }
                }
                // The cropped image is read from uriTempFile, not from data, so this branch also
                // runs when data is null.
                REQUEST_CODE_CROP -> uploadAvatar()

            }
        }
    }

    //上传头像
    private fun uploadAvatar(){
        uriTempFile?.let {
            var path = ""
            try {
                val file = File(URI(it.toString()))
                path = file.path
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
            // Sends one multipart form part named upload_file. Its file name comes from FileUtil,
            // and its octet-stream body is the cropped file read from disk.
            var builder = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("upload_file", FileUtil.getFileName(path),
                            RequestBody.create(MediaType.parse("application/octet-stream"), File(path)))
            // The request runs on the io scheduler and the result is delivered on the main thread,
            // so onNext can update the ImageView directly.
            ServiceGenerator.webApi().createAvatar(builder.build())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BaseSubscriber<CreateAvatarJson>(mContext,true) {
                        // Code 0 means success. The view then shows the local cropped file, not a
                        // server URL, and the three returned image fields are copied into the
                        // saved user and stored again.
                        override fun onNext(t: CreateAvatarJson?) {
                            if (t != null && t.code == 0){
                                val kgUser = getUser(mContext)
                                LogUtil.d(TAG,"上传头像返回：${t.data.detail_thumbnail?:""}")
                                Glide.with(mContext)
                                        .load(uriTempFile)
                                        .placeholder(R.drawable.ic_default_head)
                                        .error(R.drawable.ic_default_head)
                                        .transform(CircleCrop())
                                        .into(findViewById<ImageView>(R.id.iv_head_image))
                                //上传返回 - 保存用户信息
                                kgUser?.avatar = t.data.avatar
                                kgUser?.detail_thumbnail = t.data.detail_thumbnail
                                kgUser?.list_thumbnail = t.data.list_thumbnail
                                kgUser?.let { saveUser(mContext,it) }

                            }else{
                                // This covers both a null response and a non-zero code. It shows
                                // the server's message, or a fallback text when there is none.
                                ToastUtils.show(t?.message?:"头像上传报错")
                            }
                        }
                    })
        }
    }

    private fun startImageZoom(uri: Uri?) {
        // Starts the system crop screen on the picked image. Its result comes back in
        // onActivityResult with REQUEST_CODE_CROP.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")

        //是否可裁剪
        intent.putExtra("crop", true)

        //方形
        intent.putExtra("aspectX", 1)
        // A 1:1 aspect ratio keeps the crop square, which suits the square view and CircleCrop.
        intent.putExtra("aspectY", 1)

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 500)
        // The output is scaled to 500 x 500 pixels, whatever the size of the source image.
        intent.putExtra("outputY", 500)
        // With return-data false the bitmap is not put into the result intent. The crop screen
        // writes it to EXTRA_OUTPUT instead, which is why the crop branch reads uriTempFile.
        intent.putExtra("return-data", false)

        val storageDir = Environment.getExternalStorageDirectory()
        // The name is the current time in milliseconds plus .jpg, so each crop gets a new file at
        // the root of external storage.
        uriTempFile = Uri.parse("file:///" + storageDir.path + "/" + System.currentTimeMillis() + ".jpg")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile)

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true) // no face detection
        // On API 24 and above this grants the crop activity read access to the picked content URI.
        if (Build.VERSION.SDK_INT >= 24) {
            //兼容android7.0 使用权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        startActivityForResult(intent, REQUEST_CODE_CROP)
    }
}
