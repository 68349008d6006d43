/*
 * Both methods read System.currentTimeMillis, so values from either compare directly.
 */
package com.jaltelio.QDReader.comic.util;

public class TimeUtil {

    /**
     * Time stamp stored with read progress, in milliseconds.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }
}
