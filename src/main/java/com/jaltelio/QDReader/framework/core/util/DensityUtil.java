/*
 * Each conversion reads the density from the application's resources at call time and rounds by
 * adding 0.5 before truncating to int.
 */
package com.jaltelio.QDReader.framework.core.util;

import com.jaltelio.QDReader.framework.core.AppContext;

/**
 * Converts between dp and pixels with the display density of the application.
 */
public class DensityUtil {

    public static float getDensity() {
        return AppContext.getApplication().getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        // At density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int px2dip(float px) {
        // At density 3, 100 px gives 33.33 + 0.5 = 33.83, so 33 dp.
        return (int) (px / getDensity() + 0.5f);
    }

    // Other names the callers use for dp2px.
    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dipToPx(float dp) {
        return dp2px(dp);
    }

    public static int toPixels(float dp) {
        return dp2px(dp);
    }
}
