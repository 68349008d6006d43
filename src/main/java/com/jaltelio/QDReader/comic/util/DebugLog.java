/*
 * Gates the comic reader's Android log output behind one process-wide switch, which starts off.
 * All writes go through log, which checks the switch.
 */
package com.jaltelio.QDReader.comic.util;

import android.util.Log;

/**
 * Log output of the comic reader. Callers check isEnabled() before they build a message.
 */
public class DebugLog {

    public static final int DEBUG = Log.DEBUG;
    public static final int LEVEL = Log.INFO;

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String tag, int level, String msg) {
        if (enabled) {
            Log.println(level, tag, msg);
        }
    }

    public static void debug(String tag, int level, String msg) {
        // The level is capped at DEBUG, so for example INFO (4) is logged as DEBUG (3).
        log(tag, Math.min(level, Log.DEBUG), msg);
    }

    public static void info(String tag, int level, String msg) {
        // The level is raised to at least INFO, so for example DEBUG (3) is logged as INFO (4).
        log(tag, Math.max(level, Log.INFO), msg);
    }

    public static void error(String tag, int level, String msg) {
        // The level argument is ignored; the message is always logged as ERROR.
        log(tag, Log.ERROR, msg);
    }
}
