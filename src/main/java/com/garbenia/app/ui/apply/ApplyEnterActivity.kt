/*
 * Collects a teacher application (name, teaching area, resume text, avatar and qualification
 * images) and sends it to the server. Picker screens return their values through onActivityResult,
 * which writes them into the form's TextViews. The avatar takes its own path: runtime permissions,
 * then the Matisse picker, then the system crop into a temp file, then a multipart upload, then
 * the cached user. The cached user from getUser/saveUser is the shared state: refreshByCache and
 * refreshImage read it, and the avatar upload and the final apply call write it. Submitting chains
 * two calls, and applyTeacher runs only after submitTeacherInfo returns code 0.
 */
package com.garbenia.app.ui.apply

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.Profile
import com.garbenia.app.extension.click
import com.garbenia.app.model.req.PutTeacherInfo
import com.garbenia.app.model.resp.CreateTeacherAvatarJson
import com.garbenia.app.model.resp.TeacherInfoSubmitJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.institutions.InstitutionApplyActivity
import com.garbenia.app.ui.institutions.InstitutionMaintainMessageActivity
import com.garbenia.app.ui.institutions.InstitutionMyActivity
import com.garbenia.app.utils.DpUtils
import com.garbenia.app.utils.FileUtil
import com.garbenia.app.utils.Glide4Engine
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import com.garbenia.getUser
import com.garbenia.saveUser
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File
import java.net.URI
import java.net.URISyntaxException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import razerdp.basepopup.BasePopupWindow

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The form fields are filled from the cached user on start, and the qualification images are
 * reloaded from that cache on every onResume.
 */
class ApplyEnterActivity : BaseActivity() {
    /**
     * Set from the cached teacher in refreshByCache and replaced after a successful avatar upload;
     * refreshByCache uses it to load the round avatar image.
     */
    private var mAvatarUrl: String? = null
    private var mProfile: Profile? = null
    /**
     * Set by startImageZoom just before the crop starts; uploadAvatar reads it and does nothing
     * while it is still null.
     */
    private var uriTempFile: Uri? = null
    /**
     * Defaults to 1. openTeacherApplyActivity passes 2, which shows the certificate group and
     * loads the certificate images.
     */
    private var mSchema = 1
    /**
     * When true, refreshByCache fills the form but skips the review-state dialogs and redirects.
     */
    private var isModify: Boolean = false
    /**
     * Holds the cached qualifications whose type is 2, shown in the certificate slots.
     */
    private var mQualifications: ArrayList<Profile.Qualification> = arrayListOf()
    /**
     * Holds every other cached qualification, shown in the proof slots; submit needs at least one
     * entry in this list or the one above.
     */
    private var mQualificationsProve: ArrayList<Profile.Qualification> = arrayListOf()

    override fun findViews() {

    }

