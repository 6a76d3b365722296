/*
 * Shows the image named by the key_image_uri extra with rounded corners and offers to delete it.
 * The delete button returns RESULT_OK carrying the same key_image_uri value, so the result
 * identifies the image shown here. The back button finishes without setting a result.
 */
package com.garbenia.app.ui.apply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.utils.DpUtils

import kotlinx.android.synthetic.main.activity_image_edit.*

class ImageEditActivity : BaseActivity() {

    // Holds the incoming extra as received. It stays null when the extra is missing, and in that
    // case the delete result carries null.
    var mImageUrl: String? = null

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_image_edit)
    }

    override fun initViews() {

        intent?.also { intent ->
            intent.getStringExtra("key_image_uri")?.also {
                mImageUrl = it
                setImageView(iv_image, mImageUrl)
            }
        }

        tv_title.text = "图片详情"
        iv_back.setOnClickListener { finish() }
        tv_right.text = "删除"
        tv_right.visibility = View.VISIBLE
        // The returned extra repeats the value this screen received instead of any new data.
        tv_right.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().also {
                it.putExtra("key_image_uri", mImageUrl)
            })
            finish()
        }
    }

    override fun findViews() {

    }

    // Uses 6 dp rounded corners; a null url falls back to an empty string, which shows the error
    // color.
    private fun setImageView(view: ImageView, url: String?) {
        Glide.with(mContext)
                .asBitmap()
                .load(url ?: "")
                .transform(RoundedCorners(DpUtils.dip2px(mContext, 6.toFloat())))
                .placeholder(R.color.dracula_album_dropdown_count_text)
                .error(R.color.dracula_album_dropdown_count_text)
                .into(view)
    }
}
