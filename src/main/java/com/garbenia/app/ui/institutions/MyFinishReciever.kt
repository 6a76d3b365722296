package com.garbenia.app.ui.institutions

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Closes its activity when the institution screens broadcast "android.guestcount.choice.action",
 * so the whole application flow ends at once. Each activity registers it for that action and
 * unregisters it in onDestroy.
 */
class MyFinishReciever(private val activity: Activity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        activity.finish()
    }
}
