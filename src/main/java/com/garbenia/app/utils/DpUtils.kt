/*
 * Converts between dp, sp and physical pixels using the context's display metrics, and reads the
 * size of an activity's default display. Each conversion adds 0.5 before truncating to Int, so
 * positive results round to the nearest whole unit.
 */
package com.garbenia.app.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import kotlin.jvm.JvmStatic

class DpUtils {

    companion object {

        @JvmStatic
        fun dip2px(context: Context, dpValue: Float): Int {
            // Example: with density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which truncates to 21
            // px.
            return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
        }

        @JvmStatic
        fun sp2px(context: Context, spValue: Float): Int {
            return (spValue * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
        }

        @JvmStatic
        fun px2dip(context: Context, pxValue: Float): Int {
            return (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()
        }

        @JvmStatic
        fun px2sp(context: Context, pxValue: Float): Int {
            return (pxValue / context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
        }

        @JvmStatic
        fun getWindowSize(context: Context): Point {
            // The context must be an Activity; any other Context fails this cast with
            // ClassCastException.
            val display = (context as Activity).windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size
        }
    }
}
