/*
 * Keeps one last-click time for the whole app, so taps on different views count against each
 * other.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.os.SystemClock;

/**
 * Tells a repeated tap from a new one.
 */
public class ClickUtil {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True when the previous click came less than half a second ago.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call is never fast because lastClickTime starts at 0. Every call resets the
        // time, fast or not, so taps 400 ms apart stay fast indefinitely.
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
