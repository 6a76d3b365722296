/*
 * Turns server timestamp strings, which may have a "T" between date and time, into short display
 * text: a clock time or month-day chosen by age, or a minute-precision date-time.
 */
package com.garbenia.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 *
 */
public class TimeUtils {
    private static final String TAG = "TimeUtil";

    /**
     *
     * @param date  2017-12-25 09:13:49
     */
    public static String computePastTime(String date) {
        // Lets ISO-style input such as 2018-11-25T13:00:00 match the space-separated parse
        // pattern.
        date = date.replace("T", " ");

        String result;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        try {
            Date inputTime = format.parse(date);
            Date curDate = new Date(System.currentTimeMillis());
            // 与当前时间相差的分钟数
            long time = (curDate.getTime() - inputTime.getTime()) / 1000 / 60;
            // Under 1440 minutes shows HH:mm, older shows MM-dd; e.g. 90 minutes ago gives a clock
            // time, two days ago a date. Future times are negative and take the HH:mm branch.
            if (time < 24 * 60) {
                result = new SimpleDateFormat("HH:mm", Locale.SIMPLIFIED_CHINESE).format(inputTime);
            } else {
                result = new SimpleDateFormat("MM-dd", Locale.SIMPLIFIED_CHINESE).format(inputTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input returns a fixed label instead of failing.
            result = "刚刚";
        }
        return result;
    }

    /**
     * @param date 2018-11-25T13:00:00
     * @return 2018-11-25 13:00
     */
    public static String formatTime(String date) {
        date = date.replace("T", " ");
        // Keeps "yyyy-MM-dd HH:mm"; input shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        date = date.substring(0, 16);
        return date;
    }
}
