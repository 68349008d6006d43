/*
 * Fetches daily reading recommendations over HTTP and caches the raw JSON array and its fetch time
 * in QDConfig. It keeps the parsed list and a rotation index in a process-wide singleton.
 * loadDailyReading, loadBookDailyReading and loadLocalData all follow one callback contract:
 * onSuccess or onError, then onFinish. request writes the cache and replaces the in-memory items
 * on every good reply, loadLocalItems reparses the cache into that same field, and nextItem walks
 * it. release resets only the in-memory state, so later calls fall back to the cache or the
 * network.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.entity.DailyReadingItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Daily reading recommendations: loads them from the server at most once a day, keeps the last
 * reply in the settings so it can be shown offline, and steps through the items for the
 * bookshelf card.
 */
public class DailyReadingManager {

    /**
     * Every load path in this class calls onFinish once, after onSuccess or onError.
     */
    public interface DailyReadingCallback {
        void onSuccess(ArrayList<DailyReadingItem> items);

        void onError(int code, String message);

        /** Called after onSuccess or onError. */
        default void onFinish() {
        }

        /** Called when the stored items are outdated and should be loaded again. */
        default void onRefresh() {
        }
    }

    /**
     * Receives the cached list when nextItem finds no items in memory. The list is null when
     * nothing usable is stored.
     */
    public interface LocalLoadCallback {
        void onLocalLoaded(ArrayList<DailyReadingItem> items);
    }

    /** The card steps through at most this many of the items. */
    private static final int ROTATE_LIMIT = 6;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The L suffix on the first factor
     * makes the whole product a long.
     */
    private static final long REQUEST_INTERVAL = 24L * 60 * 60 * 1000;
    /**
     * QDConfig keys for the raw Data array as JSON text and for the time of the last good reply as
     * a millisecond string.
     */
    private static final String SETTING_DATA = "SettingDailyReadingData";
    private static final String SETTING_REQUEST_TIME = "SettingLastDailyReadingRequestTime";

    /**
     * Created on the first getInstance call. That method is synchronized, so two threads cannot
     * create two instances.
     */
    private static DailyReadingManager instance;

    /**
     * The current list, replaced by every successful request and every loadLocalItems call. It is
     * null until one of those happens, and again after release.
     */
    private ArrayList<DailyReadingItem> items;
    /**
     * Position of the last item nextItem returned. It is reset to 0 when a reply arrives and on
     * release.
     */
    private int index;

    public static synchronized DailyReadingManager getInstance() {
        if (instance == null) {
            instance = new DailyReadingManager();
        }
        return instance;
    }

    private DailyReadingManager() {
    }

    public ArrayList<DailyReadingItem> getItems() {
        return items;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Loads the user's recommendations. Within a day of the last request the stored reply is used;
     * with refreshInBackground it is shown first and the server is asked anyway.
     */
    public void loadDailyReading(Context context, boolean useLocal, boolean refreshInBackground, DailyReadingCallback callback) {
        // A missing or non-numeric stored time parses to 0. That makes the cache look older than a
        // day, which forces a request.
        long lastRequest = parseLong(QDConfig.getInstance().GetSetting(SETTING_REQUEST_TIME, "0"));
        // For example, a request at 08:00 yesterday and now 07:59 today gives 86,340,000 ms, which
        // is under the interval, so fresh is true.
        boolean fresh = System.currentTimeMillis() - lastRequest < REQUEST_INTERVAL;
        // loadLocalItems runs only when the first two conditions hold, and besides returning the
        // cache it overwrites items. A fresh cache ends the call here. A stale cache with
        // refreshInBackground is shown first and then the network is still asked, so the callback
        // gets onSuccess and onFinish twice.
        if (useLocal && (fresh || refreshInBackground) && loadLocalItems() != null) {
            deliver(items, callback);
            if (fresh) {
                return;
            }
        }
        // The site type setting falls back to "0" when unset and is passed to Urls along with the
        // user id.
        String sex = QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0");
        request(context, Urls.getDailyReadingUrl(QDUserManager.getInstance().getUserId(), sex), callback);
    }

    /**
     * Loads the recommendations of the book store for the given id. Items already loaded are
     * reused unless forceRefresh is set.
     */
    public void loadBookDailyReading(Context context, long uid, boolean useLoaded, boolean forceRefresh, DailyReadingCallback callback) {
        // Only a non-empty in-memory list is reused, and the stored reply is never consulted here.
        // forceRefresh overrides useLoaded.
        if (useLoaded && !forceRefresh && items != null && items.size() > 0) {
            deliver(items, callback);
            return;
        }
        // This goes through the same request path, so a good reply also overwrites the stored
        // reply and time that loadDailyReading relies on.
        request(context, Urls.getBookShelfDailyReadingUrl(String.valueOf(uid)), callback);
    }

    /**
     * Shows the stored reply; an error when nothing is stored.
     */
    public void loadLocalData(DailyReadingCallback callback) {
        ArrayList<DailyReadingItem> local = loadLocalItems();
        if (local == null) {
            // This is the same error code that request reports when a reply is not JSON.
            callback.onError(-10021, ErrorCode.getResultMessage(-10021));
            callback.onFinish();
        } else {
            deliver(local, callback);
        }
    }

    /**
     * Steps to the next item of the first six. Without items the stored reply is loaded and
     * handed to the callback, and null is returned.
     */
    public DailyReadingItem nextItem(LocalLoadCallback callback) {
        // Because loadLocalItems also fills items, the call after a successful local load rotates
        // instead of returning null.
        if (items == null || items.isEmpty()) {
            ArrayList<DailyReadingItem> local = loadLocalItems();
            if (callback != null) {
                callback.onLocalLoaded(local);
            }
            return null;
        }
        // For example, with 10 items the limit is 6, and index 5 wraps to (5+1)%6 = 0. The first
        // call after a reply returns item 1, because index starts at 0. The modulo also keeps
        // index in range if a reload shrank the list.
        int limit = Math.min(items.size(), ROTATE_LIMIT);
        index = (index + 1) % limit;
        return items.get(index);
    }

    /**
     * Tells the server the user does not want this book recommended.
     */
    public void requestBookDaily(Context context, long bookId, ResponseListener listener) {
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(bookId));
        // Reply handling is left entirely to the caller's listener. Nothing is cached and items
        // are not touched.
        new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build()
                .enqueuePost(context.toString(), Urls.getDailyRecommendDislikeUrl(), values, listener);
    }

