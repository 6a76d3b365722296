/*
 * Shows a fixed layout as the licence example for the institution application, with a back button
 * that closes it.
 */
package com.garbenia.app.ui.institutions

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity

class InstitutionApplyLicensedemoActivity : BaseActivity() {
    override fun findViews() {

    }

    /**
     * The layout is set here, before initViews looks up the title and back views in it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_apply_licensedemo)

        setStateBar(R.color.white)

    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "营业执照示例"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
    }

}
