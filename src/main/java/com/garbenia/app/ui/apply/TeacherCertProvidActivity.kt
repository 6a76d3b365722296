/*
 * Lets a teacher gather up to three proof images for one of two qualification kinds and send the
 * new ones to the server. initViews reads the kind from the intent and fills mImageUrl with the
 * cached qualification paths of that kind. refresh then redraws three slots and rewires their
 * click handlers from the list size. An empty slot opens the Matisse picker after a permission
 * request, and a filled slot opens ImageEditActivity. The "完成" button uploads only entries not
 * starting with "http", saves the returned qualifications into the cached user and closes the
 * page.
 */
package com.garbenia.app.ui.apply

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.garbenia.getUser
import com.garbenia.saveUser
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.Profile
import com.garbenia.app.model.resp.DelTeacherCertJson
import com.garbenia.app.model.resp.UploadTeacherCertJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.DpUtils
import com.garbenia.app.utils.FileUtil
import com.garbenia.app.utils.Glide4Engine
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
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

class TeacherCertProvidActivity : BaseActivity() {

    /**
     * A value of 1 selects the teaching-proof title, tip, upload form type "1" and qualification
     * type 1. Any other value selects the certificate variant and type 2; for example an extra of
     * 2 gives form type "2" and keeps only type-2 qualifications.
     */
    var mActivityType = 1
    /**
     * Slot contents in display order: index 0 is the first image view, and so on. Entries are
     * either server URLs (starting with "http") or local file paths returned by the picker.
     */
    var mImageUrl = ArrayList<String>()
    /**
     * Cached qualifications of the current kind, used to find the server id when an image is
     * replaced through the edit screen.
     */
    var mImageQualifications = ArrayList<Profile.Qualification>()

    private val mListener: ClickListener = ClickListener()
    private val mDetailListener: DetailClickListener = DetailClickListener()

    /**
     * Number of free slots passed to Matisse maxSelectable, recomputed by updateImageViewClick;
     * for example two shown images leave 1.
     */
    var mMaxSelect = 3 // 最大选择图片数量

