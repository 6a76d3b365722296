/*
 * Drives phone-number login by SMS code. The user enters a mobile number and requests a code. The
 * response token is kept in verifyToken, and a 60-second resend countdown starts. The code is then
 * submitted with that token. On success the collect flag and user are saved, the profile is
 * fetched again, and the screen routes to MainActivity or CollectUserInfoActivity based on the
 * saved flag. A Locker keyed "login" stops repeated taps from starting parallel logins; it is
 * released on error or five seconds after completion.
 */
package com.garbenia.app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.extension.background
import com.garbenia.app.extension.color
import com.garbenia.app.extension.gone
import com.garbenia.app.extension.hideSoftKeyBoard
import com.garbenia.app.extension.trimString
import com.garbenia.app.extension.visible
import com.garbenia.app.model.ProfileJson
import com.garbenia.app.model.VerificationInfoJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.home.MainActivity
import com.garbenia.app.ui.profile.CollectUserInfoActivity
import com.garbenia.app.ui.setting.PrivacyAgreementActivity
import com.garbenia.app.utils.Locker
import com.garbenia.app.utils.ToastUtils
import com.garbenia.hideInput
import com.garbenia.isCollectInfo
import com.garbenia.isMobileNO
import com.garbenia.onClick
import com.garbenia.saveIsCollect
import com.garbenia.saveUser
import com.landetix.utils.SharedPreferencesUtil

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.startActivity

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LoginActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key; when true, closing this screen opens MainActivity instead of just
         * returning.
         */
        const val IS_FROM_SPLASH = "is_from_splash"
        /**
         * Starts the screen without the extra, so isFromSplash stays false.
         */
        fun setUp(context: Context) = context.startActivity(Intent(context, LoginActivity::class.java))
    }

    private var isFromSplash = false
    /**
     * Token from the verification-code response; while empty, checkLogin refuses to log in.
     */
    private var verifyToken = ""

    /**
     * Exactly 60 means idle and a new code may be requested; any other value means the countdown
     * is running.
     */
    private var countSeconds = 60

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Acquires the lock under "login", the same key the login button uses, and releases it at
        // creation.
        Locker.acquire("login").release()
    }

    override fun initData(savedInstanceState: Bundle?) {
        isFromSplash = intent.getBooleanExtra(IS_FROM_SPLASH, false)
    }

    override fun initViews() {
        tv_close.onClick {
            if (isFromSplash) startActivity<MainActivity>()
            hideSoftKeyBoard()
            finish()
        }
        bt_login.background(R.color.color_BFCC62, 45F)
        bt_login.setOnClickListener {
            // checkMobile already shows its own tip, so this path only stops.
            if (!checkMobile()) {
                // 手机错误
                return@setOnClickListener
            }
            if (checkLogin()) {
                val locker = Locker.acquire("login")
                Log.d("Locker", "lock")
                // Only an unlocked locker proceeds; locking before the request makes further taps
                // do nothing until a release.
                if (!locker.locked()) {
                    Log.d("Locker", "locker is locked")
                    locker.lock()
                    hideInput(this@LoginActivity)
                    login(locker)
                }
            } else {
                // 验证码未获取或未输入
                if (this.login_agreement.isChecked) tv_vertify_code_tip.visible()
                // Puts the caret at the end of the trimmed code text, e.g. after the 4th character
                // for "1234 ".
                this.edt_vertify_code.isFocusableInTouchMode = true
                this.edt_vertify_code.setSelection(edt_vertify_code.trimString().length)
            }
        }
        btn_agreement.setOnClickListener {
            startActivity<PrivacyAgreementActivity>()
        }
        tv_vertify_code.setOnClickListener {
            // The handler restores 60 only when the countdown ends, so taps during it only toast.
            if (countSeconds == 60) {
                if (checkMobile()) requestVerifyCode() else return@setOnClickListener
            } else {
                Toast.makeText(this@LoginActivity, "不能重复发送验证码", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed finishes this screen first; the main screen is then started on top.
        if (isFromSplash) startActivity<MainActivity>()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back from the splash flow is consumed here, so onBackPressed is not reached in that
        // case.
        if (keyCode == KeyEvent.KEYCODE_BACK && isFromSplash) {
            // 跳转到主页
            startActivity<MainActivity>()
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun findViews() {
    }

    override fun onDestroy() {
        // Dropping pending messages keeps countdown ticks from touching views after destruction.
        mCountHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    @SuppressLint("SetTextI18n")
    private val mCountHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each tick decrements and re-posts itself one second later. From 60 the label shows
            // 59s down to 0s. The next tick resets to 60 and restores the label, about sixty
            // seconds after startCountBack.
            if (countSeconds > 0) {
                countSeconds--
                tv_vertify_code.text = "重新发送（$countSeconds" + "s）"
                tv_vertify_code.setTextColor(this@LoginActivity.color(R.color.color_686868))
                sendEmptyMessageDelayed(0, 1000)
            } else {
                countSeconds = 60 // 恢复初始值
                tv_vertify_code.text = "获取验证码"
                tv_vertify_code.setTextColor(this@LoginActivity.color(R.color.color_BFCC62))
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun requestVerifyCode() {
        // Rechecked even though the click handler already validated, so any caller is covered.
        if (!checkMobile()) return
        ServiceGenerator.webApi().getVerificationCode(edt_mobile.text.toString())
                .subscribeOn(Schedulers.io())
                .compose(this.loadingManager())
                .subscribe(object : BaseSubscriber<VerificationInfoJson>(this, false) {

                    // Code 0 means success; a missing token leaves verifyToken empty, so
                    // checkLogin still blocks login.
                    override fun onNext(data: VerificationInfoJson) {
                        if (data.code == 0) {
                            verifyToken = data.data?.token ?: ""
                            startCountBack()
                        } else {
                            Toast.makeText(this@LoginActivity.mContext, data.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        e?.printStackTrace()
                    }
                })
    }

    /**
     * 用户登陆
     */
    private fun login(locker: Locker) {
        // On success the progress stays visible through getUser_2, which dismisses it.
        this.showProgress()
        ServiceGenerator.webApi().login(verifyToken, edt_vertify_code.text.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<ProfileJson>(this, true) {

                    override fun onNext(data: ProfileJson) {
                        if (data.code == 0) {
                            // The collect flag must be saved before getUser_2, because its routing
                            // reads isCollectInfo.
                            saveIsCollect(mContext, data.data.is_collect)
                            saveUser(mContext, data.data)
                            getUser_2()
                        } else {
                            dismissProgress()
                            Toast.makeText(this@LoginActivity.mContext, data.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        dismissProgress()
                        // Releasing at once on error lets the user retry immediately.
                        locker.release()
                        Toast.makeText(this@LoginActivity.mContext, "$e", Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                        // Delaying the release on a separate thread keeps the button locked for
                        // five seconds after a completed login.
                        Thread(Runnable {
                            Thread.sleep(1000 * 5)
                            locker.release()
                            Log.d("Locker", "locker release.")
                        }).start()
                    }
                })
    }

    private fun getUser_2() {
        // An empty map is passed as the request parameters.
        ServiceGenerator.webApi().getMineInfo(HashMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<ProfileJson>(mContext, false) {

                    override fun onNext(data: ProfileJson) {
                        dismissProgress()
                        if (data.code == 0) {
                            saveUser(mContext, data.data)
                            // Reads the flag saved in login's onNext.
                            if (isCollectInfo(mContext)) {
                                // 跳转主页
                                openActivity(MainActivity::class.java, true)
                            } else {
                                // 跳转信息采集页面
                                openActivity(CollectUserInfoActivity::class.java, true)
                            }
                        } else {
                            // A non-zero code clears all shared preferences, including the user
                            // just saved by login. The progress is dismissed and the screen stays
                            // open.
                            SharedPreferencesUtil.getInstance(mContext).clear()
                        }
                    }
                })
    }

    /**
     * 检查手机号的格式是否正确
     */
    private fun checkMobile(): Boolean {
        // Emptiness is checked before format, so each case gets its own tip text.
        if (TextUtils.isEmpty(edt_mobile.trimString())) {
            tv_mobile_tip.text = "请输入手机号"
            tv_mobile_tip.visible()
            return false
        } else if (!isMobileNO(edt_mobile.trimString())) {
            tv_mobile_tip.text = "请输入正确手机号"
            tv_mobile_tip.visible()
            return false
        } else {
            tv_mobile_tip.gone()
            return true
        }
    }

    /**
     * 检查是否已获取并输入验证码，验证码是否正确由服务端在登录时校验
     */
    private fun checkLogin(): Boolean {
        // Checks run in order: agreement, then token, then entered code. The first failure decides
        // the message.
        if (!this.login_agreement.isChecked) {
            ToastUtils.show("登录需要同意用户协议。")
            return false
        }
        // Only the tip text is set here; the caller makes it visible when the agreement is
        // checked.
        if (TextUtils.isEmpty(verifyToken)) {
            tv_vertify_code_tip.text = "请获取验证码"
            return false
        }
        return if (TextUtils.isEmpty(edt_vertify_code.trimString())) {
            tv_vertify_code_tip.text = "请输入验证码"
            false
        } else {
            tv_vertify_code_tip.gone()
            true
        }
    }

    /**
     * 手机输入验证码后，开始倒计时，不允许重复发送
     */
    private fun startCountBack() {
        mContext.runOnUiThread {
            // The label briefly shows the raw count before the immediate first message replaces it
            // with 59s. This runs on the UI thread because requestVerifyCode's chain sets no
            // observeOn of its own.
            tv_vertify_code.text = "" + countSeconds.toString()
            mCountHandler.sendEmptyMessage(0)
        }
    }
}
