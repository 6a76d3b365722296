package com.garbenia.app.utils;

import android.util.Log;

/**
 * The app's log calls, passed on to android.util.Log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
