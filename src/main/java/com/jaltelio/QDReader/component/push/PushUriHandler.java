/*
 * Dispatches links with the qdreaderhant scheme by host to small handlers that each return an int
 * action code, with -1 meaning nothing further to do. handleUri is the public entry point: it
 * checks the scheme, reports scan-code links, picks a handler, and turns any exception into a log
 * entry and -1. Some handlers act at once (adding a book, writing an A/B setting, refreshing cloud
 * config), while the rest only map path and query to a code for the caller.
 */
package com.jaltelio.QDReader.component.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.jaltelio.QDReader.component.api.GeneralApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;

@SuppressLint("NewApi")
public class PushUriHandler {
    private static int handleAddBookshelf(Context context, Uri uri) throws Exception {
        addBookToShelf(context, Long.parseLong(uri.getPathSegments().get(0)), uri.getQueryParameter("BookName"), uri.getQueryParameter("Author"), uri.getQueryParameter("siteType"));
        return -1;
    }

    private static int handleCommend(Context context, Uri uri) {
        // Only the exact lowercase string "true" gives 3, and any other value or an absent
        // parameter gives 4.
        if ("true".equals(uri.getQueryParameter("needUpload"))) {
            return 3;
        }
        return 4;
    }

    private static int handleHttp(Context context, Uri uri) {
        // get(0) throws on an empty path, which handleUri catches and turns into -1.
        String pathtype = uri.getPathSegments().get(0);
        if ("Get".equals(pathtype)) {
            // Get gives 5, or 7 with now=true. Post gives 6, or 8 with now=true. Any other first
            // segment gives -1.
            if ("true".equals(uri.getQueryParameter("now"))) {
                return 7;
            }
            return 5;
        } else if ("Post".equals(pathtype)) {
            if ("true".equals(uri.getQueryParameter("now"))) {
                return 8;
            }
            return 6;
        } else {
            return -1;
        }
    }

    private static int handleUpdateApk(Context context, Uri uri) {
        // Only a path of exactly two segments, such as /a/b, yields 1.
        if (uri.getPathSegments().size() == 2) {
            return 1;
        }
        return -1;
    }

    private static int handleUpdateBook(Context context, Uri uri) {
        if (uri.getPathSegments().size() != 2) {
            return -1;
        }
        return 2;
    }

    private static int handleUpdateSetting(Context context, Uri uri) throws Exception {
        // A link sets only the A/B test groups that AbTestSetting reads; the app's other settings are its own.
        String key = uri.getQueryParameter("S.Key");
        if (key != null && key.startsWith("SettingAbTest")) {
            // S.Value is passed as it is, so it is null when the parameter is absent.
            QDConfig.getInstance().SetSetting(key, uri.getQueryParameter("S.Value"));
        }
        return -1;
    }

    private static int updateConfig(Context context, Uri uri) {
        CloudConfig.getInstance().update(context, null);
        return -1;
    }

    public static int handleUri(Context context, Uri uri) {
        int result = -1;
        // The scheme is matched case-insensitively but the host is matched case-sensitively. A
        // null uri or any other scheme returns -1 without logging.
        if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("qdreaderhant")) {
            String type = uri.getHost();
            try {
                // Logging runs before dispatch, so scan-code links are submitted even when the
                // host matches no handler.
                logScanCode(context, uri);
                if ("UpdateSetting".equals(type)) {
                    result = handleUpdateSetting(context, uri);
                } else if ("UpdateQDApk".equals(type)) {
                    result = handleUpdateApk(context, uri);
                } else if ("UpdateBook".equals(type)) {
                    result = handleUpdateBook(context, uri);
                } else if ("AddBookshelf".equals(type)) {
                    result = handleAddBookshelf(context, uri);
                } else if ("Commend".equals(type)) {
                    result = handleCommend(context, uri);
                } else if ("Http".equals(type)) {
                    result = handleHttp(context, uri);
                } else if ("UpdateConfig".equals(type)) {
                    result = updateConfig(context, uri);
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        return result;
    }

    public static void logScanCode(Context context, Uri uri) {
        if ("scancode".equals(uri.getQueryParameter("Source"))) {
            GeneralApi.submitAuthor(context, "" + uri.toString());
        }
    }

    public static boolean addBookToShelf(Context context, long qdbookId, String bookName, String author, String type) {
        BookItem item = new BookItem();
        item.QDBookId = qdbookId;
        item.BookName = bookName;
        item.Author = author;
        item.Type = type;
        // Only comic or audio, in any case, are kept as given. A null or any other type becomes
        // "qd".
        if (type == null || !(type.equalsIgnoreCase("comic") || type.equalsIgnoreCase("audio"))) {
            item.Type = "qd";
        }
        return BookShelfManager.getInstance().addBook(item, false);
    }
}
