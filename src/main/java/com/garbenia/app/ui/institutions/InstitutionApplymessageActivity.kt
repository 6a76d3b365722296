package com.garbenia.app.ui.institutions

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.Profile
import com.garbenia.app.model.InstitutionApplyFileJson
import com.garbenia.app.model.InstitutionChechingJson
import com.garbenia.app.model.req.InstitutionApplyInfo
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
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

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The institution application's second step, after the qualifications: avatar, name, phone and
 * address (picked in InstitutionApplyaddressActivity). Submitting saves them and then asks for
 * checking; the success dialog's button broadcasts "android.guestcount.choice.action", which
 * closes the earlier application screens, and closes this one.
 */
open class InstitutionApplymessageActivity : BaseActivity() {
    lateinit var avatarlayout: LinearLayout
    lateinit var avatarimg: ImageView
    lateinit var nameedit: EditText
    lateinit var teledit: EditText
    lateinit var addresstext: TextView
    lateinit var submitbutton: Button
    lateinit var profile: Profile
    private var dialog: Dialog? = null

    companion object {
        const val REQUEST_CODE_AVATAR = 1
        const val REQUEST_CODE_ADDRESS = 2
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_applymessage)
        setStateBar(R.color.white)
    }

    override fun findViews() {
        avatarlayout = findViewById(R.id.institution_applymessage_avatarlayout)
        avatarimg = findViewById(R.id.institution_applymessage_avatarimg)
        nameedit = findViewById(R.id.institution_applymessage_nameedit)
        teledit = findViewById(R.id.institution_applymessage_teledit)
        addresstext = findViewById(R.id.institution_applymessage_addresstext)
        submitbutton = findViewById(R.id.institution_applymessage_submitbutton)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "机构申请"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Throws if no user has been saved, like the earlier steps.
        profile = getUser(this)!!
        // What an earlier application left is shown again for editing.
        profile.institution?.let {
            nameedit.setText(it.name)
            teledit.setText(it.tel)
            addresstext.text = it.address
            setAvatar(it.avatar)
        }
        avatarlayout.setOnClickListener { obtainAvatar() }
        addresstext.setOnClickListener {
            startActivityForResult(Intent(this, InstitutionApplyaddressActivity::class.java), REQUEST_CODE_ADDRESS)
        }
        submitbutton.setOnClickListener {
            when {
                profile.institution?.avatar.isNullOrEmpty() -> ToastUtils.show("请上传机构头像")
                nameedit.text.toString().trim().isEmpty() -> ToastUtils.show("请填写机构名称")
                teledit.text.toString().trim().isEmpty() -> ToastUtils.show("请填写联系电话")
                addresstext.text.toString().isEmpty() -> ToastUtils.show("请选择机构地址")
                else -> saveMessage()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_CODE_ADDRESS -> addresstext.text = data.getStringExtra("address")
            REQUEST_CODE_AVATAR -> Matisse.obtainPathResult(data)?.firstOrNull()?.let { uploadAvatar(it) }
        }
    }

    private fun setAvatar(url: String?) {
        Glide.with(mContext)
            .load(url ?: "")
            .placeholder(R.color.dracula_album_dropdown_count_text)
            .error(R.color.dracula_album_dropdown_count_text)
            .transform(CircleCrop())
            .into(avatarimg)
    }

    /**
     * One image from the album or the camera, once the camera and storage may be used.
     */
    private fun obtainAvatar() {
        AndPermission.with(this)
            .runtime()
            .permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
            .onGranted {
                Matisse.from(this)
                    .choose(MimeType.ofImage(), false)
                    .showSingleMediaType(true)
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .capture(true)
                    .captureStrategy(CaptureStrategy(true, "com.garbenia.fileprovider"))
                    .thumbnailScale(0.8f)
                    .imageEngine(Glide4Engine())
                    .forResult(REQUEST_CODE_AVATAR)
            }
            .onDenied { ToastUtils.show("获取权限失败") }
            .start()
    }

    /**
     * Sends the image as the form part "upload_file"; the server's institution, with the new
     * avatar, replaces the saved one.
     */
    private fun uploadAvatar(path: String) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("upload_file", FileUtil.getFileName(path),
                RequestBody.create(MediaType.parse("application/octet-stream"), File(path)))
            .build()
        ServiceGenerator.webApi().applyInstitutionAvatar(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<InstitutionApplyFileJson>(mContext, true) {
                override fun onNext(t: InstitutionApplyFileJson?) {
                    if (t != null && t.code == 0) {
                        profile.institution = t.data
                        saveUser(mContext, profile)
                        setAvatar(t.data.avatar)
                    } else {
                        ToastUtils.show(t?.message ?: "上传机构头像失败")
                    }
                }
            })
    }

    /**
     * Saves name, phone and address; on success the saved institution is replaced by the
     * server's and onMessageSaved goes on.
     */
    private fun saveMessage() {
        val info = InstitutionApplyInfo()
        info.name = nameedit.text.toString().trim()
        info.tel = teledit.text.toString().trim()
        info.address = addresstext.text.toString()
        ServiceGenerator.webApi().applyInstitution(info)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<InstitutionApplyFileJson>(mContext, true) {
                override fun onNext(t: InstitutionApplyFileJson?) {
                    if (t != null && t.code == 0) {
                        profile.institution = t.data
                        saveUser(mContext, profile)
                        onMessageSaved()
                    } else if (t != null && t.code == 1 && t.message == "请先完成实名认证") {
                        showDialog("请先完成实名认证", R.mipmap.ic_institution_apply_submiterror)
                    } else {
                        ToastUtils.show(t?.message ?: "提交失败")
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    LogUtil.e("institution", e.toString())
                    ToastUtils.show("提交失败")
                }
            })
    }

    /**
     * Asks for the application to be checked and keeps the new checking state.
     */
    protected open fun onMessageSaved() {
        ServiceGenerator.webApi().applyInstitutioncheching()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<InstitutionChechingJson>(mContext, true) {
                override fun onNext(t: InstitutionChechingJson?) {
                    if (t != null && t.code == 0) {
                        profile.institution?.checking = t.checking
                        saveUser(mContext, profile)
                        showDialog("申请提交成功", R.mipmap.ic_institution_apply_submited)
                    } else {
                        ToastUtils.show(t?.message ?: "提交审核失败")
                    }
                }
            })
    }

    /**
     * Its button closes the application screens and this one.
     */
    private fun showDialog(msg: String, source: Int) {
        dialog = applystateDialog(this, msg, source, View.OnClickListener {
            val intent = Intent()
            intent.action = "android.guestcount.choice.action"
            sendBroadcast(intent)
            finish()
        })
        dialog!!.show()
    }
}
