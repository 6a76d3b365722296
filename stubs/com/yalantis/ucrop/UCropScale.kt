// Bridges uCrop's showScale option and its "show_scale" result, which the served uCrop 2.2.0
// (com.yalantis.ucrop) lacks. The editor's scale types are 1 (3:4), 2 (1:1) and 3 (4:3). With showScale
// the cropper offers the three ratios instead of a fixed one; the ratio cropped to maps back to the type.
package com.yalantis.ucrop

import android.content.Intent
import com.yalantis.ucrop.model.AspectRatio
import kotlin.math.abs

private val scales = listOf(1 to AspectRatio("3:4", 3f, 4f), 2 to AspectRatio("1:1", 1f, 1f), 3 to AspectRatio("4:3", 4f, 3f))

fun UCrop.showScale(show: Boolean): UCrop {
    if (!show) return this
    val options = UCrop.Options()
    options.setAspectRatioOptions(0, *scales.map { it.second }.toTypedArray())
    // A fixed ratio would hide the choice, so the one set before is dropped.
    options.optionBundle.putFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
    options.optionBundle.putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
    return withOptions(options)
}

/** The scale type of the ratio cropped to; 1 (3:4) for any other ratio. */
fun Intent.showScale(): Int {
    // Read as the float UCropActivity puts: the served getOutputCropAspectRatio asks for a Parcelable, which the host's Bundle refuses for it.
    val ratio = getFloatExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, 0f)
    return scales.firstOrNull { abs(it.second.aspectRatioX / it.second.aspectRatioY - ratio) < 0.01f }?.first ?: 1
}
