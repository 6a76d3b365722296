/*
 * Shows toasts through one shared Toast, created on first use from the application context and
 * then reused with new text and duration, so calls do not build a new Toast each time.
 */
package com.garbenia.app.utils

import android.content.Context
import android.widget.Toast

object Toaster {

    private var mToast: Toast? = null

    fun showToast(context: Context, resId: Int, delay: Int = Toast.LENGTH_SHORT) {
        val text = context.getString(resId)
        showToast(context, text, delay)
    }

    fun showToast(context: Context, text: CharSequence, delay: Int = Toast.LENGTH_SHORT) {
        if (mToast == null) {
            mToast = Toast.makeText(context.applicationContext, text, delay)
        }
        mToast!!.setText(text)
        mToast!!.duration = delay
        mToast!!.show()
    }

}
