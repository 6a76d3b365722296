/*
 * Returns the screen width in pixels, read from the context's resource display metrics.
 */
package com.lorvilia.editor.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备工具类
 */
public class DeviceUtil {
    public static int getWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
