/*
 * Shows the service terms page: the layout is set in onCreate, and initViews only sets the title
 * and makes the back button close the screen.
 */
package com.garbenia.app.ui.setting

import android.os.Bundle
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.extension.click
import kotlinx.android.synthetic.main.activity_service_agreement.*

class ServiceAgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_agreement)
    }

    override fun initViews() {
        tv_title.text = "服务条款"
        click(iv_back) {
            finish()
        }
    }

    override fun findViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {

    }


}
