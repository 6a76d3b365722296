/*
 * Lets the user edit a short text and returns it to the calling activity. start opens the screen
 * for a result with REQUEST_CODE and the initial text. The done button sends the current text back
 * under the same extra key with RESULT_OK, and the close button finishes without setting a result.
 * getResultFromIntenet then reads that text from the returned Intent.
 */
package com.lorvilia.editor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher

import com.lorvilia.R
import kotlinx.android.synthetic.main.activity_input_text.*

//文字输入页
class InputTextActivity : AppCompatActivity() {


    companion object {

        private const val EXTRA_CONTENT = "extra_content"
        const val REQUEST_CODE = 234
        private const val TEXT_MAX_LENGTH = 32

        fun start(activity: Activity, content: String) {
            var intent = Intent(activity, InputTextActivity::class.java)
            intent.putExtra(EXTRA_CONTENT, content)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        fun getResultFromIntenet(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_CONTENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_input_text)
        initView()


    }

    private fun initView() {

        inputEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows how many characters remain below 32, so with 10 characters typed it shows
                // 22.
                countTv.text = "还可以输入${TEXT_MAX_LENGTH - inputEt.text.length}个字"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // The watcher is registered before setText, so filling in the initial text also runs
        // afterTextChanged and the counter is correct from the start.
        val stringExtra = intent.getStringExtra(EXTRA_CONTENT)

        inputEt.setText(stringExtra)

        closeIv.setOnClickListener {
            finish()
        }

        finishTv.setOnClickListener {

            val intent = Intent()
            intent.putExtra(EXTRA_CONTENT, inputEt.text.toString())
            this@InputTextActivity.setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
