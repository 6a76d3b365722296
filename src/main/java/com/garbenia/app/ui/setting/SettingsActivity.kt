/*
 * Shows the settings screen with links to the about page, logout and a share popup. Logout fires
 * the server request on the io scheduler and ignores its response. The user is then cleared
 * locally and the screen closed without waiting for the request.
 */
package com.garbenia.app.ui.setting

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.extension.click
import com.garbenia.app.extension.gone
import com.garbenia.app.model.base.BaseResult
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.clearUser
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.startActivity
import razerdp.basepopup.BasePopupWindow
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SettingsActivity : BaseActivity() {

    /**
     * The layout is set here because initData is empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
    }

    override fun initViews() {
        tv_title.text = "设置"
        iv_back.click { finish() }
        ll_about.click { startActivity<AboutActivity>() }
        ll_logout.click { logout() }
        ll_share.click {
            // A new popup is built on each tap, and its cancel button is found inside the inflated
            // popup_share content.
            val pop = SharePop(this)
            pop.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                pop.dismiss()
            }
            pop.showPopupWindow()
        }
    }

    private fun logout() {
        ServiceGenerator.webApi().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResult>(mContext, false) {
                    // The response body is not used; the request's outcome has no effect on
                    // logout.
                    override fun onNext(baseResult: BaseResult) {
                    }
                })
        // This runs straight after subscribe rather than in a callback, so local sign-out happens
        // even when the request fails or is still in flight.
        clearUser(mContext)
        ll_logout.gone()
        finish()
    }

    override fun findViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * As a nested rather than inner class, it holds no reference to the activity beyond the
     * context it is given.
     */
    class SharePop(context: Context) : BasePopupWindow(context) {

        override fun onCreateContentView(): View = createPopupById(R.layout.popup_share)
    }
}
