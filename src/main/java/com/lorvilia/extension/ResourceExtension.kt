package com.lorvilia.extension

import android.content.res.Resources

/**
 * Sizes in dp and sp turned into pixels of this display, e.g. 120 dp is 360 px at density 3.
 * Kotlin reads them as 5.dp, 10.sp, 120.getDp(), 14F.getSp(), getDp(20) and getSp(14f); Java as
 * ResourceExtensionKt.getDp(50).
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

val Int.sp: Int
    get() = (this * Resources.getSystem().displayMetrics.scaledDensity + 0.5f).toInt()

@JvmName("dpOf")
fun Int.getDp(): Int = this.dp

@JvmName("dpOfValue")
fun getDp(value: Int): Int = value.dp

fun Float.getSp(): Float = this * Resources.getSystem().displayMetrics.scaledDensity

@JvmName("spOfValue")
fun getSp(value: Float): Float = value.getSp()
