/*
 * Lets the user type a tag and returns it to the screen that opened it as an activity result.
 */
package com.garbenia.app.ui.note

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import android.widget.TextView
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.onClick

class AddTagActivity : BaseActivity() {

    companion object {
        /**
         * The context must be an AppCompatActivity or the cast throws; the tag arrives in the
         * caller's onActivityResult under CoursewareEditActivity.TAG_REQUEST_CODE.
         */
        fun setUp(context: Context) {
            val newIntent=Intent(context,AddTagActivity::class.java)
            (context as AppCompatActivity).startActivityForResult(newIntent   , CoursewareEditActivity.TAG_REQUEST_CODE);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_tag)
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun findViews() {}

    override fun initViews() {
        findViewById<TextView>(R.id.tv_add_tag).onClick {
            // Empty input does nothing and the screen stays open; whitespace-only text still
            // counts as non-empty.
            if(findViewById<EditText>(R.id.et_tag).text.isNotEmpty()) {
                // Result code 1 with the "result" extra carries the tag.
                setResult(1,
                        Intent().putExtra("result", findViewById<EditText>(R.id.et_tag).text.toString()))
                finish()
            }
        }

        // Closes without setting a result, so the caller gets no tag.
        findViewById<TextView>(R.id.tv_back).onClick {
            finish()
        }
    }


}
