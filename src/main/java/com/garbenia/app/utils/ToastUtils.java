/*
 * Shows long-duration toasts centred on screen and raised 20 pixels, from text or a string
 * resource id, using the application context so no Activity is needed.
 */
package com.garbenia.app.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.garbenia.app.base.BaseApplication;

public class ToastUtils {

    public static void show(String msg) {
        Toast toast = Toast.makeText(BaseApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, -20);
        toast.show();
    }

    public static void show(int resId) {
        Toast toast = Toast.makeText(BaseApplication.getInstance().getApplicationContext(), resId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, -20);
        toast.show();
    }

}
