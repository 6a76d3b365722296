package com.garbenia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

/**
 * Screen sizes in pixels.
 */
public class ViewUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The whole height of the activity's display, status and navigation bars included.
     */
    public static int getFullActivityHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