    companion object {
        /**
         * Request code for the Matisse picker result handled in onActivityResult.
         */
        var REQUEST_CODE_IMAGE = 100
            private set
        /**
         * Request code for ImageEditActivity, whose result carries the "key_image_uri" extra.
         */
        var REQUEST_CODE_IMAGE_EDIT = 101
            private set

        /**
         * Intent extra key for mActivityType; when the extra is absent getIntExtra falls back to
         * 1.
         */
        const val ACTIVITY_TYPE_KEY = "TEACHERCERTPROVIDTYPE"

        const val TAG = "TeacherCertProvidActivity"
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_teacher_cert_provid)
        setStateBar(R.color.white)
    }

    override fun initViews() {
        val intent = intent
        intent?.let {
            mActivityType = intent.getIntExtra(ACTIVITY_TYPE_KEY, 1)
        }

        val titleTv: TextView = findViewById(R.id.tv_title)
        titleTv.text = if (1 == mActivityType) "机构/学校任教证明" else "教师资格证书证明"
        val backIv: ImageView = findViewById(R.id.iv_back)
        backIv.setOnClickListener {
            finish()
        }

        val commitTv: TextView = findViewById(R.id.tv_right)
        commitTv.text = "完成"
        commitTv.visibility = View.VISIBLE
        commitTv.setOnClickListener {
            // An empty list blocks completion with a toast instead of uploading or closing.
            if (mImageUrl.size == 0) {
                ToastUtils.show("请选择上传图片")
                return@setOnClickListener
            }
            var hasUnUpload = false
            mImageUrl.forEach {
                // A path starting with "http" (https too) is an image already stored on the server; any
                // other entry is a local file picked in this session. Only local files force an upload,
                // otherwise the page just closes.
                if (!it.startsWith("http")) {
                    hasUnUpload = true
                }
            }

            if (hasUnUpload) {
                uploadImages()
            } else {
                finish()
            }
        }

        val tipTv: TextView = findViewById(R.id.tv_tip)
        tipTv.setText(
            if (1 == mActivityType)
                R.string.teach_prove_tip
            else
                R.string.teacher_cert_tip
        )

        // Must run before the seeding loop and before refresh, because refresh draws only from
        // mImageUrl. The list starts empty here, so server images take the first slots.
        updataImageQualifications()
        mImageQualifications.forEach {  qualification ->
            mImageUrl.add(qualification.path)
        }

        refresh()
    }

    /**
     * Only RESULT_OK with non-null data is handled, so a cancelled picker or edit screen leaves
     * the list and slots unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d(TAG, "requestCode:$requestCode")
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_IMAGE) {
                val list = Matisse.obtainPathResult(data)
                if (list != null) {
                    // New picks are appended after existing entries, so they fill the next empty
                    // slots in order.
                    mImageUrl.addAll(list)
                    refresh()
                }
            } else if (requestCode == REQUEST_CODE_IMAGE_EDIT) {
                val reloadUri = data.getStringExtra("key_image_uri")
                if (reloadUri != null) {
                    //重新编辑替换图片
                    mImageUrl.remove(reloadUri)
                    // Matches by path to find the server record. A local file picked in this
                    // session has no qualification, so the value stays null and deleteImage sends
                    // no request.
                    var qualification: Profile.Qualification? = null
                    for (item in mImageQualifications) {
                        if (reloadUri == item.path) {
                            qualification = item
                            break
                        }
                    }
                    deleteImage(qualification)
                    refresh()
                }
            }
        }
    }

     /**
     * 上传图片
     */
    private fun uploadImages() {
        // Builds a multipart form whose "type" field mirrors mActivityType.
        val requestBodyBuilder = MultipartBody.Builder().apply {
            setType(MultipartBody.FORM)
            addFormDataPart("type", if (mActivityType == 1) "1" else "2")
        }
        // Each local path becomes one "upload_files[]" part named by FileUtil.getFileName. URL
        // entries are skipped because they are already stored on the server.
        mImageUrl.forEach {
            if (it.startsWith("http")) {
                return@forEach
            }
            requestBodyBuilder.addFormDataPart(
                "upload_files[]",
                FileUtil.getFileName(it),
                RequestBody.create(
                    MediaType.parse("application/octet-stream"), File(it)
                )
            )
        }

        ServiceGenerator.webApi()
            .uploadTeacherCert(requestBodyBuilder.build())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseSubscriber<UploadTeacherCertJson?>((mContext),true) {
                // On code 0, t.data replaces the teacher's whole qualifications list in the cached
                // user, creating a Teacher if there is none, and the page closes. A null or
                // non-zero response shows the server message or a fallback toast and keeps the
                // page open.
                override fun onNext(t: UploadTeacherCertJson?) {
                    if (t == null || t.code != 0) {
                        ToastUtils.show(t?.message ?: "上传资质证明出错了")
                        return
                    }

                    //更新用户缓存数据
                    val user = getUser(mContext)
                    user?.let {
                        if (it.teacher == null) {
                            it.teacher = Profile.Teacher()
                        }
                        it.teacher?.qualifications = t.data
                        saveUser(mContext, it)
                    }
                    finish()
                }
            })
    }

     /**
      * Returns at once for null, which is the case for local images. On success it drops the image
      * from mImageUrl, mImageQualifications and the cached user's qualifications, then saves the
      * user. The slots were already redrawn by onActivityResult. A failure shows the server
      * message.
      */
     private fun deleteImage(image: Profile.Qualification?) {
        image ?: return
        ServiceGenerator.webApi()
            .deleteTeacherCert(image.id.toLong())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseSubscriber<DelTeacherCertJson?>(mContext, false) {
                override fun onNext(t: DelTeacherCertJson?) {
                    if (t == null || t.code != 0) {
                        ToastUtils.show(t?.message)
                        return
                    }

                    //更新用户缓存数据
                    mImageUrl.remove(image.path)
                    mImageQualifications.remove(image)

                    val user = getUser(mContext)
                    user?.let {
                        it.teacher?.qualifications?.remove(image)
                        saveUser(mContext, it)
                    }
                }
            })
    }
    /**
     * Appends the cached qualifications whose type equals 1 or 2, matching mActivityType, in the
     * cached order without clearing the list first.
     */
    private fun updataImageQualifications(){
        val user = getUser(mContext)
        user?.teacher?.qualifications?.forEach {
            if ((if (mActivityType == 1) 1 else 2) == it.type) {
                mImageQualifications.add(it)
            }
        }
    }

    /**
     * 刷新显示图片
     */
    private fun refresh() {
        // Slot i gets mImageUrl[i], or an empty string when the list has no entry i. Backgrounds
        // and click handlers are then reset from the same list size.
        val holderIv1: ImageView = findViewById(R.id.iv_teach_prove1)
        setImageView(holderIv1, if (mImageUrl.size > 0) mImageUrl[0] else "")

        val holderIv2: ImageView = findViewById(R.id.iv_teach_prove2)
        setImageView(holderIv2, if (mImageUrl.size > 1) mImageUrl[1] else "")

        val holderIv3: ImageView = findViewById(R.id.iv_teach_prove3)
        setImageView(holderIv3, if (mImageUrl.size > 2) mImageUrl[2] else "")

        updateImageViewDefault()
        updateImageViewClick()
    }

    /**
     * Loads a Uri with the same rounded-corner and color placeholder settings as the String
     * overload.
     */
    private fun setImageView(imageView: ImageView, uri: Uri) {
        Glide.with(mContext)
                .asBitmap()
                .load(uri)
                .transform(RoundedCorners(DpUtils.dip2px(mContext, 6f)))
                .placeholder(R.color.dracula_album_dropdown_count_text)
                .error(R.color.dracula_album_dropdown_count_text)
                .into(imageView)
    }

    /**
     * A null url is loaded as an empty string. The corner radius is 6 dp converted to pixels, and
     * the placeholder and error share one color resource.
     */
    private fun setImageView(imageView: ImageView, url: String?) {
        Glide.with(mContext)
            .asBitmap()
            .load(url ?: "")
            .transform(RoundedCorners(DpUtils.dip2px(mContext, 6f)))
            .placeholder(R.color.dracula_album_dropdown_count_text)
            .error(R.color.dracula_album_dropdown_count_text)
            .into(imageView)
    }

    /**
     * 更新图片是否可点击
     */
    private fun updateImageViewClick() {
        // Filled slots open the edit screen, the first empty slot opens the picker and later empty
        // slots have no handler, so images are always added in order. For example, size 1 gives
        // slot 1 detail, slot 2 picker and slot 3 none, with mMaxSelect 2.
        if (mImageUrl.size == 0) {
            mMaxSelect = 3
            (findViewById<ImageView>(R.id.iv_teach_prove1)).setOnClickListener(mListener)
            (findViewById<ImageView>(R.id.iv_teach_prove2)).setOnClickListener(null)
            (findViewById<ImageView>(R.id.iv_teach_prove3)).setOnClickListener(null)
        } else if (mImageUrl.size == 1) {
            mMaxSelect = 2
            (findViewById<ImageView>(R.id.iv_teach_prove1)).setOnClickListener(mDetailListener)
            (findViewById<ImageView>(R.id.iv_teach_prove2)).setOnClickListener(mListener)
            (findViewById<ImageView>(R.id.iv_teach_prove3)).setOnClickListener(null)
        } else if (mImageUrl.size == 2) {
            mMaxSelect = 1
            (findViewById<ImageView>(R.id.iv_teach_prove1)).setOnClickListener(mDetailListener)
            (findViewById<ImageView>(R.id.iv_teach_prove2)).setOnClickListener(mDetailListener)
            (findViewById<ImageView>(R.id.iv_teach_prove3)).setOnClickListener(mListener)
        } else if (mImageUrl.size >= 3) {
            (findViewById<ImageView>(R.id.iv_teach_prove1)).setOnClickListener(mDetailListener)
            (findViewById<ImageView>(R.id.iv_teach_prove2)).setOnClickListener(mDetailListener)
            (findViewById<ImageView>(R.id.iv_teach_prove3)).setOnClickListener(mDetailListener)
        }
    }

    /**
     * 更新图片的默认图片
     */
    private fun updateImageViewDefault() {
        // The first empty slot gets the add icon and later empty slots get the plain bordered
        // icon. For sizes 1 and 2, slots before the first empty one keep their earlier background,
        // which the loaded image covers.
        when {
            mImageUrl.size == 0 -> {
                (findViewById<ImageView>(R.id.iv_teach_prove1)).setBackgroundResource(R.mipmap.ic_add_default_with_border)
                (findViewById<ImageView>(R.id.iv_teach_prove2)).setBackgroundResource(R.mipmap.ic_default_with_border)
                (findViewById<ImageView>(R.id.iv_teach_prove3)).setBackgroundResource(R.mipmap.ic_default_with_border)
            }
            mImageUrl.size == 1 -> {
                (findViewById<ImageView>(R.id.iv_teach_prove2)).setBackgroundResource(R.mipmap.ic_add_default_with_border)
                (findViewById<ImageView>(R.id.iv_teach_prove3)).setBackgroundResource(R.mipmap.ic_default_with_border)
            }
            mImageUrl.size == 2 -> {
                (findViewById<ImageView>(R.id.iv_teach_prove3)).setBackgroundResource(R.mipmap.ic_add_default_with_border)
            }
        }
    }

    /**
     * 申请权限后从相册选择或拍照获取图片
     */
    private fun obtainImage() {
        // Requests camera and storage permissions at runtime. The picker opens in onGranted, and a
        // denial only shows a toast.
        AndPermission.with(this)
            .runtime()
            .permission(
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
            )
            .onGranted {
                Matisse.from(this@TeacherCertProvidActivity)
                    .choose(MimeType.ofImage(), false) // 选择mime的类型
                    .showSingleMediaType(true) //类型单一时是否显示图片或视频缩略图，默认否
                    .autoHideToolbarOnSingleTap(true) //在BottomToolbar可见的情况下单击整个画面时是否自动隐藏它
                    .countable(true) //true:选中后显示数字;false:选中后显示对号
                    .maxSelectable(mMaxSelect) //可选的最大数
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .capture(true)
                    .captureStrategy(
                        CaptureStrategy(
                            true,
                            "com.garbenia.fileprovider"
                        )
                    )//参数1 true表示拍照存储在共有目录，false表示存储在私有目录；参数2与 AndroidManifest中authorities值相同，用于适配7.0系统 必须设置
                    .thumbnailScale(0.8f) //缩略图比例
                    .imageEngine(Glide4Engine()) // Glide加载方式    //for glide-V4
                    .forResult(REQUEST_CODE_IMAGE)
            }
            .onDenied{
                ToastUtils.show("获取权限失败")
            }
            .start()
    }

    override fun findViews() {

    }

    /**
     * Attached only to the first empty slot, so a tap opens the picker limited to the free slot
     * count.
     */
    inner class ClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            obtainImage()
        }
    }

    /**
     * Sends the clicked slot's entry as "key_image_uri". It is attached only to filled slots, so
     * the indexed entry exists when tapped.
     */
    inner class DetailClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            val intent = Intent(this@TeacherCertProvidActivity, ImageEditActivity::class.java)

            when (view?.id) {
                R.id.iv_teach_prove1 -> {
                    intent.putExtra("key_image_uri", mImageUrl[0])
                }
                R.id.iv_teach_prove2 -> {
                    intent.putExtra("key_image_uri", mImageUrl[1])
                }
                R.id.iv_teach_prove3 -> {
                    intent.putExtra("key_image_uri", mImageUrl[2])
                }
            }

            // The edit screen's result returns to onActivityResult under REQUEST_CODE_IMAGE_EDIT,
            // where the named image is removed.
            startActivityForResult(intent, REQUEST_CODE_IMAGE_EDIT)
        }
    }
}
