package com.jaltelio.QDReader.comic.util;

import android.app.Activity;

import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.host.HostSettingProvider;

public class ComicLoginChecker {

    /**
     * True when the user is logged in; otherwise opens the login and returns false.
     */
    public static boolean check(Activity activity) {
        HostSettingProvider settings = ComicManager.getInstance().getAppContext().getHost().getSettingProvider();
        if (settings.isLoggedIn(activity)) {
            return true;
        }
        settings.login(activity);
        return false;
    }
}
