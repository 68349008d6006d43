/*
 * Decides between simplified and traditional Chinese: a stored boolean wins, otherwise the cached
 * system locale is tested. Every getter derives from isSimplifiedChinese, so anything not
 * simplified, a non-Chinese system included, is treated as traditional. applyLocale changes the
 * given context's resources in place, while createLocalizedContext returns a new context and
 * leaves the given one alone.
 */
package com.jaltelio.QDReader.core.text;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The app's display language: simplified or traditional Chinese. The user's choice is kept in the
 * preference "is_app_language_chinese_simple"; without one the system locale decides.
 */
public class LocaleUtil {
    /**
     * Taken when the class loads; cacheLocale replaces it with the first locale of a new list, and
     * a null or empty list keeps the old one.
     */
    private static Locale systemLocale = Locale.getDefault();

    public static void cacheLocale(LocaleList locales) {
        if (locales != null && !locales.isEmpty()) {
            systemLocale = locales.get(0);
        }
    }

    private static boolean systemIsSimplified() {
        // zh-CN and zh-Hans-SG count as simplified; zh-TW, zh-HK and en-US do not.
        return "zh".equals(systemLocale.getLanguage())
                && ("CN".equals(systemLocale.getCountry()) || "Hans".equals(systemLocale.getScript()));
    }

    public static boolean isSimplifiedChinese(Context context) {
        return PreferenceUtil.getBoolean(context, "is_app_language_chinese_simple", systemIsSimplified());
    }

    public static boolean isTraditionalChinese(Context context) {
        return !isSimplifiedChinese(context);
    }

    public static boolean isAlternateLocale(Context context) {
        return isSimplifiedChinese(context);
    }

    public static Locale getLocale(Context context) {
        return isSimplifiedChinese(context) ? Locale.SIMPLIFIED_CHINESE : Locale.TRADITIONAL_CHINESE;
    }

    public static String getLanguage(Context context) {
        return isSimplifiedChinese(context) ? "zh-CN" : "zh-TW";
    }

    public static String getLanguageCode(Context context) {
        return getLanguage(context);
    }

    /**
     * Sets the app's language on the resources of the context.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(getLocale(context));
        // updateConfiguration writes the new locale into the shared resources, so strings loaded
        // from them afterwards use it.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void initLocale(Context context) {
        applyLocale(context);
    }

    public static Context createLocalizedContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getLocale(context));
        return context.createConfigurationContext(config);
    }

    public static Context wrapBaseContext(Context context) {
        return createLocalizedContext(context);
    }
}
