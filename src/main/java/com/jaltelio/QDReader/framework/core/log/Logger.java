/*
 * Routes log messages to Android's Log only when logging has been switched on through init, and
 * turns exceptions into text saved to a file. d, e, w and wtf forward to Log with either the tag
 * stored by init or one passed per call. exception prints the stack trace every time. When logging
 * is on, it also renders the trace into a string and hands it to saveLogToFile. saveLogToFile
 * writes the text to a new timestamped file on a ThreadPool executor rather than on the caller's
 * thread.
 */
package com.jaltelio.QDReader.framework.core.log;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.config.PathConfig;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    /**
     * Starts false, so every call made before init(true, ...) is dropped, apart from exception's
     * own stack-trace print.
     */
    private static boolean enabled = false;
    private static String tag = "Logger";

    public static void init(boolean enabled, String tag) {
        Logger.enabled = enabled;
        Logger.tag = tag;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void w(String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void wtf(String msg) {
        if (enabled) {
            Log.wtf(tag, msg);
        }
    }

    /**
     * The tag parameter shadows the static field, so these overloads ignore the tag stored by
     * init.
     */
    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.d(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void wtf(String tag, String msg) {
        if (enabled) {
            Log.wtf(tag, msg);
        }
    }

    public static void exception(Throwable tr) {
        // A null throwable returns before anything is printed or saved.
        if (tr == null) {
            return;
        }
        // Printed whether or not logging is enabled; only the file copy depends on the flag.
        ThrowableExtension.printStackTrace(tr);
        if (enabled) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter pw = new PrintWriter(stringWriter);
            tr.printStackTrace(pw);
            // Closing the PrintWriter flushes it, so the StringWriter holds the whole trace before
            // toString reads it.
            pw.close();
            String msg = stringWriter.toString();
            saveLogToFile(msg);
        }
    }


    public static void saveLogToFile(final String msg) {
        // Type 4 maps to ThreadPool's third fixed pool of three threads, so several saves can run
        // at once and finish out of order.
        ThreadPool.getInstance(4).submit(new Runnable() {
            @Override
            public void run() {
                Date date = new Date();
                // A new formatter per task keeps the non-thread-safe SimpleDateFormat off the
                // shared pool threads; the name has month, day and time to the millisecond but no
                // year.
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
                String time = sdf.format(date);
                // No separator is added here, so the file name is appended directly to whatever
                // getLogPath() returns.
                String saveFile = PathConfig.getLogPath() + time + ".txt";
                FileUtil.writeToFile(new File(saveFile), msg);
            }
        });
    }
}
