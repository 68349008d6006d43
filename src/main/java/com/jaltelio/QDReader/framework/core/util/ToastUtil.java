/*
 * Gathers small drawing helpers: text width and line height from a Paint, and the vertical offset
 * of a page's toasts above the screen bottom. The offset combines a fixed dp margin with the
 * navigation bar height read through ScreenUtil. The many one-line methods near the end all return
 * that same offset. exitApp ends the running process.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.content.Context;
import android.graphics.Paint;

/**
 * Text measuring helpers and the vertical toast offset used for a page.
 */
public class ToastUtil {

    /**
     * A null paint or text measures as 0 width instead of throwing.
     */
    public static float measureText(Paint paint, String text) {
        if (paint == null || text == null) {
            return 0;
        }
        return paint.measureText(text);
    }

    public static float getTextWidth(Paint paint, String text) {
        return measureText(paint, text);
    }

    /**
     * Ascent is negative, so the difference gives the full line height; for example, ascent -28
     * and descent 7 give 35. The paint must not be null.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public static float textHeight(Paint paint) {
        return getTextHeight(paint);
    }

    /**
     * Distance of a page's toasts from the bottom of the screen, clear of a navigation bar.
     */
    public static int getToastOffset(Context context) {
        if (context == null) {
            return -1;
        }
        // The context is only checked for null. For example, if dp2px(64) gives 192 and the
        // navigation bar is 126 px, the offset is 318; without a navigation bar it is 192.
        return DensityUtil.dp2px(64) + (ScreenUtil.hasNavigationBar() ? ScreenUtil.getNavigationBarHeight() : 0);
    }

    // Other names the callers use for getToastOffset.
    public static int getPageTag(Context context) { return getToastOffset(context); }
    public static int getToastParam(Context context) { return getToastOffset(context); }
    public static int getToastAnchor(Context context) { return getToastOffset(context); }
    public static int getToastView(Context context) { return getToastOffset(context); }
    public static int getToastTag(Context context) { return getToastOffset(context); }
    public static int getToastPosition(Context context) { return getToastOffset(context); }
    public static int getToastParent(Context context) { return getToastOffset(context); }
    public static int getPosition(Context context) { return getToastOffset(context); }
    public static int getActivityTag(Context context) { return getToastOffset(context); }
    public static int getTag(Context context) { return getToastOffset(context); }
    public static int getToastStyle(Context context) { return getToastOffset(context); }
    public static int getToastFor(Context context) { return getToastOffset(context); }
    public static int getYOffset(Context context) { return getToastOffset(context); }
    public static int getToastSource(Context context) { return getToastOffset(context); }
    public static int getToastHost(Context context) { return getToastOffset(context); }
    public static int getPageName(Context context) { return getToastOffset(context); }

    public static void exitApp() {
        // Kills the app's own process right away; nothing after this call in the caller runs.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
