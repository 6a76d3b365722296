/*
 * Shows a static page that explains certification. initData sets the layout, title, back button
 * and white status bar, and initViews then tints two icons with fixed colour resources.
 */
package com.garbenia.app.ui.institutions

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.extension.color

class InstitutionCertificationActivity : BaseActivity() {

    override fun findViews() {

    }

    override fun initViews() {
        // The tint changes the icon's colour but keeps its image, and it needs the layout that
        // initData has already set.
        findViewById<ImageView>(R.id.institution_certification_img_pt).drawable.setTint(
            color(
                this@InstitutionCertificationActivity,
                R.color.color_29ABE2
            )
        )
        findViewById<ImageView>(R.id.institution_certification_img_zz).drawable.setTint(
            color(
                this@InstitutionCertificationActivity,
                R.color.color_BFCC62
            )
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_certification)
        // Unlike the other screens, the title and back button are set here, right after
        // setContentView, because the views only exist from that point on.
        findViewById<TextView>(R.id.tv_title).text = "认证解释"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        setStateBar(R.color.white)
    }

}
