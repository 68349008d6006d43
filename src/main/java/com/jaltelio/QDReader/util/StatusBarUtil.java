/*
 * Sets the status bar of an activity's window in two styles: an opaque bar of a darkened color
 * with the content laid out below it, or a black bar of given alpha with the content laid out
 * under it. Both styles clear the translucent flag and let the window draw the bar background,
 * then change the decor view's system UI flags. The text color is a separate flag that every
 * method reads and writes back with the other flags kept, so style and text color can be set in
 * either order.
 */
package com.jaltelio.QDReader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: bar color (optionally darkened by an alpha of 0 to 255), a transparent bar
 * that the content draws under, and dark or light status bar text.
 */
public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; 0 when the resource is not
        // found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Darkens color by alpha (0 keeps the color, 255 gives black).
     */
    public static int calculateStatusColor(int color, int alpha) {
        // Each channel is scaled by 1 - alpha/255 and rounded by the + 0.5; the input color's own
        // alpha is ignored and the result is opaque. Example: 0xFF3366 with alpha 0x70 (112)
        // scales by about 0.5608 and gives 0xFF8F1D39.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    /** Default darkening of the bar color, for white status bar text. */
    private static final int DEFAULT_ALPHA = 0x70;

    public static void applyStatusBarColor(Activity activity, int color) {
        applyStatusBarColorWithFlags(activity, color, DEFAULT_ALPHA);
    }

    public static void applyStatusBarColorWithFlags(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(calculateStatusColor(color, alpha));
        View decor = window.getDecorView();
        // Removing LAYOUT_FULLSCREEN and LAYOUT_STABLE undoes applyStatusBarFlags, so the content
        // lays out below the bar again.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
    }

    public static void applyTransparentStatusBar(Activity activity) {
        applyStatusBarFlags(activity, 0);
    }

    /**
     * Lets the content draw under the status bar, which is covered with black of the given alpha.
     */
    public static void applyStatusBarFlags(Activity activity, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Alpha 0 gives a fully transparent bar through which the content shows in full.
        window.setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        View decor = window.getDecorView();
        // With these flags the content starts at the top of the window; views that must stay below
        // the bar need their own offset, such as getStatusBarHeight.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * The two calls change different flags, so neither undoes the other.
     */
    public static void setStatusBarDarkTextWithFlags(Activity activity, boolean darkText, int alpha) {
        applyStatusBarFlags(activity, alpha);
        setStatusBarDarkText(activity, darkText);
    }

    /**
     * darkText true gives dark status bar text and icons, for a light background.
     */
    public static void setStatusBarDarkText(Activity activity, boolean darkText) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the LIGHT_STATUS_BAR bit changes; the other system UI flags are kept.
        decor.setSystemUiVisibility(darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * setLightStatusBar, setDarkStatusBarIcons, the two-argument setStatusBarMode and
     * setStatusBarStyle, and applyStatusBar all take darkText with the same meaning and never
     * touch the bar color.
     */
    public static void setLightStatusBar(Activity activity, boolean darkText) {
        setStatusBarDarkText(activity, darkText);
    }

    public static void setDarkStatusBarIcons(Activity activity, boolean darkText) {
        setStatusBarDarkText(activity, darkText);
    }

    public static void setStatusBarMode(Activity activity, boolean darkText) {
        setStatusBarDarkText(activity, darkText);
    }

    public static void setStatusBarStyle(Activity activity, boolean darkText) {
        setStatusBarDarkText(activity, darkText);
    }

    public static void applyStatusBar(Activity activity, boolean darkText) {
        setStatusBarDarkText(activity, darkText);
    }

    /**
     * Sets the text color and, when transparent, lets the content draw under the status bar.
     */
    public static void setStatusBar(Activity activity, boolean darkText, boolean transparent) {
        // transparent false leaves the bar color and layout flags as they were, so it does not
        // undo an earlier transparent call.
        if (transparent) {
            applyTransparentStatusBar(activity);
        }
        setStatusBarDarkText(activity, darkText);
    }

    public static void setStatusBarMode(Activity activity, boolean darkText, boolean transparent) {
        setStatusBar(activity, darkText, transparent);
    }

    public static void setStatusBarStyle(Activity activity, boolean darkText, boolean transparent) {
        setStatusBar(activity, darkText, transparent);
    }

    public static void applyStatusBarStyle(Activity activity, boolean darkText, boolean transparent) {
        setStatusBar(activity, darkText, transparent);
    }
}
