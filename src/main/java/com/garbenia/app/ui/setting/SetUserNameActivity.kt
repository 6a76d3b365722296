/*
 * Lets the user edit a display name prefilled from the "Name" extra and hands it back to the
 * caller, either as "RESULT_NAME" with RESULT_OK or as RESULT_CANCELED from the back arrow. Typed
 * or pasted chunks go through input filters, and the done button then rejects empty or
 * single-character names.
 */
package com.garbenia.app.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.utils.ToastUtils
import com.garbenia.hideInput
import kotlinx.android.synthetic.main.activity_set_user_name.*
import java.util.regex.Pattern

class SetUserNameActivity : BaseActivity() {

    override fun initData(savedInstanceState: Bundle?) {
        this.setContentView(R.layout.activity_set_user_name)
    }

    override fun findViews() {
    }

    override fun initViews() {
        tv_right.text = "完成"
        tv_right.visibility = View.VISIBLE
        tv_right.setOnClickListener {
            if (TextUtils.isEmpty(et_name.text.toString())) {
                ToastUtils.show("名字不能为空")
            } else if (et_name.text.toString().length < 2) {
                ToastUtils.show("请设置2-24个字符")
            } else {
                val intent = Intent()
                intent.putExtra("RESULT_NAME", et_name.text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        tv_title.text = "修改名字"
        iv_back.setOnClickListener {
            setResult(Activity.RESULT_CANCELED, null)
            finish()
        }
        // Reject a single space and any input containing <, >, / or @
        et_name.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val patten = Pattern.compile("[<>/@]");
            val matcher = patten.matcher(source.toString());
            // The filter sees only the inserted chunk, so a pasted "a@b" is dropped whole, and
            // only a lone typed space is refused ("a b" keeps its space).
            if (source == " " || matcher.find()) {
                return@InputFilter "";
            }
            source
        },
                InputFilter.LengthFilter(24)
        )
        // Filters are installed before this setText, so the prefilled name is filtered too and a
        // preset name over 24 characters comes in cut short.
        et_name.setText(intent?.getStringExtra("Name") ?: "")
    }

    /**
     * Both the done and back paths end here, so the keyboard is hidden after either one.
     */
    override fun finish() {
        super.finish()
        hideInput(this)
    }
}
