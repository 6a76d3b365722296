package com.garbenia.app.extension

import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.widget.Toast

fun Context.toast(msg: CharSequence) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

@JvmName("toastIn")
fun toast(context: Context, msg: CharSequence) = context.toast(msg)

fun Context.color(@ColorRes id: Int) = ContextCompat.getColor(this, id)

@JvmName("colorIn")
fun color(context: Context, @ColorRes id: Int) = context.color(id)

fun Context.string(@StringRes id: Int): String = getString(id)
