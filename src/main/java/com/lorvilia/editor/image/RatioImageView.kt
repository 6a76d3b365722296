/*
 * Sizes an image view from its measured width and loads a bitmap into it with Glide. Nothing loads
 * until the first onSizeChanged records the width and clears the lock, after which reload runs for
 * that size change and for each setRatio call. Before loading, the height is presized from the
 * stored ratio. The loaded bitmap is handled by the request listener, which resizes the view to
 * full device width and shows the bitmap.
 */
package com.lorvilia.editor.image

import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.lorvilia.R
import com.lorvilia.editor.util.DeviceUtil
import com.tencent.bugly.crashreport.CrashReport

class RatioImageView(context: Context, attributeSet: AttributeSet) : AppCompatImageView(context, attributeSet) {
    private var ratio: Float? = null
    /**
     * Stays true until the first size change, so reload does nothing before trueWidth is known.
     */
    private var lock: Boolean = true
    private var trueWidth: Int = -1
    private var url: String? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        trueWidth = w
        lock = false
        reload()
    }

    var onImageScale: OnImageScale? = null

    fun setRatio(ratio: Float) {
        this.ratio = ratio
        reload()
    }

    /**
     * Only stores the address; the new image loads on the next setRatio or size change.
     */
    fun setUrl(url: String) {
        this.url = url
    }

    fun reload() {
        if (lock) {
            return
        }

        // With no ratio set, neither the presize nor the load happens.
        ratio?.let {
            if (it != 0f) {
                layoutParams = layoutParams.let { layoutParams ->
                    layoutParams.height = (trueWidth * it).toInt()
                    layoutParams
                }
            }

            try {
                // Posting defers the Glide request until after the layout change above has been
                // queued.
                post {
                    Glide.with(context)
                            .asBitmap()
                            .load(url)
                            .placeholder(R.drawable.detail_placeholder)
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                    // Returning true means the target is not told about the
                                    // failure.
                                    return true
                                }

                                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    resource?.let {
                                        process(resource)
                                    }
                                    // Returning true means the target's onResourceReady is not
                                    // called, so the listener alone applies the bitmap.
                                    return true
                                }
                            })
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    // the bitmap is applied by the listener above
                                }
                            })
                }
            } catch (e: Exception) {
                CrashReport.postCatchedException(e)
            }

        }
    }


    fun process(resource: Bitmap) {
        // Height divided by width, for example 600 / 800 = 0.75 for a landscape image.
        val ratio = resource.height.toFloat() / resource.width
        setShowScale(ratio.toFloat())
        setImageBitmap(resource)
    }

    /**
     * Picks one of three fixed heights from the image's shape, not from its exact ratio: a device
     * width of 1080 gives 1080 for square images, 810 for landscape and 1440 for portrait.
     */
    private fun setShowScale(ratio: Float) {
        val layoutParams = layoutParams
        layoutParams.width = DeviceUtil.getWidth(context)
        if (ratio == 1f) {
            layoutParams.height = layoutParams.width
        }
        if (ratio < 1) {
            layoutParams.height = layoutParams.width * 3 / 4
        }
        if (ratio > 1) {
            layoutParams.height = layoutParams.width * 4 / 3
        }
        onImageScale?.imageScale(layoutParams.width, layoutParams.height)
    }

    interface OnImageScale {
        fun imageScale(width: Int, height: Int)
    }
}
