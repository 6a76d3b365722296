package com.garbenia.app.extension

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.annotation.ColorRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

fun View.click(action: (View) -> Unit) = setOnClickListener { action(it) }

/**
 * Gives every view the same click action.
 */
fun click(vararg views: View, action: (View) -> Unit) = views.forEach { it.click(action) }

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * A solid background of the colour with corners of the radius in pixels.
 */
fun View.background(@ColorRes color: Int, radius: Float) {
    background = GradientDrawable().apply {
        setColor(ContextCompat.getColor(context, color))
        cornerRadius = radius
    }
}

fun EditText.trimString() = text.toString().trim()

/**
 * Closes the soft keyboard of the activity's window.
 */
@JvmName("hideSoftKeyBoardOf")
fun hideSoftKeyBoard(activity: Activity) {
    val view = activity.currentFocus ?: activity.window.decorView
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Activity.hideSoftKeyBoard() = hideSoftKeyBoard(this)

fun Fragment.hideSoftKeyBoard() {
    activity?.let { hideSoftKeyBoard(it) }
}
