/*
 * Three names forward to formatTimeAgo and formatDate forwards to formatMonthDay, so each alias
 * returns exactly what that method returns.
 */
package com.jaltelio.QDReader.core.text;

/**
 * Other names the callers use for the date formats of DateFormatUtil.
 */
public class DateFormatUtil2 extends DateFormatUtil {

    public static String formatTime(long millis) {
        return formatTimeAgo(millis);
    }

    public static String formatUpdateTime(long millis) {
        return formatTimeAgo(millis);
    }

    public static String format(long millis) {
        return formatTimeAgo(millis);
    }

    public static String formatDate(long millis) {
        return formatMonthDay(millis);
    }
}
