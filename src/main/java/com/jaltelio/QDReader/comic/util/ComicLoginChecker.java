/*
 * Decides whether the user counts as logged in, with two sources. Before any comic app context
 * exists, it asks the app's own user manager. After that, it asks the host's setting provider,
 * which is also asked to start the login when the answer is no.
 */
package com.jaltelio.QDReader.comic.util;

import android.app.Activity;

import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.host.HostSettingProvider;
import com.jaltelio.QDReader.component.user.QDUserManager;

public class ComicLoginChecker {

    /**
     * True when the user is logged in; otherwise opens the login and returns false.
     */
    public static boolean check(Activity activity) {
        if (ComicManager.getInstance().getAppContext() == null) {
            // No comic has been opened (a red packet screen asks): the app's own sign-in answers.
            return QDUserManager.getInstance().isLogin();
        }
        HostSettingProvider settings = ComicManager.getInstance().getAppContext().getHost().getSettingProvider();
        if (settings.isLoggedIn(activity)) {
            return true;
        }
        // The login is only started here; the false return means the caller must not go on now,
        // and must check again later.
        settings.login(activity);
        return false;
    }
}
