/*
 * Formats counts into short display strings using the wan and yi resource units as values grow,
 * and also provides capped and comma-grouped forms. formatCountWithUnit and getUnitSuffix share
 * the same range boundaries, so formatCountTo can pass a bare number and its unit separately.
 */
package com.jaltelio.QDReader.core.text;

import android.text.TextUtils;

import com.jaltelio.QDReader.core.AppResources;
import com.jaltelio.QDReader.framework.core.AppContext;

import java.text.DecimalFormat;

public class NumberFormatUtil {
    private static DecimalFormat decimalFormat;

    /**
     * Counts of zero or below return fallback, 1 to 9999 print as digits, and larger counts become
     * "9999+".
     */
    public static String formatCountCapped(long count, String fallback) {
        String result = fallback;
        if (count > 0L) {
            if (count <= 9999L) {
                result = String.valueOf(count);
            } else {
                result = "9999+";
            }
        }

        return result;
    }

    public static String formatCount(long count) {
        return formatCountWithUnit(count, true);
    }

    public static String formatCountWithUnit(long count, boolean withUnit) {
        String result;
        if (count <= 9999L) {
            result = String.valueOf(count);
        } else {
            if (count <= 100000L) {
                // Tenths of a wan, rounded half up. 12345 gives 12 with remainder 345, so "1.2";
                // 15500 gives 16, so "1.6"; 20000 gives 20, so "2".
                long rounded = count / 1000L;
                rounded = count % 1000L >= 500L ? rounded + 1L : rounded;
                if (rounded % 10L == 0L) {
                    result = String.format("%1$d%2$s", rounded / 10L, withUnit ? getString(AppResources.StringResources.wan) : "");
                } else {
                    result = String.format("%1$d.%2$d%3$s", rounded / 10L, rounded % 10L, withUnit ? getString(AppResources.StringResources.wan) : "");
                }
            } else if (count <= 99994999L) {
                long tenThousands = count / 10000L;
                String unit = withUnit ? getString(AppResources.StringResources.wan) : "";
                long rounded = count % 10000L >= 5000L ? tenThousands + 1L : tenThousands;
                return String.format("%1$d%2$s", rounded, unit);
            } else if (count <= 100000000L) {
                result = String.format("%1$d%2$s", 1, withUnit ? getString(AppResources.StringResources.yi) : "");
            } else if (count < 1000000000L) {
                // Tenths of a yi, rounded half up: 123456789 gives "1.2", and 999999999 rounds 99
                // up to 100, which prints "10".
                long rounded = count / 10000000L;
                rounded = count % 10000000L >= 5000000L ? rounded + 1L : rounded;
                if (rounded % 10L == 0L) {
                    result = String.format("%1$d%2$s", rounded / 10L, withUnit ? getString(AppResources.StringResources.yi) : "");
                } else {
                    result = String.format("%1$d.%2$d%3$s", rounded / 10L, rounded % 10L, withUnit ? getString(AppResources.StringResources.yi) : "");
                }
            } else {
                // From 1000000000 upward, whole yi are rounded half up, so 1500000000 prints "15".
                return String.format("%1$d%2$s", new Object[]{(count % 100000000L >= 50000000L ? count / 100000000L + 1L : count / 100000000L), withUnit ? getString(AppResources.StringResources.yi) : ""});
            }
        }
        return result;
    }

    private static String getString(int resid) {
        String star = AppContext.getApplication().getString(resid);
        return star;
    }

    public static String getUnitSuffix(long count) {
        // Mirrors the boundaries of formatCountWithUnit and returns an empty unit below 10000.
        return count > 99994999L ? getString(AppResources.StringResources.yi) : (count >= 10000L ? getString(AppResources.StringResources.wan) : "");
    }

    public static void formatCountTo(long count, FormattedNumberCallback callback) {
        String formatted = formatCountWithUnit(count, false);
        String unit = getUnitSuffix(count);
        if (callback != null) {
            if (!TextUtils.isEmpty(formatted)) {
                callback.onFormatted(formatted, unit);
            }
        }
    }

    public static String formatWithComma(long count) {
        if (decimalFormat == null) {
            // Created once and kept; the pattern groups digits by three, so 1234567 prints as
            // "1,234,567" with the default locale's separator.
            decimalFormat = new DecimalFormat(",##0");
        }
        return decimalFormat.format(count);
    }

    public interface FormattedNumberCallback {
        void onFormatted(String number, String unit);
    }
}
