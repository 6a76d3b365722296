/*
 * Shows the "我是老师" teacher menu and wires up its tiles. The back button and title are set in
 * findViews, and the tiles are set in initViews. The modify-info tile opens ApplyEnterActivity
 * through BaseActivity.openActivity, passing an Intent with IS_MODIFY set to true and key_schema
 * set to 2.
 */
package com.garbenia.app.ui.apply

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity

class TeacherActionActivity:BaseActivity() {
    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_teacher_action)
    }

    override fun findViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "我是老师"
    }

    override fun initViews() {
        findViewById<FrameLayout>(R.id.fl_publish).setOnClickListener {

        }

        findViewById<FrameLayout>(R.id.fl_institution).setOnClickListener {

        }

        findViewById<FrameLayout>(R.id.fl_modify_info).setOnClickListener {
            // This bare Intent only carries the extras, and the target class is passed separately
            // to openActivity.
            val intent = Intent()
            intent.putExtra("IS_MODIFY", true)
            intent.putExtra("key_schema", 2)
            openActivity(ApplyEnterActivity::class.java, true, intent)
        }
    }
}
