/*
 * Reads screen size, orientation, system bar sizes and SDK level for the rest of the app. Every
 * value is read fresh from the application's resources on each call, so the answers follow
 * rotation and configuration changes without any cached state. The bar helpers look up framework
 * resources by name and fall back to 0 or false when a device does not define them. The many
 * boolean methods are aliases of two SDK checks, so they always agree with one another.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.jaltelio.QDReader.framework.core.AppContext;

/**
 * Screen size, system bar sizes and the platform features that screens depend on.
 */
public class ScreenUtil {

    /**
     * Application resources rather than an activity's, so the values describe the whole display,
     * including areas an activity window may not cover.
     */
    private static DisplayMetrics metrics() {
        return AppContext.getApplication().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Same value as getScreenWidth; no system bar is subtracted.
     */
    public static int getUsableWidth() {
        return getScreenWidth();
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    /**
     * 0 in portrait, 1 in landscape.
     */
    public static int getScreenMode() {
        // Any orientation other than landscape, including undefined and square, counts as portrait
        // and gives 0.
        return AppContext.getApplication().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public static boolean isTablet() {
        // The smallest width does not change with rotation, so a device is a tablet in both
        // orientations or in neither.
        return AppContext.getApplication().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Looks up a framework dimension by name; getIdentifier returns 0 when the name is not
     * defined, and then the size is 0 instead of an exception.
     */
    private static int systemDimen(String name) {
        Resources res = AppContext.getApplication().getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return systemDimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return systemDimen("navigation_bar_height");
    }

    public static boolean hasNavigationBar() {
        Resources res = AppContext.getApplication().getResources();
        // The framework flag is used when the device defines it; otherwise a device without a
        // hardware menu key is taken to have an on-screen bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(AppContext.getApplication()).hasPermanentMenuKey();
    }

    public static boolean isNavigationBarShowing() {
        // Also needs a non-zero height, so a device that reports a bar but defines no height
        // counts as not showing one.
        return hasNavigationBar() && getNavigationBarHeight() > 0;
    }

    // Immersive full screen and a translucent status bar came with API 19.
    public static boolean isImmersiveMode() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isImmersiveSupported() {
        // Alias of isImmersiveMode, true from API 19.
        return isImmersiveMode();
    }

    public static boolean isStatusBarTranslucent() {
        return isImmersiveMode();
    }

    public static boolean isSystemUiFixed() {
        // The inverse aliases below are all true exactly below API 19.
        return !isImmersiveMode();
    }

    public static boolean isImmersiveDisabled() {
        return !isImmersiveMode();
    }

    public static boolean isFullScreenUnsupported() {
        return !isImmersiveMode();
    }

    // Runtime permissions came with API 23; until they are granted the device id is not read.
    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isPermissionRequired() {
        // Alias of needsRuntimePermission, true from API 23.
        return needsRuntimePermission();
    }

    public static boolean supportsRuntimePermission() {
        return needsRuntimePermission();
    }

    public static boolean isPermissionCheckNeeded() {
        return needsRuntimePermission();
    }

    public static boolean isUuidDisabled() {
        return needsRuntimePermission();
    }
}
