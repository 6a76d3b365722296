/*
 * Shows a static page of the institution merchant community rules: initData sets the layout and
 * white status bar, and initViews sets the title and makes the back icon close the screen.
 */
package com.garbenia.app.ui.institutions

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity

class InstitutionApplynotesActivity:BaseActivity() {
    override fun findViews() {
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text="机构商户社区规范"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_applynotes)
        setStateBar(R.color.white)
    }
}