    /**
     * Inflates the layout and loads the cached user; every view that initViews looks up comes from
     * this layout.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_apply_enter)
        setStateBar(R.color.white)
        mProfile = getUser(this)
    }

    override fun initViews() {
        // Read before refreshByCache runs at the end of initViews, because that method branches on
        // it.
        isModify = intent.getBooleanExtra("IS_MODIFY", false)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "教师申请"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        intent?.apply {
            // Falls back to 1 when the caller sends no schema extra.
            mSchema = getIntExtra(KEY_SCHEMA, 1)
        }
        // The proof group is always visible, and the certificate group only appears for schema 2.
        findViewById<Group>(R.id.group_prove).visibility = View.VISIBLE
        findViewById<Group>(R.id.group_cert).visibility = if (mSchema == 2) View.VISIBLE else View.GONE
        //选择头像
        findViewById<LinearLayout>(R.id.ll_modify_head).setOnClickListener {
            //1.判断权限
            AndPermission.with(this)
                    .runtime()
                    .permission(
                            "android.permission.CAMERA",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE")
                    .onGranted {
                        // Runs only after all three permissions are granted. It allows a single
                        // image and offers camera capture, and the chosen image returns under
                        // REQUEST_CODE_CHOOSE.
                        Matisse.from(this)
                                .choose(MimeType.ofImage(), false)
                                .showSingleMediaType(true)
                                .autoHideToolbarOnSingleTap(true)
                                .countable(true)
                                .maxSelectable(1)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .capture(true)//使用相机，和 captureStrategy 一起使用
                                .captureStrategy(//参数1 true表示拍照存储在共有目录，false表示存储在私有目录；参数2为 FileProvider 的 authorities
                                        CaptureStrategy(true, "com.garbenia.fileprovider"))
                                .thumbnailScale(0.8f)
                                .imageEngine(Glide4Engine())
                                .forResult(REQUEST_CODE_CHOOSE)
                    }
                    .onDenied {
                        // On denial only a toast is shown, and no picker is opened.
                        ToastUtils.show("获取权限失败")
                    }
                    .start()
        }

        //选择教学区域
        findViewById<ConstraintLayout>(R.id.cl_area).setOnClickListener {
            val intent = Intent(this@ApplyEnterActivity, NameOrAreaInputActivity::class.java)
            // Type 2 plus the current area text go to the input screen, and the reply arrives
            // under REQUEST_CODE_AREA in the RESULT_TEACHER_NAME_AREA extra.
            intent.putExtra("NAMEORAREAINPUTTYPE", 2)
            intent.putExtra("NameOrArea", findViewById<TextView>(R.id.tv_area).text.toString())
            startActivityForResult(intent, REQUEST_CODE_AREA)
        }
        //选择教学资质证明
        findViewById<LinearLayout>(R.id.ll_teach_prove).setOnClickListener {
            val intent = Intent(this@ApplyEnterActivity, TeacherCertProvidActivity::class.java)
            // Type 1 asks for proof images and type 2 (below) for certificates. The images shown
            // here are reloaded from the cached user by refreshImage in onResume.
            intent.putExtra("TEACHERCERTPROVIDTYPE", 1)
            startActivityForResult(intent, REQUEST_CODE_PROVE)
        }
        //选择教师资格证书
        findViewById<LinearLayout>(R.id.ll_teach_cert).setOnClickListener {
            val intent = Intent(this@ApplyEnterActivity, TeacherCertProvidActivity::class.java)
            intent.putExtra("TEACHERCERTPROVIDTYPE", 2)
            startActivityForResult(intent, REQUEST_CODE_CERT)
        }

        //修改教育经历
        findViewById<ConstraintLayout>(R.id.cl_resume).setOnClickListener {
            val intent = Intent(this@ApplyEnterActivity, TeacherResumeActivity::class.java)
            intent.putExtra("Resume", findViewById<TextView>(R.id.tv_resume).text.toString())
            // The current resume text goes along, and the edited text comes back under
            // REQUEST_CODE_FOR_PROFILE in the RESULT_TEACHER_ extra.
            startActivityForResult(intent, REQUEST_CODE_FOR_PROFILE)
        }

        //提交申请
        findViewById<Button>(R.id.bt_submit).setOnClickListener {
            // Checks run in order (name, area, resume, images) and only the first failure's
            // message is shown. For example, a filled name with an empty area and empty resume
            // reports only the area.
            var isError = false
            var tips = ""
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_name).text.toString())) {
                isError = true
                tips = "真实姓名不能为空"
            } else if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_area).text.toString())) {
                isError = true
                tips = "教学区域不能为空"
            } else if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_resume).text.toString())) {
                isError = true
                tips = "老师简介不能为空"
            } else if (mQualifications.size == 0 && mQualificationsProve.size == 0) {
                isError = true
                tips = "请上传机构/学校任教证明图片或者教师资格证书图片"
            }
            if (isError) {
                ToastUtils.show(tips)
            } else {
                // The request is sent only when every check passed.
                doSubmit()
            }
        }
        // Runs last so that isModify, mSchema and the click listeners are already set up.
        refreshByCache()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the qualification images from the cache each time the screen returns, for
        // example after TeacherCertProvidActivity closes.
        refreshImage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("ApplyEnterActivity", "requestCode:$requestCode")
        // Cancelled results are ignored for every request code. Results without data are ignored
        // too, except a crop, which writes to its output file and may return no intent.
        if (resultCode == Activity.RESULT_OK && data == null && requestCode == REQUEST_CODE_CROP) {
            //裁剪完成后上传
            uploadAvatar()
        }
        // Every other result needs both RESULT_OK and a non-null intent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_CODE_FOR_NAME -> {
                    findViewById<TextView>(R.id.tv_name).text = data.getStringExtra("RESULT_TEACHER_NAME_AREA")
                }
                REQUEST_CODE_AREA -> {
                    findViewById<TextView>(R.id.tv_area).text = data.getStringExtra("RESULT_TEACHER_NAME_AREA")

                }
                REQUEST_CODE_FOR_PROFILE -> {
                    findViewById<TextView>(R.id.tv_resume).text = data.getStringExtra("RESULT_TEACHER_")
                }
                REQUEST_CODE_CHOOSE -> {
                    //选择图片后进行裁剪
                    val selected = Matisse.obtainResult(data)
                    // Only the first selected Uri is cropped, and an empty or null selection does
                    // nothing.
                    selected?.apply {
                        if (size > 0) {
                            val uri = this[0]
                            startImageZoom(uri)
                        }
                    }
                }
                REQUEST_CODE_CROP -> {
                    //裁剪完成后上传
                    uploadAvatar()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Sends only the three text fields, with the area text going into institution. The avatar and
     * images are not in this payload.
     */
    private fun doSubmit() {
        val data = PutTeacherInfo()
        data.institution = findViewById<TextView>(R.id.tv_area).text.toString()
        data.name = findViewById<TextView>(R.id.tv_name).text.toString()
        data.profile = findViewById<TextView>(R.id.tv_resume).text.toString()
        ServiceGenerator.webApi()
                .submitTeacherInfo(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<TeacherInfoSubmitJson>(mContext, true) {
                    override fun onNext(t: TeacherInfoSubmitJson?) {
                        if (t != null) {
                            // The apply call starts only after the info call succeeds; any other
                            // code shows the server message.
                            if (t.code == 0) {
                                //教师申请
                                ServiceGenerator.webApi()
                                        .applyTeacher()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : BaseSubscriber<TeacherInfoSubmitJson>(mContext, true) {
                                            override fun onNext(json: TeacherInfoSubmitJson?) {
                                                if (json != null) {
                                                    if (json.code == 0) {
                                                        // The returned teacher data is written into the
                                                        // cached user. The activity finishes on code 0 even
                                                        // when no cached user exists, but the success toast
                                                        // appears only when one does.
                                                        getUser(mContext)?.apply {
                                                            this.teacher = json.data
                                                            saveUser(mContext, this)
                                                            ToastUtils.show("申请提交成功")
                                                        }
                                                        finish()
                                                    } else {
                                                        ToastUtils.show(json.message)
                                                    }
                                                }
                                            }
                                        })
                            } else {
                                ToastUtils.show(t.message)
                            }
                        }
                    }
                })
    }

    /**
     * Loads a local Uri with 6dp rounded corners and shows a placeholder colour while loading or
     * on error.
     */
    private fun setImageView(iv: ImageView, uri: Uri) {
        Glide.with(mContext)
                .asBitmap()
                .load(uri)
                .transform(RoundedCorners(DpUtils.dip2px(mContext, 6f)))
                .placeholder(R.color.dracula_album_dropdown_count_text)
                .error(R.color.dracula_album_dropdown_count_text)
                .into(iv)
    }

    /**
     * Same as setImageView but takes a URL; callers pass an empty string for slots that have no
     * image.
     */
    private fun setImageViewByUrl(iv: ImageView, url: String?) {
        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .transform(RoundedCorners(DpUtils.dip2px(mContext, 6f)))
                .placeholder(R.color.dracula_album_dropdown_count_text)
                .error(R.color.dracula_album_dropdown_count_text)
                .into(iv)
    }

    //上传头像
    private fun uploadAvatar() {
        // Returns without uploading if no crop was started on this screen.
        val tempUri = uriTempFile ?: return
        var path: String = ""
        try {
            // Turns the file URI into a filesystem path; if parsing fails the path stays empty.
            path = File(URI(tempUri.toString())).path
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        // Builds a form with one part, upload_file, whose body is the cropped file sent as
        // octet-stream.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("upload_file",
                        FileUtil.getFileName(path),
                        RequestBody.create(MediaType.parse("application/octet-stream"), File(path)))
        ServiceGenerator.webApi()
                .createTAvatar(builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<CreateTeacherAvatarJson>(
                        mContext, true
                ) {
                    override fun onNext(t: CreateTeacherAvatarJson?) {
                        // Success needs code 0 and non-null data. A failed code or null response
                        // shows the server message, or a fixed fallback if there is none.
                        if (t != null && t.code == 0) {
                            t.data?.let {
                                LogUtil.d(TAG, "上传头像返回：" + (it.avatar ?: ""))
                                //修改头像
                                mAvatarUrl = it.avatar
                                Glide.with(mContext)
                                        .load(it.avatar ?: "")
                                        .placeholder(R.color.dracula_album_dropdown_count_text)
                                        .error(R.color.dracula_album_dropdown_count_text)
                                        .transform(CircleCrop())
                                        .into(findViewById<ImageView>(R.id.iv_image))
                                //更新缓存用户的教师头像
                                getUser(mContext)?.apply {
                                    // Creates a Teacher when the cached user has none, so the new
                                    // avatar can still be stored.
                                    if (this.teacher == null) {
                                        teacher = Profile.Teacher()
                                    }
                                    this.teacher?.avatar = it.avatar
                                    saveUser(mContext, this)
                                }
                            }
                        } else {
                            ToastUtils.show(t?.message ?: "上传教师照片报错")
                        }
                    }
                })
    }

    /**
     * Fills the text fields, splits and shows the qualification images, then reacts to the review
     * state unless isModify. The avatar load after the apply block always runs, because
     * return@apply leaves only the lambda.
     */
    private fun refreshByCache() {
        getUser(mContext)?.apply {
            findViewById<TextView>(R.id.tv_name).text = this.name ?: ""
            findViewById<TextView>(R.id.tv_area).text = this.teacher?.institution ?: ""
            findViewById<TextView>(R.id.tv_resume).text = this.teacher?.profile ?: ""
            mAvatarUrl = this.teacher?.avatar
            this.teacher?.qualifications?.let {
                mQualifications.clear()
                mQualificationsProve.clear()
                for (q in it) {
                    // Type 2 goes to certificates and everything else goes to proofs. For example,
                    // types [1, 2, 2] give proofs [1] and certificates [2, 2].
                    if (q != null && q.type == 2) {
                        mQualifications.add(q)
                    } else {
                        mQualificationsProve.add(q)
                    }
                }
                // There are three fixed slots, and missing entries get an empty URL. With one
                // proof, slot 1 gets its path and slots 2 and 3 get an empty string.
                setImageViewByUrl(findViewById(R.id.iv_teach_prove1), if (mQualificationsProve.size > 0) mQualificationsProve[0].path else "")
                setImageViewByUrl(findViewById(R.id.iv_teach_prove2), if (mQualificationsProve.size > 1) mQualificationsProve[1].path else "")
                setImageViewByUrl(findViewById(R.id.iv_teach_prove3), if (mQualificationsProve.size > 2) mQualificationsProve[2].path else "")
                // Certificate slots are loaded only for schema 2, the only case where their group
                // is visible.
                if (mSchema == 2) {
                    setImageViewByUrl(findViewById(R.id.iv_teacher_cert1), if (mQualifications.size > 0) mQualifications[0].path else "")
                    setImageViewByUrl(findViewById(R.id.iv_teacher_cert2), if (mQualifications.size > 1) mQualifications[1].path else "")
                    setImageViewByUrl(findViewById(R.id.iv_teacher_cert3), if (mQualifications.size > 2) mQualifications[2].path else "")
                }
            }
            // Pending (1) in either field wins, then approved (2), then rejection. For example,
            // checking 2 with certificate_checking 1 shows the pending dialog, because that check
            // comes first.
            if (!isModify) {
                if (this.teacher?.checking == 1) {
                    showMsgDialog(1, "申请审核中，请耐心等待")
                    return@apply
                }
                if (this.teacher?.certificate_checking == 1) {
                    showMsgDialog(1, "申请审核中，请耐心等待")
                    return@apply
                }
                if (this.teacher?.checking == 2) {
                    // An approved state opens TeacherActionActivity instead of showing the form.
                    openActivity(TeacherActionActivity::class.java, true)
                    return@apply
                }
                if (this.teacher?.certificate_checking == 2) {
                    openActivity(TeacherActionActivity::class.java, true)
                    return@apply
                }
                // The rejection dialog appears only when both states are -1, and it leaves the
                // form open so the user can resubmit.
                if (this.teacher?.checking == -1) {
                    if (this.teacher?.certificate_checking == -1) {
                        // Uses the server's error_message when it is non-empty and a default text
                        // otherwise.
                        if (TextUtils.isEmpty(this.teacher?.error_message)) showMsgDialog(-1, "审核被拒，请重新提交", "审核失败")
                        else showMsgDialog(-1, this.teacher?.error_message, "审核失败")
                    }
                }
            }
        }
        Glide.with(mContext)
                .load(mAvatarUrl ?: "")
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .transform(CircleCrop())
                .into(findViewById<ImageView>(R.id.iv_image))
    }

    /**
     * A checkState of 1 shows the pending icon and -1 shows the failed icon, and in both cases a
     * tap on the content dismisses the popup. Other values set neither an icon nor a click
     * handler.
     */
    private fun showMsgDialog(checkState: Int, mess: String?, title: String = "提示") {
        val pop = CheckStatePop(this)
        val tvCheckState = pop.findViewById(R.id.tv_check_state) as TextView
        val ivCheckState = pop.findViewById(R.id.iv_check_state) as ImageView

        tvCheckState.text = mess
        if (checkState == 1) {
            pop.contentView.click { pop.dismiss() }
            ivCheckState.setImageResource(R.mipmap.ic_checking)
        } else if (checkState == -1) {
            pop.contentView.click { pop.dismiss() }
            ivCheckState.setImageResource(R.mipmap.ic_check_failed)

        }
        pop.showPopupWindow()
        // Dismissing finishes the activity only in the pending case, so a user still under review
        // cannot stay on the form.
        pop.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                if (checkState == 1) {
                    finish()
                }
            }
        })
    }

    /**
     * Repeats the qualification split and slot loading from refreshByCache, without the text
     * fields or the review-state handling.
     */
    private fun refreshImage() {
        getUser(mContext)?.apply {
            this.teacher?.qualifications?.let {
                mQualifications.clear()
                mQualificationsProve.clear()
                for (q in it) {
                    if (q != null && q.type == 2) {
                        mQualifications.add(q)
                    } else {
                        mQualificationsProve.add(q)
                    }
                }
                setImageViewByUrl(findViewById(R.id.iv_teach_prove1), if (mQualificationsProve.size > 0) mQualificationsProve[0].path else "")
                setImageViewByUrl(findViewById(R.id.iv_teach_prove2), if (mQualificationsProve.size > 1) mQualificationsProve[1].path else "")
                setImageViewByUrl(findViewById(R.id.iv_teach_prove3), if (mQualificationsProve.size > 2) mQualificationsProve[2].path else "")
                if (mSchema == 2) {
                    setImageViewByUrl(findViewById(R.id.iv_teacher_cert1), if (mQualifications.size > 0) mQualifications[0].path else "")
                    setImageViewByUrl(findViewById(R.id.iv_teacher_cert2), if (mQualifications.size > 1) mQualifications[1].path else "")
                    setImageViewByUrl(findViewById(R.id.iv_teacher_cert3), if (mQualifications.size > 2) mQualifications[2].path else "")
                }
            }
        }
    }

    /**
     * Opens the system crop action at a 1:1 aspect ratio with 500x500 output. Because return-data
     * is false, the image is written to EXTRA_OUTPUT rather than returned in the intent, which is
     * why a crop result can arrive with null data.
     */
    private fun startImageZoom(uri: Uri) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", true)
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 500)
        intent.putExtra("outputY", 500)
        intent.putExtra("return-data", false)
        // The file name comes from the current time in milliseconds, so each crop writes a new
        // file in the external storage root.
        uriTempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().path
                + "/" + System.currentTimeMillis() + ".jpg")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        intent.putExtra("noFaceDetection", true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android N and later, the crop app is granted read access to the source Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivityForResult(intent, REQUEST_CODE_CROP)
    }

    /**
     * The request codes 100 to 106 tell onActivityResult which screen a result came from.
     */
    companion object {
        private const val TAG = "ApplyEnterActivity"
        const val KEY_SCHEMA = "key_schema"
        const val REQUEST_CODE_FOR_NAME = 100
        const val REQUEST_CODE_FOR_PROFILE = 101
        const val REQUEST_CODE_CHOOSE = 102
        const val REQUEST_CODE_CROP = 103
        const val REQUEST_CODE_AREA = 104
        const val REQUEST_CODE_PROVE = 105
        const val REQUEST_CODE_CERT = 106

        /**
         * Starts this screen with schema 2, so the certificate section is shown.
         */
        @JvmStatic
        fun openTeacherApplyActivity(context: Context) {
            val intent = Intent(context, ApplyEnterActivity::class.java)
            intent.putExtra(KEY_SCHEMA, 2)
            context.startActivity(intent)
        }

        /**
         * Routes by institution review state. No institution, or checking 0 or -1, opens the apply
         * screen; 2 opens InstitutionMyActivity; 1 opens the maintain-message screen; any other
         * value starts nothing.
         */
        @JvmStatic
        fun openInstitutionApplyActivity(context: Context) {
            val user = getUser(context)
            if (user?.institution == null) {
                context.startActivity(Intent(context, InstitutionApplyActivity::class.java))
            } else if (user.institution?.checking == 0 || user.institution?.checking == -1) {
                context.startActivity(Intent(context, InstitutionApplyActivity::class.java))
            } else if (user.institution?.checking == 2) {
                context.startActivity(Intent(context, InstitutionMyActivity::class.java))
            } else if (user.institution?.checking == 1) {
                context.startActivity(Intent(context, InstitutionMaintainMessageActivity::class.java))
            }
        }

    }

    /**
     * The popup built from popup_check_state, whose tv_check_state and iv_check_state views are
     * filled by showMsgDialog.
     */
    class CheckStatePop(context: Context) : BasePopupWindow(context) {

        override fun onCreateContentView(): View {
            return createPopupById(R.layout.popup_check_state)
        }
    }
}
