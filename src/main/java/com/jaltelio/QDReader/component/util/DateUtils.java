/*
 * Formats and parses times with a new SimpleDateFormat on every call, so no formatter is shared
 * between threads. All of them use the device's default time zone and US digits.
 */
package com.jaltelio.QDReader.component.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day keys and day checks in the device's time zone.
 */
public class DateUtils {

    /**
     * The day of a time as digits, "yyyyMMdd" (20161023).
     */
    public static String formatDate(long time) {
        // The long is boxed to a Long, which DateFormat.format takes as milliseconds.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(time);
    }

    /**
     * The time of a "yyyyMMdd HH:mm:ss" text, or 0 when the text is not in that form.
     */
    public static long parseDate(String text) {
        try {
            // A null text throws instead of returning 0. Extra text after a valid date is ignored,
            // and the default lenient parsing rolls out-of-range fields over rather than rejecting
            // them.
            return new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The day a red packet was sent or received on, "yyyy-MM-dd"; lists group their rows by it.
     */
    public static String formatTimeFlag(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Compares the year and the day of the year, so 23:59 and 00:01 of the next day are
        // different days although they are two minutes apart.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
