/*
 * Shows the community norms page with part of the help paragraph coloured.
 */
package com.garbenia.app.ui.setting

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.extension.click
import com.garbenia.app.extension.color
import com.garbenia.app.extension.string
import kotlinx.android.synthetic.main.activity_community_norms.*

class CommunityNormsActivity : BaseActivity() {

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun findViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_norms)
    }

    override fun initViews() {
        tv_title.text = "社区规范"
        click(iv_back) {
            finish()
        }
        // 高亮紧跟 help_1 之后的 help_2 部分
        val helpSpan = SpannableString(string(R.string.community_norms_help_all))
        // The span starts at the length of help_1 and ends at help_1 plus help_2, so help_all must
        // begin with exactly those two texts; with lengths 6 and 4, indices 6 to 9 are coloured.
        // INCLUSIVE_EXCLUSIVE lets text inserted at the span's start take the colour, but not text
        // added at its end.
        helpSpan.setSpan(ForegroundColorSpan(color(R.color.color_29ABE2)), string(R.string.community_norms_help_1).length, string(R.string.community_norms_help_1).length +string(R.string.community_norms_help_2).length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_help.text = helpSpan
    }


}
