/*
 * Shows the about screen, whose rows check for an app update or open the privacy, service and
 * community-norms screens. An update check asks the web API for the latest version on an IO thread
 * and handles the answer on the main thread. If the version differs, a popup appears whose update
 * button starts downloadApk. downloadApk saves the package to a cache folder and drives the
 * progress dialog held in dialog through the download callbacks. It then renames the finished file
 * with an .apk suffix and passes it to the installer.
 */
package com.garbenia.app.ui.setting

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.extension.click
import com.garbenia.app.extension.toast
import com.garbenia.app.model.VersionInfoJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.version.CustomProgressDialog
import com.garbenia.app.utils.version.DeviceUtil
import com.garbenia.app.utils.version.FileUtil
import com.garbenia.app.utils.version.HttpCallBack
import com.garbenia.app.utils.version.HttpClient
import com.garbenia.app.utils.version.MD5Coder
import java.io.File
import kotlinx.android.synthetic.main.activity_about.*
import org.jetbrains.anko.startActivity
import razerdp.basepopup.BasePopupWindow
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AboutActivity : BaseActivity() {

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun findViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
    }

    /**
     * Each row only navigates or starts a check; nothing is fetched until the update row is
     * tapped.
     */
    override fun initViews() {
        tv_title.text = "关于课瓜"
        click(iv_back) {
            finish()
        }
        click(ll_update_version) {
            checkAppVersion()
        }
        click(ll_privacy) {
            startActivity<PrivacyAgreementActivity>()
        }
        click(ll_service) {
            startActivity<ServiceAgreementActivity>()
        }
        click(ll_standard) {
            startActivity<CommunityNormsActivity>()
        }

    }

    /**
     * Results are observed on the main thread because onNext builds popups and toasts. Only a
     * response with code 0 is acted on; any other code is ignored without a message.
     */
    private fun checkAppVersion() {
        ServiceGenerator.webApi().checkAppVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<VersionInfoJson>(mContext, false) {
                    override fun onNext(versionInfoJson: VersionInfoJson) {
                        if (versionInfoJson.code == 0) {
                            // Any mismatch with the installed version name counts as an update, so
                            // a server version older than the installed one also offers the
                            // download.
                            if (versionInfoJson.data.version != DeviceUtil.getVersionName(this@AboutActivity)) {   // 更新
                                val pop = NewVersionPop(this@AboutActivity)
                                val cancel = pop.findViewById<TextView>(R.id.tv_cancel)
                                val update = pop.findViewById<TextView>(R.id.tv_update)
                                // Both buttons dismiss the popup first; only update goes on to
                                // fetch android_url.
                                cancel.setOnClickListener { pop.dismiss() }
                                update.setOnClickListener {
                                    pop.dismiss()
                                    downloadApk(versionInfoJson.data.android_url)
                                }
                                pop.showPopupWindow()
                            } else {
                                toast(this@AboutActivity, "已经是最新版本了")
                            }
                        }
                    }

                    // After the base handling, the raw exception text is shown to the user as a
                    // toast.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                        e?.printStackTrace()
                    }
                })
    }

    class NewVersionPop(context: Context) : BasePopupWindow(context) {
        override fun onCreateContentView(): View {
            return createPopupById(R.layout.popup_new_version_tips)
        }
    }



    /**
     * An empty url, or one not starting with http (https also passes), stops here with a toast
     * before any file is touched.
     */
    fun downloadApk(url: String) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            toast(this, "下载路径不正确")
            return
        }
        val md5Name = MD5Coder.md5(url)
        val dirApk = FileUtil.getCacheDir(this, "app")
        if (dirApk == null) {
            toast(this, "沒有SD卡暂不能更新.")
            return
        }
        // The name is the url's MD5 plus the current milliseconds divided by 10000, so it changes
        // every ten seconds; 1234567890123 ms gives the suffix 123456789. A leftover file with the
        // same name is removed first.
        val apkFile = File(dirApk, md5Name + System.currentTimeMillis() / 10000)
        if (apkFile.exists())
            apkFile.delete()
        HttpClient.getInstance().download(url, apkFile, object : HttpCallBack<File>() {
            override fun onStarted() {
                showProgressDialog()
            }

            override fun onProgress(percent: Int, total: Int) {   //当前下载的进度和总进度
                dialog?.setProgressText("$percent%.")
            }

            override fun onStopped() {
                dialog?.let {
                    if (it.isShowing){
                        it.dismiss()
                    }
                }
            }

            // A missing or zero-length file counts as a failure. Any file already named with the
            // .apk suffix is removed before renaming; if the rename fails, nothing is installed
            // and no message appears.
            override fun onSuccess(t: File?) {
                if (t != null && t.exists() && t.length() > 0) {
                    val newF = File(t.parent, t.name + ".apk")
                    if (newF.exists())
                        newF.delete()
                    if (t.renameTo(newF)) {
                        DeviceUtil.installAPK(this@AboutActivity,newF)
                    }
                } else {
                    toast(this@AboutActivity, "下载失败")
                }
            }

            override fun onFailed(errorNo: Int, strMsg: String, e:Throwable?) {
                toast(this@AboutActivity, "下载失败")
            }
        })
    }

    /**
     * Set only in showProgressDialog and closed in onStopped; the user cannot cancel it, so only
     * onStopped removes it.
     */
    internal var dialog: CustomProgressDialog? = null

    private fun showProgressDialog() {
        dialog = CustomProgressDialog(this)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.show()
    }




}