    /**
     * Clears memory only. The stored reply and request time in QDConfig remain, so the next load
     * can still be served from them.
     */
    public void release() {
        items = null;
        index = 0;
    }

    /**
     * Shared by both network loads. The URL picks the source, but the reply handling and cache
     * writes are identical.
     */
    private void request(Context context, String url, final DailyReadingCallback callback) {
        new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build()
                .enqueueGet(context.toString(), url, new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp resp) {
                        JSONObject json = resp.toJson();
                        if (json == null) {
                            callback.onError(-10021, ErrorCode.getResultMessage(-10021));
                        } else if (json.optInt("Result", -1) != 0) {
                            callback.onError(json.optInt("Result", -1), json.optString("Message"));
                        } else {
                            JSONArray data = json.optJSONArray("Data");
                            // A missing Data array is stored as an empty string, which
                            // loadLocalItems treats as nothing stored. The request time is still
                            // recorded, so for the next day loadDailyReading with useLocal finds
                            // no cache and requests again.
                            QDConfig.getInstance().SetSetting(SETTING_DATA, data == null ? "" : data.toString());
                            QDConfig.getInstance().SetSetting(SETTING_REQUEST_TIME, String.valueOf(System.currentTimeMillis()));
                            // Both settings are written before parsing, so the stored reply and
                            // the in-memory list come from the same Data.
                            items = parseItems(data);
                            index = 0;
                            callback.onSuccess(items);
                        }
                        // Runs on all three outcomes of a received reply.
                        callback.onFinish();
                    }

                    @Override
                    public void onFailure(QDHttpResp resp) {
                        callback.onError(resp.getCode(), resp.getErrorMessage());
                        callback.onFinish();
                    }
                });
    }

    private void deliver(ArrayList<DailyReadingItem> list, DailyReadingCallback callback) {
        callback.onSuccess(list);
        callback.onFinish();
    }

    /**
     * The stored reply, which also becomes the current items; null when nothing is stored.
     */
    private ArrayList<DailyReadingItem> loadLocalItems() {
        // The empty default doubles as the marker for "nothing stored".
        String stored = QDConfig.getInstance().GetSetting(SETTING_DATA, "");
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            // If the stored string is corrupt, the exception is thrown before the assignment. It
            // is logged, null is returned, and the earlier items stay in place.
            items = parseItems(new JSONArray(stored));
            return items;
        } catch (Exception e) {
            Logger.exception(e);
            return null;
        }
    }

    private static ArrayList<DailyReadingItem> parseItems(JSONArray data) {
        ArrayList<DailyReadingItem> list = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                // optJSONObject gives null for entries that are not objects. Those are skipped, so
                // the list can be shorter than data.
                JSONObject object = data.optJSONObject(i);
                if (object != null) {
                    list.add(new DailyReadingItem(object));
                }
            }
        }
        return list;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
