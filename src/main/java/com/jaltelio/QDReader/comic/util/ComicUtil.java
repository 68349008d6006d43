/*
 * Static helpers for the comic reader: per-user auto-buy flags and reader mode choices, all kept
 * in one private SharedPreferences file named by ComicConfig, plus screen measurements. Every read
 * and write opens that file through prefs(). Writes use apply(), which updates the in-memory
 * values at once and saves to disk later.
 */
package com.jaltelio.QDReader.comic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.jaltelio.QDReader.comic.config.ComicConfig;
import com.jaltelio.QDReader.framework.core.AppContext;

public class ComicUtil {

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(ComicConfig.getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     * Auto-buy of paid sections, per user and comic; a null comic id is the user's switch for all
     * comics, which a comic without its own choice follows.
     */
    public static class ComicAutoBuy {

        private static String key(String comicId, String uin) {
            // For example, uin u1 and comic c9 give auto_buy_u1_c9, and a null comic gives
            // auto_buy_u1_all.
            return "auto_buy_" + uin + "_" + (comicId == null ? "all" : comicId);
        }

        public static boolean isAutoBuy(String comicId, String uin) {
            SharedPreferences sp = prefs();
            String key = key(comicId, uin);
            // A comic's own key counts only when it has been stored; otherwise the all-comics
            // switch decides, and with neither key stored the answer is false.
            if (comicId != null && !sp.contains(key)) {
                key = key(null, uin);
            }
            return sp.getBoolean(key, false);
        }

        public static void setAutoBuy(boolean autoBuy, String comicId, String uin) {
            prefs().edit().putBoolean(key(comicId, uin), autoBuy).apply();
        }
    }

    /**
     * Which reader opens (scroll type: 1 portrait, 2 landscape) and how pages turn in it (page
     * reading type: 0 scroll, 1 page, 2 reversed page).
     */
    public static class ScrollTypeSetter {

        public static void setScrollType(int scrollType) {
            prefs().edit().putInt("scroll_type", scrollType).apply();
        }

        public static int getScrollType() {
            // With nothing stored, the portrait reader (1) opens.
            return prefs().getInt("scroll_type", 1);
        }

        public static void set(int pageReadingType) {
            prefs().edit().putInt("page_reading_type", pageReadingType).apply();
        }

        public static int getPageReadingType() {
            // With nothing stored, pages scroll (0).
            return prefs().getInt("page_reading_type", 0);
        }
    }

    public static class Screen {

        public static int dpToPx(Context context, float dp) {
            // Adding 0.5 before the int cast rounds positive results to the nearest pixel; for
            // example, 3dp at density 1.5 gives 4.5+0.5, which is 5.
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        /**
         * {width, height} in pixels.
         */
        public static int[] getScreenSize(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new int[]{metrics.widthPixels, metrics.heightPixels};
        }
    }
}
