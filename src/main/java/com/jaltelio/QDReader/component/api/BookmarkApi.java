/*
 * Synchronizes one book's bookmarks with the server on a background pool thread. syncBookmarks
 * first posts each unsynced local bookmark through uploadBookmarks and handleUploadResponse. Only
 * if every upload succeeds does it call deleteBookmarks, which posts the manager's stored values,
 * applies the bookmarks and ids the server returns, and hands Type 1 items to the caller sorted
 * newest first. The caller is held through a WeakReference, and all results and errors are
 * delivered from the pool thread; a completed run ends with onError(0, ""). fetchBookmarks is a
 * separate asynchronous request.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.bll.manager.BookMarkManager;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkApi {

    /**
     * onSyncStart runs on the caller's thread, while onSuccess and onError are invoked on the pool
     * thread; onError with code 0 signals that a full sync finished.
     */
    public interface BookmarkCallback {
        void onSyncStart();
        void onSuccess(ArrayList<QDBookMarkItem> array);
        void onError(int code, String message);
    }

    /**
     * Returns true only when Result is 0 and parsing throws nothing, even if the local update
     * reported as -30004 fails; every other path reports through notifyError and returns false.
     */
    private static boolean deleteBookmarks(WeakReference<BookmarkCallback> callback, BookMarkManager manager, long bookId) {
        ArrayList<QDBookMarkItem> bookmarks = new ArrayList<>();
        ArrayList<Long> deletedIds = new ArrayList<>();

        String bookmarkId = manager.getLastSyncTime();
        String deletedBookmarkList = manager.getBookMarkSummary();

        ContentValues values = new ContentValues();
        values.put("bookid", bookId + "");
        values.put("bookmarkid", bookmarkId);
        values.put("delebmid", deletedBookmarkList);
        values.put("type", "0");

        Logger.e("delebmid = " + deletedBookmarkList);

        QDHttpClient client = new QDHttpClient.Builder().build();
        QDHttpResp resp = client.executePost(Urls.getUpdateBookMarkUrl(), values);
        if (resp.isSuccess()) {
            JSONObject result = resp.toJson();
            if (result != null) {
                try {
                    if (result.getInt("Result") == 0) {
                        JSONArray newBookmarks = result.optJSONArray("NewBookMarkList");
                        String deleBookMarkId = result.optString("DeleBookMarkId", "");

                        // Items whose Type is 1 are collected for the caller, and all others go to
                        // the manager with the ids removed on the server; any exception in this
                        // block, such as a malformed id, ends in the catch below with -30003.
                        int length = newBookmarks.length();
                        ArrayList<QDBookMarkItem> recentBookmarks = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            QDBookMarkItem serverMark = new QDBookMarkItem(newBookmarks.getJSONObject(i));
                            if (serverMark.Type == 1) {
                                recentBookmarks.add(new QDBookMarkItem(newBookmarks.getJSONObject(i)));
                            } else {
                                bookmarks.add(serverMark);
                            }
                        }
                        // Removed ids arrive comma separated and duplicates are dropped, so
                        // "12,15,12" yields [12, 15].
                        if (deleBookMarkId != null && deleBookMarkId.length() > 0) {
                            String[] delIds = deleBookMarkId.split(",");
                            for (String delId : delIds) {
                                if (!deletedIds.contains(Long.parseLong(delId))) {
                                    deletedIds.add(Long.parseLong(delId));
                                }
                            }
                        }

                        // The manager is only called when there is at least one bookmark or id to
                        // apply.
                        if (deletedIds.size() + bookmarks.size() > 0) {
                            if (!manager.deleteBookMarks(bookmarks, deletedIds)) {
                                notifyError(callback, -30004, ErrorCode.getResultMessage(-30004));
                            }
                        }

                        // The caller gets onSuccess only when at least one Type 1 item arrived.
                        if (recentBookmarks.size() > 0) {
                            sortAndNotify(callback, recentBookmarks);
                        }
                        return true;
                    } else {
                        notifyError(callback, result.getInt("Result"), result.getString("Message"));
                        return false;
                    }
                } catch (Exception e) {
                    // After the error is reported, control falls through to the final return
                    // false.
                    Logger.exception(e);
                    notifyError(callback, -30003, ErrorCode.getResultMessage(-30003));
                }
            } else {
                notifyError(callback, resp.getCode(), resp.getErrorMessage());
                return false;
            }
        } else {
            notifyError(callback, resp.getCode(), resp.getErrorMessage());
            return false;
        }
        return false;
    }

    /**
     * Sorts the list in place by CreateTime, newest first, then delivers it if the callback is
     * still reachable.
     */
    private static void sortAndNotify(WeakReference<BookmarkCallback> callback, ArrayList<QDBookMarkItem> recentBookmarks) {
        Collections.sort(recentBookmarks, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return compareItems((QDBookMarkItem) first, (QDBookMarkItem) second);
            }

            public int compareItems(QDBookMarkItem first, QDBookMarkItem second) {
                // Returns 1 when second is newer, so second sorts ahead: with CreateTime 100 and
                // 200, 200 - 100 > 0 and the order becomes 200, 100.
                return second.CreateTime - first.CreateTime > 0 ? 1 : -1;
            }
        });

        if (callback != null && callback.get() != null) {
            callback.get().onSuccess(recentBookmarks);
        }
    }

    /**
     * callback must be non-null because it is used directly before it is wrapped.
     */
    public static void syncBookmarks(final long bookId, BookmarkCallback callback) {
        callback.onSyncStart();
        // The task captures only a weak reference, so it does not keep a departed caller alive;
        // callbacks are then skipped.
        final WeakReference<BookmarkCallback> reference = new WeakReference<>(callback);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The manager is looked up by book id and the current user id.
                BookMarkManager manager = BookMarkManager.getInstance(bookId, QDUserManager.getInstance().getUserId());

                // The download step runs only after every local bookmark was uploaded.
                if (uploadBookmarks(reference, manager, bookId)) {

                    if (deleteBookmarks(reference, manager, bookId)) {
                        // Code 0 with an empty message marks a completed sync.
                        notifyError(reference, 0, "");
                    }
                }
            }
        };
        ThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * Uploads in the manager's order and stops at the first failure, leaving later items unsent;
     * an empty list returns true, so the sync goes on.
     */
    private static boolean uploadBookmarks(WeakReference<BookmarkCallback> callback, BookMarkManager manager, long bookId) {
        ArrayList<QDBookMarkItem> list = manager.getUnsyncedBookMarks();
        for (QDBookMarkItem item : list) {
            ContentValues values = item.getDataForUrl();
            // bookid is put after the item's own fields, so it replaces any bookid value already
            // there.
            values.put("bookid", bookId+"");

            QDHttpClient client = new QDHttpClient.Builder().build();
            QDHttpResp resp = client.executePost(Urls.getAddBookMarkUrl(), values);
            boolean tag = handleUploadResponse(callback, manager, item, resp);
            if (!tag) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when the server accepted the item with Result 0 and the manager's
     * deleteBookMark succeeded; the server's BookMarkId is stored on the item before that call.
     */
    private static boolean handleUploadResponse(WeakReference<BookmarkCallback> callback, BookMarkManager manager, QDBookMarkItem item, QDHttpResp resp) {
        boolean tag = false;
        if (resp.isSuccess()) {
            try {
                JSONObject result = resp.toJson();
                if (result != null) {
                    if (result.getInt("Result") == 0) {
                        item.MarkID = result.getLong("BookMarkId");
                        tag = manager.deleteBookMark(item);
                        if (!tag) {
                            notifyError(callback, -30001, ErrorCode.getResultMessage(-30001));
                        }
                    } else {
                        notifyError(callback, result.getInt("Result"), result.getString("Message"));
                    }
                } else {
                    notifyError(callback, resp.getCode(), resp.getErrorMessage());
                }
            } catch (Exception e) {
                Logger.exception(e);
                notifyError(callback, -30001, ErrorCode.getResultMessage(-30001));
                tag = false;
            }
        } else {
            notifyError(callback, resp.getCode(), resp.getErrorMessage());
            tag = false;
        }
        return tag;
    }

    /**
     * Does nothing when the reference or its target is null.
     */
    private static void notifyError(WeakReference<BookmarkCallback> callback, int code, String message) {
        if (callback != null && callback.get() != null) {
            callback.get().onError(code, message);
        }
    }

    /**
     * Asynchronous POST of bookId tagged with context.toString(); the listener receives the raw
     * response.
     */
    public static void fetchBookmarks(Context context, long id, ResponseListener listener) {
        String url = Urls.getTopListUrl();
        ContentValues values = new ContentValues();
        values.put("bookId", id + "");
        QDHttpClient client = new QDHttpClient.Builder().build();
        client.enqueuePost(context.toString(), url, values, listener);
    }
}
