/*
 * Collects a real name, an 18-character ID number and front and back ID card photos, then uploads
 * them together as one multipart form. Photos come from the Matisse picker, which opens after a
 * runtime permission request. onActivityResult uses the request code to store each chosen path in
 * cardFront or cardBack and to preview it. The finish button checks the fields in order and calls
 * doAuthentication only when all checks pass. The stored user's is_authentication value may show a
 * status popup, and closing that popup shuts the screen for the pending and approved states.
 */
package com.garbenia.app.ui.apply

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.garbenia.getUser
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.Profile
import com.garbenia.app.event.RefreshUserInfoEvent
import com.garbenia.app.extension.click
import com.garbenia.app.extension.trimString
import com.garbenia.app.model.AuthenticationJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.DpUtils
import com.garbenia.app.utils.FileUtil
import com.garbenia.app.utils.Glide4Engine
import com.garbenia.app.utils.ToastUtils
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import kotlinx.android.synthetic.main.activity_identity_auth.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import razerdp.basepopup.BasePopupWindow

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class IdentityAuthActivity : BaseActivity() {
    private var mProfile: Profile? = null

    /**
     * Local file paths of the chosen front and back card images. An empty string means no image
     * has been chosen yet, and the finish button's checks reject it. When the form is built, these
     * paths are opened as File objects.
     */
    private var cardFront: String = ""
    private var cardBack: String = ""

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_identity_auth)
        setStateBar(R.color.white)

        mProfile = getUser(this)
    }

    override fun initViews() {
        tv_title.text = "实名认证"
        iv_back.setOnClickListener { finish() }
        tv_right.text = "完成"
        tv_right.visibility = View.VISIBLE
        tv_right.setOnClickListener {
            // Checks run top to bottom and only the first failure is toasted. The ID number must
            // be exactly 18 characters after trimming, so 17 or 19 characters are rejected even
            // when the field is not empty.
            when {
                TextUtils.isEmpty(et_name.trimString()) -> ToastUtils.show("真实姓名不能为空")
                TextUtils.isEmpty(et_card_number.trimString()) -> ToastUtils.show("身份证号不能为空")
                et_card_number.trimString().length != 18 -> ToastUtils.show("身份证号位数不正确")
                TextUtils.isEmpty(cardFront) -> ToastUtils.show("请选择身份证（正面）")
                TextUtils.isEmpty(cardBack) -> ToastUtils.show("请选择身份证（反面）")
                else -> doAuthentication()
            }
        }
        // Prefills the name field from the NameOrArea extra supplied by the launching intent.
        intent?.also {
            et_name.setText(it.getStringExtra("NameOrArea"))
        }
        iv_card_front.click {
            obtainImage(REQUEST_CODE_IMAGE_CARD_FRONT)
        }
        iv_card_back.click {
            obtainImage(REQUEST_CODE_IMAGE_CARD_BACK)
        }

        // States 1 (pending), 2 (approved) and -1 (rejected) each open the status popup. A null
        // value or any other value leaves the form open with no popup.
        getUser(this)?.run {
            val checkState = this.is_authentication
            if (checkState != null) {
                when (checkState) {
                    1 -> showMsgDialog(checkState, "实名认证审核中，请耐心等待")
                    2 -> showMsgDialog(checkState, "您已实名认证")
                    -1 -> showMsgDialog(checkState, "审核未通过，请重新提交")
                }
            }
        }
    }

    override fun findViews() {

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker or missing data leaves the previously chosen path and preview
        // unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            // The request code passed to obtainImage decides which slot the path fills. The picker
            // allows only one selection, so only the first path is used.
            REQUEST_CODE_IMAGE_CARD_FRONT -> {
                Matisse.obtainPathResult(data)?.let {
                    cardFront = it[0]
                    setImageView(iv_card_front, it[0])
                }
            }
            REQUEST_CODE_IMAGE_CARD_BACK -> {
                Matisse.obtainPathResult(data)?.let {
                    cardBack = it[0]
                    setImageView(iv_card_back, it[0])
                }
            }
        }
    }

    private fun doAuthentication() {
        // Each image is sent as a file part named cardFront or cardBack, with a generic binary
        // type and the file name taken from its path. The trimmed name and number go alongside as
        // plain form fields.
        val body: MultipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("truename", et_name.trimString())
                .addFormDataPart("cardNumber", et_card_number.trimString())
                .addFormDataPart("cardFront", FileUtil.getFileName(cardFront),
                        RequestBody.create(MediaType.parse("application/octet-stream"), File(cardFront)))
                .addFormDataPart("cardBack", FileUtil.getFileName(cardBack),
                        RequestBody.create(MediaType.parse("application/octet-stream"), File(cardBack)))
                .build()

        // The upload runs on the IO scheduler and the result is delivered on the main thread, so
        // onNext can show toasts and finish the activity.
        ServiceGenerator.webApi().authentication(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<AuthenticationJson>(mContext, true) {
                    override fun onNext(t: AuthenticationJson?) {
                        // A code of 0 counts as success. A RefreshUserInfoEvent is then posted so
                        // subscribers can reload the user, and the screen closes. Any other code,
                        // or a null response, shows the server message or a fallback text.
                        if (t?.code == 0) {
                            ToastUtils.show("实名认证提交成功")
                            EventBus.getDefault().post(RefreshUserInfoEvent())
                            finish()
                        } else {
                            ToastUtils.show(t?.message ?: "实名认证出错了")
                        }
                    }
                })
    }

    private fun obtainImage(requestCode: Int) {
        // Camera and storage permissions are requested together. The picker opens only if they are
        // granted; otherwise a toast is shown and neither image changes.
        AndPermission.with(this)
                .runtime()
                .permission(
                        "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
                )
                .onGranted {
                    // Opens a single-image picker that can also take a photo, saving captures
                    // through the com.garbenia.fileprovider authority. The result returns to
                    // onActivityResult under the given request code.
                    Matisse.from(this@IdentityAuthActivity)
                            .choose(MimeType.ofImage(), false)
                            .showSingleMediaType(true)
                            .autoHideToolbarOnSingleTap(true)
                            .countable(true)
                            .maxSelectable(1)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .capture(true)
                            .captureStrategy(CaptureStrategy(true, "com.garbenia.fileprovider"))
                            .thumbnailScale(0.8.toFloat())
                            .imageEngine(Glide4Engine())
                            .forResult(requestCode)

                }
                .onDenied {
                    ToastUtils.show("获取权限失败")
                }
                .start()
    }

    /**
     * The corner radius is 6 dp converted to pixels. A null url loads an empty string instead,
     * which shows the error color rather than an image.
     */
    private fun setImageView(view: ImageView, url: String?) {
        Glide.with(mContext)
                .asBitmap()
                .load(url ?: "")
                .transform(RoundedCorners(DpUtils.dip2px(mContext, 6.toFloat())))
                .placeholder(R.color.dracula_album_dropdown_count_text)
                .error(R.color.dracula_album_dropdown_count_text)
                .into(view)
    }

    /**
     * checkState：1 审核中 2 已实名认证 -1 审核未通过
     */
    private fun showMsgDialog(checkState: Int, mess: String) {
        // The popup layout must contain tv_check_state and iv_check_state, and both are filled in
        // before the popup is shown.
        val pop = CheckStatePop(this)
        val tvCheckState = pop.findViewById<TextView>(R.id.tv_check_state)
        val ivCheckState = pop.findViewById<ImageView>(R.id.iv_check_state)

        tvCheckState.text = mess

        // Each state picks its own icon, and tapping anywhere on the popup content dismisses it.
        when (checkState) {
            -1 -> {
                ivCheckState.setImageResource(R.mipmap.ic_check_failed)
                pop.contentView.click {
                    pop.dismiss()
                }
            }

            1 -> {
                ivCheckState.setImageResource(R.mipmap.ic_checking)
                pop.contentView.click {
                    pop.dismiss()
                }
            }

            2 -> {
                ivCheckState.setImageResource(R.mipmap.ic_check_submit)
                pop.contentView.click {
                    pop.dismiss()
                }
            }
        }
        pop.showPopupWindow()

        // Dismissing after a pending (1) or approved (2) state closes the activity, so the form
        // stays usable only after a rejection (-1).
        pop.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                if (checkState == 1 || checkState == 2) {
                    finish()
                }
            }
        })
    }

    class CheckStatePop(context: Context) : BasePopupWindow(context) {
        override fun onCreateContentView(): View =
                createPopupById(R.layout.popup_check_state)
    }

    companion object {
        /**
         * Separate request codes let onActivityResult tell the front-image pick (100) from the
         * back-image pick (101).
         */
        const val REQUEST_CODE_IMAGE_CARD_FRONT = 100
        const val REQUEST_CODE_IMAGE_CARD_BACK = 101
    }
}
