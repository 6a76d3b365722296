/*
 * Lets the user edit a teacher profile of at most 200 characters and hands it back to the calling
 * screen as an activity result. The field is prefilled from the "Resume" extra. A text watcher
 * trims any overflow, shows the error label and updates the remaining-character counter. The
 * right-hand button rejects empty text. Otherwise it returns the text with RESULT_OK and closes.
 * Back closes without setting a result.
 */
package com.garbenia.app.ui.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.utils.ToastUtils

/**
 * 教师简介
 */
class TeacherResumeActivity : BaseActivity() {

    /**
     * Character limit for the profile, and also the first value shown in the remaining counter.
     */
    val mProfileTextLength = 200

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_teacher_resume)
        setStateBar(R.color.white)
    }

    override fun findViews() {

    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_right).text = "完成"
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_profile).text.toString())) {
                ToastUtils.show("教师简介不能为空")
                return@setOnClickListener
            }
            val data = Intent()
            // The caller reads the edited profile from this key in its result intent.
            data.putExtra("RESULT_TEACHER_", findViewById<EditText>(R.id.et_profile).text.toString())
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "教师简介"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_profile_num).text = mProfileTextLength.toString()
        findViewById<EditText>(R.id.et_profile).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (mProfileTextLength < it.length) {
                        it.delete(mProfileTextLength, it.length)
                        findViewById<TextView>(R.id.tv_profile_num_error).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_profile_num_error).visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.tv_profile_num).text = (mProfileTextLength - it.length).toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // This runs after the watcher is attached, so a prefilled text also updates the counter
        // and is trimmed to the limit.
        intent?.let { it ->
            findViewById<EditText>(R.id.et_profile).setText(it.getStringExtra("Resume"))
        }
    }
}
