/*
 * Reports one-time AppsFlyer events for the first book read, the first login and the first book
 * added to the shelf. Each method checks its own preference flag, logs a tag, sends the event with
 * an empty value map, and then sets the flag so that later calls send nothing. The first-read
 * method also stores the current time in milliseconds.
 */
package com.jaltelio.QDReader.component.tracking;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;

import java.util.HashMap;

public class AppsFlyerEvents {

    public static void trackFirstReadBook() {
        if (!PreferenceUtil.getBoolean(AppContext.getContext(), "appsflyer_first_read_book", false)) {
            Log.e("yw.qd", "read: ");
            // The map is empty, so the event carries no attributes.
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().trackEvent(AppContext.getContext(), "first_read_book", eventValue);

            // The flag is written only after trackEvent returns, so if that call throws, the flag
            // stays unset and the next call tries again.
            PreferenceUtil.putBoolean(AppContext.getContext(), "appsflyer_first_read_book", true);
            PreferenceUtil.saveLong(AppContext.getContext(), "appsflyer_first_read_book_time", System.currentTimeMillis());
        }
    }

    public static void trackFirstLogin() {
        if (!PreferenceUtil.getBoolean(AppContext.getContext(), "appsflyer_first_login", false)) {
            Log.e("yw.qd", "login: ");
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().trackEvent(AppContext.getContext(), "first_login", eventValue);

            PreferenceUtil.putBoolean(AppContext.getContext(), "appsflyer_first_login", true);
        }
    }

    public static void trackFirstAddShelf() {
        if (!PreferenceUtil.getBoolean(AppContext.getContext(), "appsflyer_first_add_shelf", false)) {
            Log.e("yw.qd", "AddBook: ");
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().trackEvent(AppContext.getContext(), "first_add_shelf", eventValue);

            PreferenceUtil.putBoolean(AppContext.getContext(), "appsflyer_first_add_shelf", true);
        }
    }
}
