/*
 * Collects one line of text, either a real name or a teaching area depending on an int extra, and
 * returns it to the calling activity. initData reads the mode before the layout is inflated.
 * initViews then uses that mode to choose the title, label, tip, hint and empty-input toast, and
 * prefills the field from the "NameOrArea" extra. Tapping the right-hand "完成" button returns the
 * text under "RESULT_TEACHER_NAME_AREA" with RESULT_OK. Empty input shows a toast instead, and the
 * screen stays open.
 */
package com.garbenia.app.ui.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_name_or_area_input.*

class NameOrAreaInputActivity : BaseActivity() {
    // Any value other than 1 counts as teaching-area mode, because every check below compares only
    // against 1.
    var mActivityType = 1 //1:真实姓名    2:教学区域

    override fun initData(savedInstanceState: Bundle?) {
        // If ACTIVITY_TYPE_KEY is absent, the default is 1, which gives name mode.
        if (intent != null) mActivityType = intent.getIntExtra(ACTIVITY_TYPE_KEY,1)
        setContentView(R.layout.activity_name_or_area_input)
        setStateBar(R.color.white)
    }

    override fun findViews() {

    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = if(1 == mActivityType) "真实姓名" else "教学区域"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_right).text = "完成"
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            // Only a zero-length string is rejected here, so input made only of spaces is returned
            // as it is.
            if(TextUtils.isEmpty(et_name.text.toString())){
                ToastUtils.show(if(1 == mActivityType) "真实姓名不能为空" else "教学区域不能为空")
            }else{
                val intent = Intent()
                intent.putExtra("RESULT_TEACHER_NAME_AREA",et_name.text.toString())
                /** * 调用setResult方法表示我将Intent对象返回给之前的那个Activity， * 这样就可以在onActivityResult方法中得到Intent对象， */
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        findViewById<TextView>(R.id.tv_tip).setText(if(1 == mActivityType) R.string.teacher_setname_tip else R.string.teacher_setarea_tip)
        findViewById<TextView>(R.id.tv_lable_name).text = if(1 == mActivityType) "真实姓名" else "教学区域"

        findViewById<EditText>(R.id.et_name).hint = if(1 == mActivityType) "请输入真实姓名" else "请输入教学区域"
        if(intent != null)et_name.setText(intent.getStringExtra("NameOrArea"))
    }

    companion object {
        const val ACTIVITY_TYPE_KEY = "NAMEORAREAINPUTTYPE"
    }
}
