/*
 * Every show overload funnels into the four-argument show. That method moves to the main thread if
 * needed, builds a system Toast from the application context and can pin it near the bottom. It
 * then cancels every toast still in the shared list and shows the new one, so only the newest
 * message stays on screen. The overloads that take a boolean use LENGTH_SHORT unless they are
 * given an explicit duration.
 */
package com.jaltelio.QDReader.framework.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the app's toasts. A new toast cancels the ones still on screen; the list of shown toasts is
 * cleared by activities when they are destroyed.
 */
public class QDToast {
    /**
     * Toasts shown and not yet cleared; right after a show it holds only the newest one, and show
     * touches it only on the main thread.
     */
    public static final List<Toast> toasts = new ArrayList<Toast>();

    /**
     * Bound to the main looper, so a call from any thread is re-run on the thread where Toast and
     * the list are used.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, String msg, int duration) {
        show(context, msg, duration, -1);
    }

    public static void show(Context context, int resId, int duration) {
        // getString runs before the null/empty check and throws Resources.NotFoundException for an
        // unknown id.
        show(context, context.getString(resId), duration, -1);
    }

    public static void show(Context context, String msg, boolean success) {
        show(context, msg, Toast.LENGTH_SHORT, -1);
    }

    public static void show(Context context, int resId, boolean success) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT, -1);
    }

    public static void show(Context context, int resId, int duration, int yOffset) {
        show(context, context.getString(resId), duration, yOffset);
    }

    public static void show(Context context, String msg, boolean success, int yOffset) {
        show(context, msg, Toast.LENGTH_SHORT, yOffset);
    }

    public static void show(Context context, int resId, boolean success, int yOffset) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT, yOffset);
    }

    public static void show(Context context, String msg, boolean success, int yOffset, int duration) {
        show(context, msg, duration, yOffset);
    }

    /**
     * Duration is Toast.LENGTH_SHORT, Toast.LENGTH_LONG or a time in milliseconds; a negative
     * yOffset keeps the system position.
     */
    public static void show(final Context context, final String msg, final int duration, final int yOffset) {
        if (context == null || msg == null || msg.length() == 0) {
            return;
        }
        // Off the main thread the call is posted again with the same arguments and returns at
        // once; the posted run passes this check and shows the toast.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg, duration, yOffset);
                }
            });
            return;
        }
        // Toast accepts only its two constants, so a duration in milliseconds is reduced to one of
        // them: 3500 or more means long, anything else (e.g. 2000) means short. LENGTH_LONG is the
        // value 1, so it needs its own test.
        boolean longToast = duration == Toast.LENGTH_LONG || duration >= 3500;
        // Built on the application context, so the toast does not hold on to the caller's context.
        Toast toast = Toast.makeText(context.getApplicationContext(), msg,
                longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // An offset of 0 is still applied; only a negative offset keeps the system's own position.
        if (yOffset >= 0) {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
        // Cancelling and clearing before the add means that at most one toast from this class is
        // ever on screen.
        for (Toast shown : toasts) {
            shown.cancel();
        }
        toasts.clear();
        toasts.add(toast);
        toast.show();
    }
}
