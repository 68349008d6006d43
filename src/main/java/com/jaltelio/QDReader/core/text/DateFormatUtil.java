/*
 * Static helpers that turn timestamps, durations and counts into display strings, clean or shorten
 * text, and color parts of a TextView. Most localized units come from AppResources string ids
 * resolved through AppContext.getApplication(), while formatDurationSeconds and formatWanCount use
 * the Context they are given. formatRelativeDate relies on isSameDay to decide between today, the
 * day before and two days before. Each date formatter builds a new SimpleDateFormat per call in
 * the default locale and time zone, so no formatter instance is shared between calls.
 */
package com.jaltelio.QDReader.core.text;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jaltelio.QDReader.core.AppResources;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间格式化
 * 
 */
public class DateFormatUtil {

    /**
     * 判断是否json格式的数据
     * 
     * @param data
     */
    public static boolean isJson(String data) {
        // Parses data as a JSON object and reports whether that succeeded; a JSON array or any
        // other non-object text throws JSONException and yields false.
        boolean isSucess = false;
        try {
            new JSONObject(data);
            isSucess = true;
        } catch (JSONException e) {
        }
        return isSucess;
    }

    /**
     * The "..." suffix is added only when characters were actually removed and showSubfix is set;
     * e.g. ("abcdef", 3, true) gives "abc...", while text of length size or less is returned as
     * is.
     */
    public static String truncate(String data, int size, boolean showSubfix) {
        return data.length() > size ? data.substring(0, size) + (showSubfix ? "..." : "") : data;
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /**
     * Buckets the age of millis against now into minutes, hours, days, then whole 30-day blocks
     * shown as days; e.g. 90 minutes (5,400,000 ms) gives 1 plus xiaoshiqian, and 45 days gives 30
     * plus tianqian. Ages of 360 days or more return an empty string, and a future millis gives a
     * negative age that lands in the first branch.
     */
    public static String formatTimeAgo(long millis) {
        long now = System.currentTimeMillis();
        long dala = now - millis;
        // 一分钟内
        if (dala < 60 * 1000) {
            return AppContext.getApplication().getString(AppResources.StringResources.ganggang);
        } else if (dala < 60 * 60 * 1000) {
            return (dala / (60 * 1000)) + AppContext.getApplication().getString(AppResources.StringResources.fenzhongyiqian);
        } else if (dala < 60 * 60 * 1000 * 24) {
            return (dala / (60 * 60 * 1000)) + AppContext.getApplication().getString(AppResources.StringResources.xiaoshiqian);
        } else if (dala < 30 * 60 * 60 * 1000 * 24L) {
            return (dala / (60 * 60 * 1000 * 24L)) + AppContext.getApplication().getString(AppResources.StringResources.tianqian);
        } else if (dala < 12 * 30 * 60 * 60 * 1000 * 24L) {
            return ((dala / (30 * 60 * 60 * 1000 * 24L)) * 30) + AppContext.getApplication().getString(AppResources.StringResources.tianqian);
        } else {
            return "";
        }
    }

    /**
     * Only counts strictly above 10000 become whole wan units with the remainder dropped (25000
     * gives 2 plus wanzi); 10000 itself stays 10000 plus zi.
     */
    public static String formatCount(int name) {
        if (name > 10000) {
            return (name / 10000) + AppContext.getApplication().getString(AppResources.StringResources.wanzi);
        } else {
            return name + AppContext.getApplication().getString(AppResources.StringResources.zi);
        }
    }

    /**
     * Only counts above 100000 are shortened to whole ten-thousands plus wan and a trailing "+",
     * e.g. 123456 gives 12, wan, "+"; smaller values are printed in full.
     */
    public static String formatLargeCount(long name) {
        if (name > 100000) {
            return (name / 10000) + AppContext.getApplication().getString(AppResources.StringResources.wan) + "+";
        } else {
            return name + "";
        }
    }

    /**
     * replaceAll treats each entry as a regex; "&nbsp;" holds no metacharacters, so it matches
     * literally.
     */
    public static String replaceNbsp(String summary) {
        String[] nbsp = new String[] { "&nbsp;" };
        for (String string : nbsp) {
            summary = summary.replaceAll(string, " ");
        }
        return summary;
    }

    /**
     * 忽略换行可能是字符.
     */
    public static String stripLineBreaks(String contents) {
        String[] removes = new String[] { "\r", "<br>", "　", "</br>", "\r<br>" };
        return removeEach(contents, removes);
    }

    /**
     * 清除若干字符
     */
    private static String removeEach(String contents, String[] removes) {
        // Entries are applied one after another with replaceAll, so each is a regular expression
        // and later entries only see text already stripped by earlier ones.
        for (String string : removes) {
            contents = contents.replaceAll(string, "");
        }
        return contents;
    }

    /**
     * Compares calendar days rather than elapsed hours: a time earlier today shows only HH:mm, one
     * on the calendar day of now minus 24 hours gets the zuotian prefix, one on now minus 48 hours
     * gets qiantian, and anything else gets the full date.
     */
    public static String formatRelativeDate(long millis) {
        Date date = new Date(millis);
        long now = System.currentTimeMillis();
        long yesterday = now - 24 * 60 * 60 * 1000;
        long day = now - 2 * 24 * 60 * 60 * 1000;
        if (isSameDay(millis, now)) {
            return new SimpleDateFormat("HH:mm").format(date);
        } else if (isSameDay(millis, yesterday)) {
            return AppContext.getApplication().getString(AppResources.StringResources.zuotian) + " " + new SimpleDateFormat("HH:mm").format(date);
        } else if (isSameDay(millis, day)) {
            return AppContext.getApplication().getString(AppResources.StringResources.qiantian) + " " + new SimpleDateFormat("HH:mm").format(date);
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        }

    }

    /**
     * Fixed 80-character cut with no ellipsis, unlike truncate.
     */
    public static String truncateSummary(String summary) {
        return summary.length() > 80 ? summary.substring(0, 80) : summary;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatDateTimeSeconds(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String formatDateTimeMinutes(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * 
     * @param millis
     * @return MM.dd
     */
    public static String formatMonthDay(long millis) {
        return new SimpleDateFormat("MM.dd").format(new Date(millis));
    }

    /**
     * 根据秒数格式化时长: 不足1分钟显示秒, 不足1小时显示分钟, 否则显示小时
     * 
     * @param seconds
     */
    public static String formatDurationSeconds(Context context, int seconds) {
        // Emits a single unit chosen by range, with the value truncated: 125 seconds gives 2 plus
        // fenzhong, 7300 gives 2 plus xiaoshi.
        StringBuffer string = new StringBuffer();
        if (seconds < 60) {// 如果小于1分钟
            // Zero is displayed as 1 second.
            if (seconds == 0) {
                string.append(String.valueOf(1) + context.getString(AppResources.StringResources.miao));
            } else {
                string.append(String.valueOf(seconds) + context.getString(AppResources.StringResources.miao));
            }
        } else if (seconds >= 60 && seconds < 3600) {// 大于等于1分钟,或小于1小时
            // seconds / 60 is already integer division, so Math.floor leaves the value unchanged.
            int minute = (int) Math.floor(seconds / 60);// 取整
            string.append(String.valueOf(minute) + context.getString(AppResources.StringResources.fenzhong));
        } else if (seconds >= 3600) {// 大于等于1小时
            int hour = (int) Math.floor(seconds / 3600);// 取整
            string.append(String.valueOf(hour) + context.getString(AppResources.StringResources.xiaoshi));
        }
        return string.toString();
    }

    /**
     * 格式化时间 如 11:32:24
     * 
     * @param diff
     */
    public static String formatClock(long diff) {
        // Strictly more than one day collapses to a whole-day count plus tian; e.g. 2.5 days gives
        // 2 plus tian.
        if (diff > 24 * 60 * 60 * 1000) {
            return String.format("%1$d%2$s", diff / (24 * 60 * 60 * 1000), AppContext.getApplication().getString(AppResources.StringResources.tian));
        } else {
            long[] buffer = new long[3];
            // Zero or negative diff skips formatting and falls through to the empty string.
            if (diff > 0) {
                long hourMill = 60 * 60 * 1000;
                // Hours are taken modulo a day; e.g. 3,725,000 ms gives hour 1, minute 2, second
                // 5, printed as 01:02:05.
                buffer[0] = (diff % (24 * hourMill) / hourMill); // hour
                buffer[1] = (diff % hourMill / (60 * 1000)); // minute
                buffer[2] = (diff % (60 * 1000) / 1000); // second
                StringBuilder result = new StringBuilder();
                for (int i = 0, size = buffer.length; i < size; i++) {
                    long b = buffer[i];
                    // Single-digit fields get a leading zero so every part is two characters wide.
                    if (b > -1 && b < 10) {
                        result.append("0").append(b);
                    } else {
                        result.append(b);
                    }
                    if (i != buffer.length - 1) {
                        result.append(":");
                    }
                }
                return result.toString();
            }
        }
        return "";
    }

    /**
     * 校验字符串是否为数字
     * 
     * @param string
     */
    public static boolean isAllDigits(String string) {
        // Null or empty input is rejected before the loop, which scans from the last character;
        // Character.isDigit also accepts non-ASCII Unicode digits, while a sign or decimal point
        // makes the result false.
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        int size = string.length();
        for (int i = size; --i >= 0;) {
            if (!Character.isDigit(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取万汉字符串表示
     * 
     * @param context
     * @param count
     */
    public static String formatWanCount(Context context, long count) {
        // Unlike formatCount, exactly 10000 already counts as one wan; the remainder is dropped,
        // so 19999 gives 1 plus wan.
        long wanCount = count / 10000;
        if (wanCount >= 1) {
            return String.valueOf(wanCount) + context.getString(AppResources.StringResources.wan);
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * 使用指定的颜色在文本组件后追加字符
     * 
     * @param append_text
     * @param color
     * @param onView
     */
    public static void appendColored(String append_text, int color, TextView onView) {
        // Does nothing for empty text or a null view; the span covers the whole appended text and,
        // being exclusive at both ends, does not extend to characters appended later.
        if (!TextUtils.isEmpty(append_text) && onView != null) {
            SpannableString text = new SpannableString(append_text);
            text.setSpan(new ForegroundColorSpan(color), 0, append_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            onView.append(text);
        }
    }

    /**
     * 高亮关键字
     * 
     * @param content
     * @param keyword
     * @param onView
     */
    public static void highlightText(String content, String keyword, TextView onView) {
        // Returns without touching onView when keyword is empty or does not occur in content.
        if (!content.contains(keyword) || content.length() == 0 || keyword.length() == 0 || content.length() < keyword.length()) {
            return;
        }
        SpannableString text = new SpannableString(content);
        int index = -1;
        // Only the first occurrence receives the fixed color; later matches keep the view's
        // default text color.
        if ((index = content.indexOf(keyword, 0)) > -1) {
            int color = 0xffED424B;// ED424B
            text.setSpan(new ForegroundColorSpan(color), index, keyword.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        onView.setText(text);
    }

    /**
     * Android Time resolves both instants in the default time zone; the first instant's year,
     * month and day are saved before t is reused for the second.
     */
    public static boolean isSameDay(long strdate, long date1) {
		Time t = new Time();
		t.set(strdate);

		int year = t.year;
		int month = t.month;
		int monthDay = t.monthDay;

		t.set(date1);

		return year == t.year && month == t.month && monthDay == t.monthDay;
	}

	/**
	 * Same approach as isSameDay but compares only the year.
	 */
	public static boolean isSameYear(long strdate, long date1) {
		Time t = new Time();
		t.set(strdate);

		int year = t.year;

		t.set(date1);

		return year == t.year;
	}

    /**
     * Types 0, 1 and 3 map to fixed keys; 2 and every other value fall through to "comic".
     */
    public static String categoryName(int type) {
        String res;
        switch (type) {
            case 0:
                res = "boy";
                break;
            case 1:
                res = "girl";
                break;
            case 3:
                res = "chuban";
                break;
            default:
                res = "comic";
                break;
        }

        return res;
    }

    public static String removeWhitespace(String str) {
        // \\s* matches runs of whitespace, empty runs included, so every space, tab and line break
        // is removed.
        return str.replaceAll("\\s*", ""); 
    }

    /**
     * Null or empty input gives an empty string; otherwise at most max characters are kept,
     * without an ellipsis.
     */
    public static String truncateString(String str, int max) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.length() > max) {
            return str.substring(0, max);
        }
        return str;
    }

    /**
     * Thresholds are strict and fractions are dropped: 250,000,000 gives 2 plus yi, 50,000 gives 5
     * plus wan, and exactly 10000 or 100000000 stays in the lower tier.
     */
    public static String formatBigCount(long count) {
        if (count > 100000000) {
            String yi = AppContext.getApplication().getString(AppResources.StringResources.yi);
            return (count / 100000000) + yi;
        } else  if (count > 10000) {
            String wan = AppContext.getApplication().getString(AppResources.StringResources.wan);
            return (count / 10000) + wan;
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * 
     * @param millis
     * @return X天X小时X分
     */
    public static String formatDaysHoursMinutes(long millis) {
        String result;
        long days = 0;
        long hours = 0;
        long mintues = 0;
        // Non-positive input leaves all three parts at zero, so the result reads 0 days 0 hours 0
        // minutes; seconds are discarded.
        if (millis > 0) {
            days = millis / (24 * 60 * 60 * 1000);
            hours = (millis % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
            mintues = (millis % (60 * 60 * 1000) / (60 * 1000));
        }
        result = days + AppContext.getApplication().getString(AppResources.StringResources.tian) + hours + AppContext.getApplication().getString(AppResources.StringResources.xiaoshi) + mintues + AppContext.getApplication().getString(AppResources.StringResources.fen);
        return result;
    }
    
    /**
     * Below one day the output is hours, minutes and seconds; from one day up it switches to days,
     * hours and minutes, e.g. 90,061,000 ms (1 day 1 h 1 min 1 s) prints 1 tian 1 xiaoshi 1 fen.
     */
    public static String formatElapsed(long millis) {
        long days = millis / (24 * 60 * 60 * 1000);
        if (days < 1) {
            long hours = millis / (60 * 60 * 1000);
            long mintues = (millis % (60 * 60 * 1000) / (60 * 1000));
            long seconds = (millis % (60 * 1000) / 1000);
            return hours + AppContext.getApplication().getString(AppResources.StringResources.xiaoshi) + mintues + AppContext.getApplication().getString(AppResources.StringResources.fen) + seconds + AppContext.getApplication().getString(AppResources.StringResources.miao);
        }
        long hours = (millis % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
        long mintues = (millis % (60 * 60 * 1000) / (60 * 1000));
        return days + AppContext.getApplication().getString(AppResources.StringResources.tian) + hours + AppContext.getApplication().getString(AppResources.StringResources.xiaoshi) + mintues + AppContext.getApplication().getString(AppResources.StringResources.fen);
    }

    /**
     * Each tier divides by a BigDecimal power of ten to one decimal place with HALF_UP, then
     * DecimalFormat drops a trailing .0; e.g. 15000 gives 1.5 plus wan, while 123456 gives 12.3,
     * which the "#" pattern in the middle tier prints as 12.
     */
    public static String formatCountDecimal(long name) {
        BigDecimal b1 = new BigDecimal(Long.toString(name));
        if (name > 100000000) {
            DecimalFormat df = new DecimalFormat("#.#");
            BigDecimal b2 = new BigDecimal(Double.toString(1e8));
            return df.format(b1.divide(b2, 1, RoundingMode.HALF_UP)
                    .doubleValue())
                    + AppContext.getApplication().getString(AppResources.StringResources.yi);
        } else if (name > 100000) {
            DecimalFormat df = new DecimalFormat("#");
            BigDecimal b2 = new BigDecimal(Double.toString(1e4));
            return df.format(b1.divide(b2, 1, RoundingMode.HALF_UP)
                    .doubleValue())
                    + AppContext.getApplication().getString(AppResources.StringResources.wan);
        } else if (name > 10000) {
            DecimalFormat df = new DecimalFormat("#.#");
            BigDecimal b2 = new BigDecimal(Double.toString(1e4));
            return df.format(b1.divide(b2, 1, RoundingMode.HALF_UP)
                    .doubleValue())
                    + AppContext.getApplication().getString(AppResources.StringResources.wan);
        } else {
            return name + "";
        }
    }

    /**
     * Same rounding as formatCountDecimal but with "#.#" in every tier, so 123456 keeps one
     * decimal and prints as 12.3 plus wan.
     */
    public static String formatCountShort(long name) {
        BigDecimal b1 = new BigDecimal(Long.toString(name));
        DecimalFormat df = new DecimalFormat("#.#");
        if (name > 100000000) {
            BigDecimal b2 = new BigDecimal(Double.toString(1e8));
            return df.format(b1.divide(b2, 1, RoundingMode.HALF_UP)
                    .doubleValue())
                    + AppContext.getApplication().getString(AppResources.StringResources.yi);
        } else if (name > 10000) {
            BigDecimal b2 = new BigDecimal(Double.toString(1e4));
            return df.format(b1.divide(b2, 1, RoundingMode.HALF_UP)
                    .doubleValue())
                    + AppContext.getApplication().getString(AppResources.StringResources.wan);
        } else {
            return name + "";
        }
    }

    /**
     * 输出如：189,190
     * 
     * @param number
     */
    public static String groupDigits(String number) {
        // Reverses the string, cuts it into chunks of three and reverses back; e.g. "189190"
        // reverses to "091981", becomes "091,981", then "189,190".
        String reverse = new StringBuilder(number).reverse().toString();
        String intValue = "";
        for (int i = 0; i < reverse.length(); i++) {
            // When fewer than three characters remain, the tail, possibly empty, is appended and
            // the loop stops; the trailing comma is trimmed below.
            if ((i * 3 + 3) > reverse.length()) {
                intValue += reverse.substring((i * 3), reverse.length());
                break;
            }
            intValue += reverse.substring((i * 3), i * 3 + 3) + ",";
        }
        if (intValue.endsWith(",")) {
            intValue = intValue.substring(0, intValue.length() - 1);
        }
        return new StringBuilder(intValue).reverse().toString();
    }

    public static String unescapeHtml(String src) {
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        if (src.contains("&")) {
            // Only these five entities are decoded; any other text containing '&' passes through
            // unchanged.
            return src.replace("&#039;", "'")
                    .replace("&quot;", "\"")
                    .replace("&lt;", "<")
                    .replace("&gt;", ">")
                    .replace("&amp;", "&");
        }
        return src;
    }

    /**
     * 将每个字符串用字符'·'连起来
     * 
     */
    public static String joinNonBlank(String... strings) {
        // Blank strings are skipped and a value equal to the last appended one is dropped, so
        // ("a","a","b") gives "a·b" but ("a","b","a") keeps "a·b·a"; the trailing separator is
        // then cut off, and all-blank input yields an empty string.
        String split = "·";
        String lastString = "";
        StringBuilder builder = new StringBuilder();

        for (String aString : strings) {
            if (!FormatUtils.isBlank(aString) && !TextUtils.equals(lastString, aString)) {
                builder.append(aString);
                builder.append(split);
                lastString = aString;
            }
        }
        String at = builder.toString();
        if (!FormatUtils.isBlank(at) && at.endsWith(split)) {
            at = at.substring(0, at.length() - split.length());
        }
        if (FormatUtils.isBlank(at)) {
            at = "";
        }
        return at;
    }

}
