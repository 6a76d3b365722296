/*
 * Loads an image source into an ImageView through Glide, with optional placeholder, error
 * drawable, centre crop, circle or rounded corners, cross-fade and original-size loading. Each
 * loadImage overload funnels into load with placeholder and error fixed to 0 and centre crop off.
 * load builds the RequestOptions, picks the Glide.with overload from the runtime type of its first
 * argument, and then starts the request into the receiver view.
 */
package com.garbenia.app.extension

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Passes the view itself as the Glide context, so the request is bound to that view.
 */
fun ImageView.loadImage(path: Any?, isCircle: Boolean = false, roundRadius: Int = 0) {
    load(this, path, 0, 0, isCircle, false, roundRadius)
}

fun ImageView.loadImage(fragment: Fragment, path: Any?, isCircle: Boolean = false, roundRadius: Int = 0) {
    load(fragment, path, 0, 0, isCircle, false, roundRadius)
}

fun ImageView.loadImage(activity: Activity, path: Any?, isCircle: Boolean = false, roundRadius: Int = 0) {
    load(activity, path, 0, 0, isCircle, false, roundRadius)
}

fun ImageView.loadImage(activity: FragmentActivity, path: Any?, isCircle: Boolean = false, roundRadius: Int = 0) {
    load(activity, path, 0, 0, isCircle, false, roundRadius)
}

fun ImageView.loadImage(context: Context, path: Any?, isCircle: Boolean = false, roundRadius: Int = 0) {
    load(context, path, 0, 0, isCircle, false, roundRadius)
}

fun ImageView.load(context: Any?, url: Any?, placeholder: Int = 0, error: Int = 0, isCircle: Boolean = false, isCenterCrop: Boolean = false, roundRadius: Int = 0, isCrossFade: Boolean = false, isForceOriginalSize: Boolean = false, options: RequestOptions? = null) {
    // The elvis operator covers the whole chain below. When options is non-null it is used
    // unchanged, and the placeholder, error, cropping, rounding and original-size settings are all
    // ignored.
    val requestOptions = options ?: RequestOptions()
        .placeholder(placeholder)
        .error(error)

        .apply {
            // A view already set to CENTER_CROP gets the CenterCrop transform even when
            // isCenterCrop is false.
            if (isCenterCrop || this@load.scaleType == ImageView.ScaleType.CENTER_CROP) {
                this@load.scaleType = ImageView.ScaleType.CENTER_CROP
                transforms(CenterCrop())
            }
            // The circle takes precedence over roundRadius, and a radius of 0 means no rounding.
            // CenterCrop is passed again beside the circle or the corners so the centre crop stays
            // in the chain.
            if (isCircle) {
                if (this@load.scaleType == ImageView.ScaleType.CENTER_CROP) transforms(CenterCrop(), CircleCrop()) else transform(
                    CircleCrop()
                )
            } else if (roundRadius != 0) {
                if (this@load.scaleType == ImageView.ScaleType.CENTER_CROP) {
                    transforms(
                        CenterCrop(),
                        RoundedCorners(roundRadius)
                    )
                } else transform(RoundedCorners(roundRadius))
            }
            // Target.SIZE_ORIGINAL loads the image at its own dimensions rather than at the view's
            // size.
            if (isForceOriginalSize) {
                override(Target.SIZE_ORIGINAL)
            }
        }
    // Branch order matters: FragmentActivity is tested before Activity, and both before Context,
    // so the most specific Glide.with overload is chosen. A null or any other type throws
    // IllegalArgumentException.
    val requestManager = when (context) {
        is View -> {
            Glide.with(context)
        }
        is Fragment -> {
            Glide.with(context)
        }
        is FragmentActivity -> {
            Glide.with(context)
        }
        is Activity -> {
            Glide.with(context)
        }
        is Context -> {
            Glide.with(context)
        }
        else -> {
            throw IllegalArgumentException("the context must be Glide supported")
        }
    }.load(url).apply(requestOptions)

    // The cross-fade is added to the builder before into starts the load.
    if (isCrossFade) {
        requestManager.transition(DrawableTransitionOptions.withCrossFade())
    }
    requestManager.into(this)
}
