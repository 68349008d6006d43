/*
 * Publishes launcher shortcuts through ShortcutManager on API 25 and above. addMainShortcuts adds
 * a check-in page shortcut and a search shortcut, and addOpenBookShortcut adds a resume-reading
 * shortcut for one book. Each shortcut launches a two-intent stack whose first entry is
 * MainGroupActivity, so backing out of the target screen lands on the main screen. Both methods
 * catch and log any exception instead of letting it reach the caller.
 */
package com.jaltelio.QDReader.bll.splash;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.QDBrowserActivity;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;
import com.jaltelio.QDReader.ui.activity.QDSearchActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The SDK check inside each method is what keeps ShortcutManager calls off older devices; this
 * annotation only tells lint that the class targets API 25.
 */
@TargetApi(value = 25)
public class AppShortcuts {
    public static void addMainShortcuts(Application application) {
        try {
            if (Build.VERSION.SDK_INT >= 25) {
                ShortcutManager manager = application.getSystemService(ShortcutManager.class);

                // Bottom of the back stack, shared by both shortcuts built below.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.EMPTY,
                        application, MainGroupActivity.class);

                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.EMPTY,
                        application, QDBrowserActivity.class);

                // Extras for the browser screen: the check-in page URL, three display flags set to
                // false, a check-in flag, and the ShortCuts tag naming the shortcut that opened
                // it.
                intent2.putExtra("Url", Urls.getUserCheckInUrl());
                intent2.putExtra("isShowBottom", false);
                intent2.putExtra("isShowShare", false);
                intent2.putExtra("isShowRefresh", false);
                intent2.putExtra("isCheckIn", true);
                intent2.putExtra("ShortCuts", "UserCheck");

                // The id "UserCheck" is fixed, so a later call updates this shortcut rather than
                // adding a second one. In setIntents the last intent is the screen that opens and
                // the earlier ones form the back stack beneath it.
                ShortcutInfo shortcutInfo_UserCheck = new ShortcutInfo.Builder(application, "UserCheck")
                        .setShortLabel(application.getString(R.string.qiandao_txt))
                        .setLongLabel(application.getString(R.string.qiandao_txt))
                        .setIcon(Icon.createWithResource(application, R.drawable.shortcuts_signin))
                        .setIntents(new Intent[]{
                                intent, intent2
                        }).build();

                Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.EMPTY,
                        application, QDSearchActivity.class);

                // The ShortCuts extra is the only thing that tells the search screen it was opened
                // from a shortcut.
                intent3.putExtra("ShortCuts", "Filter");

                ShortcutInfo shortcutInfo_Filter = new ShortcutInfo.Builder(application, "Filter")
                        .setShortLabel(application.getString(R.string.search))
                        .setLongLabel(application.getString(R.string.search))
                        .setIcon(Icon.createWithResource(application, R.drawable.shortcuts_search))
                        .setIntents(new Intent[]{
                                intent, intent3
                        }).build();
                // Both shortcuts are added in one call, so a failure aborts both and is only
                // logged.
                ArrayList<ShortcutInfo> list = new ArrayList<>();
                list.add(shortcutInfo_UserCheck);
                list.add(shortcutInfo_Filter);
                manager.addDynamicShortcuts(list);
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    public static void addOpenBookShortcut(Application application, long bookId) {
        try {
            if (Build.VERSION.SDK_INT >= 25) {
                ShortcutManager manager = application.getSystemService(ShortcutManager.class);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.EMPTY,
                        application, MainGroupActivity.class);

                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.EMPTY,
                        application, QDReaderActivity.class);

                // The book id is the only input that varies; because the shortcut id "OpenBook" is
                // fixed, each call repoints the single resume shortcut at the latest book instead
                // of adding one per book.
                intent2.putExtra("QDBookId", bookId);
                intent2.putExtra("ShortCuts", "OpenBook");

                ShortcutInfo shortcutInfo_OpenBook = new ShortcutInfo.Builder(application, "OpenBook")
                        .setShortLabel(application.getString(R.string.jixu_shangci_yuedu))
                        .setLongLabel(application.getString(R.string.jixu_shangci_yuedu))
                        .setIcon(Icon.createWithResource(application, R.drawable.shortcuts_read))
                        .setIntents(new Intent[]{
                                intent, intent2
                        }).build();
                manager.addDynamicShortcuts(Collections.singletonList(shortcutInfo_OpenBook));
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }

    }
}
