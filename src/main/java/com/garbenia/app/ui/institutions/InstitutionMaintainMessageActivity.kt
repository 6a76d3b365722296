package com.garbenia.app.ui.institutions

import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.utils.ToastUtils

/**
 * 维护机构资料: the application's avatar, name, phone and address, edited after the application.
 * Saving keeps them without asking for checking again.
 */
class InstitutionMaintainMessageActivity : InstitutionApplymessageActivity() {

    override fun initViews() {
        super.initViews()
        findViewById<TextView>(R.id.tv_title).text = "维护机构资料"
        submitbutton.text = "保存"
    }

    override fun onMessageSaved() {
        ToastUtils.show("机构资料保存成功")
        finish()
    }
}
