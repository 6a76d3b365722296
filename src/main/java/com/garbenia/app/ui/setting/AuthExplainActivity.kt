/*
 * Shows the authentication explanation page, tinting its three icons with fixed colours.
 */
package com.garbenia.app.ui.setting

import android.os.Bundle
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.extension.click
import com.garbenia.app.extension.color
import kotlinx.android.synthetic.main.activity_auth_explain.*

class AuthExplainActivity : BaseActivity() {

    override fun initViews() {
        tv_title.text = "认证解释"
        click(iv_back) {
            finish()
        }
        iv_authentication.drawable.setTint(color( R.color.color_29ABE2))
        iv_qual.drawable.setTint(color( R.color.color_BFCC62))
        iv_auth_work.drawable.setTint(color( R.color.color_FBB03B))
    }

    // The layout is set here rather than in onCreate, so initViews can reach its views only after
    // this has run; the status bar is set to white.
    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_auth_explain)
        setStateBar(R.color.white)
    }

    override fun findViews() {
    }
}
