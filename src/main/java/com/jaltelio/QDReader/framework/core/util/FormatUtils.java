/*
 * Stateless text helpers: digit and blank checks, date and relative-time formatting, thousands
 * grouping, null-tolerant comparison, padding, substring counting and percentages. The
 * relative-time and source-name methods fetch localized words through AppContext.getInstance().
 * The rest depend only on their arguments and the system clock.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.ResourceIds;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {
    /**
     * Null or empty gives false; otherwise it scans from the last character and stops at the first
     * non-digit. Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isAllDigits(String s) {
        boolean result = false;
        int i = 0;
        if (!TextUtils.isEmpty(s)) {
            i = s.length() - 1;
            while (i >= 0) {
                if (!Character.isDigit(s.charAt(i))) {
                    return result;
                }
                i--;
            }
            result = true;
        }
        return result;
    }

    public static boolean isBlank(String s) {
        // The literal text null, in any letter case, also counts as blank.
        return s == null || s.trim().length() == 0 || s.equalsIgnoreCase("null");
    }

    public static String formatDateWithPattern(long ts, String pattern) {
        // A new SimpleDateFormat is built on each call with the default locale and time zone; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date(ts));
    }

    public static String formatYmd(long ts) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ts));
    }

    public static String formatTimeAgo(long ts) {
        // Age in milliseconds; a future ts gives a negative value and lands in the first branch.
        long now = System.currentTimeMillis() - ts;
        if (now < 60000) {
            return AppContext.getInstance().getString(ResourceIds.StringIds.yifenzhongyinei);
        }
        if (now < 3600000) {
            return (now / 60000) + AppContext.getInstance().getString(ResourceIds.StringIds.fenzhongyiqian);
        }
        if (now < 86400000) {
            return (now / 3600000) + AppContext.getInstance().getString(ResourceIds.StringIds.xiaoshiqian);
        }
        if (now < 2592000000L) {
            return (now / 86400000) + AppContext.getInstance().getString(ResourceIds.StringIds.tianqian);
        }
        // Between 30 and 360 days the age is rounded down to whole 30-day months and shown in
        // days, e.g. 45 days → 1 × 30 → 30 days ago. Past 360 days the result is empty.
        if (now < 31104000000L) {
            return ((now / 2592000000L) * 30) + AppContext.getInstance().getString(ResourceIds.StringIds.tianqian);
        }
        return "";
    }

    public static String formatTimeRemaining(long timeEnd) {
        long milliSecondsRemaining = timeEnd - System.currentTimeMillis();
        // Days round up by adding one, so 36 hours left gives 1 + 1 = 2 days.
        if (milliSecondsRemaining > 86400000) {
            return ((milliSecondsRemaining / 86400000) + 1) + AppContext.getInstance().getString(ResourceIds.StringIds.tianhou);
        }
        if (milliSecondsRemaining > 3600000) {
            return (milliSecondsRemaining / 3600000) + AppContext.getInstance().getString(ResourceIds.StringIds.xiaoshihou);
        }
        if (milliSecondsRemaining > 60000) {
            return (milliSecondsRemaining / 60000) + AppContext.getInstance().getString(ResourceIds.StringIds.fenzhonghou);
        }
        // A minute or less left, or a time already past, gives the expired text.
        return AppContext.getInstance().getString(ResourceIds.StringIds.yiguoqi);
    }

    public static String formatDateYmd(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatThousands(String num) {
        // Groups from the right by reversing, cutting into threes and reversing back: "1234567" →
        // "7654321" → "765,432,1" → "1,234,567".
        String numStr = new StringBuilder(num).reverse().toString();
        String tmpStr = "";
        for (int i = 0; i < numStr.length(); ++i) {
            if (i * 3 + 3 > numStr.length()) {
                tmpStr += numStr.substring(i * 3, numStr.length());
                break;
            }
            tmpStr += numStr.substring(i * 3, i * 3 + 3) + ",";
        }
        // A length that is a multiple of three leaves a trailing comma, e.g. "123456" →
        // "654,321,", which is removed here before reversing.
        if (tmpStr.endsWith(",")) {
            tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
        }
        return new StringBuilder(tmpStr).reverse().toString();
    }

    public static String formatRelativeDate(long sourceTime) {
        // Elapsed whole seconds; a negative value (a future time) skips every relative bucket and
        // falls through to the date pattern.
        int val = (int) ((System.currentTimeMillis() - sourceTime) / 1000);
        // The buckets are under a minute, minutes, hours, and days below 30; at 30 days or more
        // the date is printed with the localized pattern resource.
        return val < 60 && val >= 0 ? AppContext.getInstance().getString(ResourceIds.StringIds.yifenzhongyinei) : (val < 3600 && val >= 0 ? val / 60 + AppContext.getInstance().getString(ResourceIds.StringIds.fenzhongyiqian) : (val < 24 * 3600 && val >= 0 ? val / 3600 + AppContext.getInstance().getString(ResourceIds.StringIds.xiaoshiqian) : (val < 30 * 24 * 3600 && val >= 0 ? val / (3600 * 24) + AppContext.getInstance().getString(ResourceIds.StringIds.tianqian) : DateFormat.format(AppContext.getInstance().getString(ResourceIds.StringIds.nianyueriformat), sourceTime).toString())));
    }

    public static String nullToEmpty(final String str) {
        return str == null ? "" : str;
    }

    public static boolean equalsNullable(final String a, final String b) {
        // Two nulls are equal and one null is not; otherwise the comparison ignores case.
        return !(a == null && b != null) && !(a != null && b == null) && ((a == null && b == null) || a.equalsIgnoreCase(b));
    }

    public static String padRight(String s, int length, char padChar) {
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        // A string already at or past length comes back unchanged, since right is then zero or
        // negative.
        int right = length - s.length();
        for (int i = 0; i < right; i++) {
            sb.append(padChar);
        }
        return sb.toString();
    }

    public static int countOccurrences(String str, String target) {
        int count = 0;
        if (str == null || str.length() == 0) {
            return count;
        }

        int fromIndex = 0;
        // Each match cuts the string just after it, so matches never overlap: "aaaa" with "aa"
        // counts 2.
        while (fromIndex != -1 && str != null && str.length() != 0) {
            fromIndex = str.indexOf(target);
            if (fromIndex == -1) {
                return count;
            }
            str = str.substring(fromIndex + target.length());
            count++;
        }
        return count;
    }

    public static String getSourceName(int channelTypeId){
        String channelTypeName = null;
        // Only ids 1 and 2 are mapped; any other id returns null.
        switch (channelTypeId){
            case 1:
                channelTypeName = AppContext.getInstance().getString(ResourceIds.StringIds.from_android);
                break;
            case 2:
                channelTypeName = AppContext.getInstance().getString(ResourceIds.StringIds.from_ios);
                break;
        }
        return channelTypeName;
    }

    public static String formatPercent(float value) {
        // Scales to a percentage with two decimals, e.g. 0.1234f gives "12.34%".
        return new DecimalFormat("0.00").format(value * 100) + "%";
    }
}
