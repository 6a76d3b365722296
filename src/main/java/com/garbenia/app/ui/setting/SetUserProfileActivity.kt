/*
 * Lets the user edit a profile text prefilled from the "Profile" extra and returns it as
 * "RESULT_PROFILE" with RESULT_OK, or returns RESULT_CANCELED from the back arrow. A text watcher
 * trims input to mProfileTextLength characters and shows an error view when it trims. It also
 * keeps a counter of remaining characters up to date.
 */
package com.garbenia.app.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.utils.ToastUtils
import android.text.TextUtils
import kotlinx.android.synthetic.main.activity_set_user_profile.*

class SetUserProfileActivity : BaseActivity() {

    // This single limit drives the trim, the error view and the remaining-count display.
    val mProfileTextLength = 100

    override fun initData(savedInstanceState: Bundle?) {
        this.setContentView(R.layout.activity_set_user_profile)
        setStateBar(R.color.white)
    }

    override fun findViews() {
    }

    override fun initViews() {
        tv_right.text = "完成"
        tv_right.visibility = View.VISIBLE
        tv_right.setOnClickListener {
            if (TextUtils.isEmpty(et_profile.text.toString())) {
                ToastUtils.show("个人简介不能为空")
            } else {
                val intent = Intent()
                intent.putExtra("RESULT_PROFILE", et_profile.text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        tv_title.text = "个人简介"
        iv_back.setOnClickListener {
            setResult(Activity.RESULT_CANCELED, null)
            finish()
        }
        tv_profile_num.text = mProfileTextLength.toString()
        // The watcher is attached only after this setText, so the initial counter is worked out by
        // hand on the next line: a 30-character preset shows 70.
        et_profile.setText(intent?.getStringExtra("Profile") ?: "")
        tv_profile_num.text = (mProfileTextLength - (intent?.getStringExtra("Profile") ?: "").length).toString()
        et_profile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (mProfileTextLength < it.length) {
                        // Deleting re-enters afterTextChanged, where the length is now exactly
                        // 100, so that nested call hides the error. Control then returns here and
                        // the error is shown again: pasting up to 105 characters leaves 100, a
                        // count of 0 and the error visible.
                        s.delete(mProfileTextLength, s.length)
                        tv_profile_num_error.visibility = View.VISIBLE
                    } else {
                        tv_profile_num_error.visibility = View.GONE
                    }
                    // `it` is the same Editable as `s`, so this reads the length after any
                    // trimming.
                    tv_profile_num.text = (mProfileTextLength - it.length).toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }
}
