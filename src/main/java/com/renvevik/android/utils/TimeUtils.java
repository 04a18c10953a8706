package com.renvevik.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server times (milliseconds as text) as the app shows them.
 */
public class TimeUtils {

    /**
     * Text that is not a whole number, including null, is returned unchanged.
     */
    public static String formatTimestamp(String millis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            return millis;
        }
    }

    /**
     * How long ago a server time ("yyyy-MM-dd HH:mm:ss") was: minutes, hours or days, or the
     * date itself after a week.
     */
    public static String getTimeAgo(String time) {
        try {
            long minutes = (System.currentTimeMillis()
                    - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime()) / 60000;
            // A time in the future gives a negative count and also shows "刚刚".
            if (minutes < 1) {
                return "刚刚";
            } else if (minutes < 60) {
                return minutes + "分钟前";
            } else if (minutes < 24 * 60) {
                // Units are whole and rounded down, so 150 minutes gives 2 hours.
                return minutes / 60 + "小时前";
            } else if (minutes < 7 * 24 * 60) {
                return minutes / (24 * 60) + "天前";
            }
            // After 7 days, the first 10 chars are shown: the "yyyy-MM-dd" part.
            return time.substring(0, 10);
        } catch (ParseException e) {
            return time;
        }
    }
}
