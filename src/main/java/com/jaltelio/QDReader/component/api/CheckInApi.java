/*
 * Keeps the user's daily check-in state. It fetches the check-in status from the server or from a
 * cached JSON file and turns its DetailList into CheckInItem objects held by one shared instance.
 * It also copies the CheckInCountInfo counters into QDConfig settings, which the is/get accessors
 * read back. fetchCheckInData picks the source: when RequestTimeHelper reports no request is due
 * and the caller did not force one, it answers from the in-memory list or loadLocalData. Otherwise
 * it posts to the server: onResponse writes the raw body to the cache file and stamps the request
 * time, and onSuccess parses it through parseCheckInData. doCheckIn marks today as checked in, and
 * refreshCheckInCount re-reads the status only to update the stored settings.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;
import android.os.Handler;

import com.jaltelio.QDReader.component.entity.CheckInItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInApi {

    /**
     * Created lazily by getInstance, so the list and ad fields below are shared by every caller of
     * this class.
     */
    private static CheckInApi instance;
    /**
     * Last parsed DetailList, replaced as a whole by loadLocalData or parseCheckInData;
     * fetchCheckInData returns it directly when it has items and no request is due.
     */
    private ArrayList<CheckInItem> checkInList;
    /**
     * Ad image URL from ClientADItem; it is only overwritten when the JSON carries that object, so
     * a response without it keeps the previous value.
     */
    private String adImageUrl;
    /**
     * Action URL from ClientADItem.Extra; like adImageUrl, it keeps its old value when a response
     * lacks Extra.
     */
    private String adActionUrl;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CheckInApi getInstance() {
        if (instance == null) {
            instance = new CheckInApi();
        }
        return instance;
    }

    private CheckInApi() {
    }

    /**
     * Reads the cached server response on a ThreadPool worker and parses it like parseCheckInData.
     * It posts onLoaded or onEmpty back through a Handler built on the calling thread, so the
     * caller must be on a thread with a Looper. If the cache file is missing or fails to parse, no
     * callback runs at all.
     */
    private void loadLocalData(final CheckInListCallback callback) {
        // Built before the worker starts so it binds to the caller's Looper, which is where
        // results are delivered; a Handler built inside run() would target the worker instead.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                File file = new File(StoragePaths.getCheckInCachePath());
                // No file means neither onLoaded nor onEmpty fires, so a caller waiting on this
                // callback gets nothing.
                if (file.exists()) {
                    String checkInJson = FileUtil.readFile(file);
                    try {
                        JSONObject mJsonObject = new JSONObject(checkInJson);
                        if (mJsonObject != null) {
                            JSONArray jArray = mJsonObject.optJSONArray("DetailList");
                            JSONObject config = mJsonObject.optJSONObject("CheckInCountInfo");
                            if (config != null) {
                                // Unlike parseCheckInData, cached content never clears a stored
                                // "1": once doCheckIn or a fresh response has stored "1", an older
                                // cache file cannot reset it to "0".
                                if (!isTodayCheckedIn()) {
                                    setTodayCheckIn(String.valueOf(config.optInt("TodayCheckIn")));
                                }
                                // optInt gives 0 for an absent key, so each missing counter is
                                // stored as "0" and reads back as disabled or zero.
                                setAddCheckInEnabled(String.valueOf(config.optInt("EnablePloy20160109")));
                                setCheckInWithoutBreak(config.optInt("NobreakTimes"));
                                setCheckInAchievement(config.optString("PackMessage", ""));
                            }

                            if (jArray != null) {
                                // The list is replaced before the loop, so a JSONException partway
                                // through leaves it holding only the items read so far, and those
                                // are still delivered.
                                checkInList = new ArrayList<CheckInItem>();
                                int nHaveCheckedin = 0;
                                try {
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject lObject = jArray.getJSONObject(i);
                                        CheckInItem mCheckInItem = new CheckInItem();
                                        mCheckInItem.CheckIn = lObject.optInt("CheckIn");
                                        mCheckInItem.Icon = lObject.optInt("Icon");
                                        mCheckInItem.Msg = lObject.optString("Msg");
                                        mCheckInItem.NobreakTimes = lObject.optInt("NobreakTimes");
                                        mCheckInItem.RewardCount = lObject.optInt("RewardCount");
                                        mCheckInItem.RewardType = lObject.optInt("RewardType");
                                        mCheckInItem.Status = lObject.optInt("Status");
                                        mCheckInItem.Time = lObject.optLong("Time");
                                        // Time is used as epoch milliseconds; 0 or a missing value
                                        // gives an empty display date instead of the epoch date.
                                        mCheckInItem.FormatData = mCheckInItem.Time > 0 ? DateFormatUtil.formatDate(new java.util.Date(mCheckInItem.Time)) : "";
                                        // Every item gets the same response-level TimeToday, not a
                                        // per-item value.
                                        mCheckInItem.ServerTimeToday = mJsonObject.optLong("TimeToday");
                                        checkInList.add(mCheckInItem);

                                        if (lObject.optInt("CheckIn") == 0) {
                                            nHaveCheckedin++;
                                        }
                                        // Only the last element's Time becomes LastCheckDate; for
                                        // items with times a, b, c, the stored value is c.
                                        if (i == (jArray.length() - 1)) {
                                            setLastCheckDate(String.valueOf(lObject.optLong("Time")));
                                        }
                                    }
                                } catch (JSONException e) {
                                    Logger.exception(e);
                                }

                                //签到广告
                                if (mJsonObject.has("ClientADItem")) {
                                    // optJSONObject returns null when ClientADItem is present but
                                    // not an object, which leaves both ad fields unchanged.
                                    JSONObject mADJObject = mJsonObject.optJSONObject("ClientADItem");
                                    JSONObject mADExtraJObject = null;
                                    if (mADJObject != null) {
                                        mADExtraJObject = mADJObject.optJSONObject("Extra");
                                        adImageUrl = mADJObject.optString("ADImage");
                                    }
                                    // The action URL is taken only when Extra exists; a missing
                                    // actionUrl key gives an empty string through optString.
                                    if (mADExtraJObject != null) {
                                        adActionUrl = mADExtraJObject.optString("actionUrl");
                                    }
                                }

                                // An empty DetailList array reports onEmpty, the same as a missing
                                // array.
                                if (checkInList.size() > 0) {
                                    if(handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.onLoaded(checkInList, adImageUrl, adActionUrl);
                                                }
                                            }
                                        });

                                    }
                                } else {
                                    if(handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.onEmpty();
                                                }
                                            }
                                        });

                                    }
                                }
                            } else {
                                if(handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onEmpty();
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure here is only logged, and the callback is then never
                        // invoked.
                        Logger.exception(e);
                    }
                }
            }
        };
        // The disk read and parsing run off the calling thread; results come back only through
        // handler.
        ThreadPool.getInstance(0).submit(runnable);
    }


    /**
     * Flags are stored as strings, and only exactly "1" counts as true; the default "0" and any
     * other value read as false.
     */
    public boolean isTodayCheckedIn() {
        String todayCheckIn = QDConfig.getInstance().GetSetting("TodayCheckIn", "0");
        return "1".equals(todayCheckIn);
    }

    /**
     * Stores the raw string; parseCheckInData writes String.valueOf of an int, so a server value
     * of 2 is stored as "2", which isTodayCheckedIn reads as false.
     */
    public void setTodayCheckIn(String todayCheckIn) {
        QDConfig.getInstance().SetSetting("TodayCheckIn", todayCheckIn);
    }

    public boolean isTodayGetRedPacket() {
        String getRedPacket = QDConfig.getInstance().GetSetting("TodayGetRedPacket", "0");
        return "1".equals(getRedPacket);
    }

    public void setTodayGetRedPacket(String getRedPacket) {
        QDConfig.getInstance().SetSetting("TodayGetRedPacket", getRedPacket);
    }

    public boolean isAddCheckInEnabled() {
        String addCheckInEnabled = QDConfig.getInstance().GetSetting("AddCheckInEnable", "0");
        return "1".equals(addCheckInEnabled);
    }

    private void setAddCheckInEnabled(String addCheckInEnabled) {
        QDConfig.getInstance().SetSetting("AddCheckInEnable", addCheckInEnabled);
    }

    /**
     * Falls back to 0 unless FormatUtils.isAllDigits accepts the stored string.
     */
    public int getCheckInWithoutBreak() {
        int checkInWithoutBreak = 0;
        String checkInWithoutBreakStr = QDConfig.getInstance().GetSetting("CheckInWithoutBreak", "0");
        if (FormatUtils.isAllDigits(checkInWithoutBreakStr)){
            checkInWithoutBreak = Integer.valueOf(checkInWithoutBreakStr);
        }
        return checkInWithoutBreak;
    }

    private void setCheckInWithoutBreak(int checkInWithoutBreak) {
        QDConfig.getInstance().SetSetting("CheckInWithoutBreak", String.valueOf(checkInWithoutBreak));
    }

    private void setCheckInAchievement(String checkInAchievement) {
        QDConfig.getInstance().SetSetting("CheckInAchievement", checkInAchievement);
    }

    private void setLastCheckDate(String lastCheckDate) {
        QDConfig.getInstance().SetSetting("LastCheckDate", lastCheckDate);
    }

    /**
     * Long.parseLong throws NumberFormatException on a non-numeric value; setLastCheckDate is only
     * ever given String.valueOf of a long, and the default is "0".
     */
    public long getLastCheckDate() {
        return Long.parseLong(QDConfig.getInstance().GetSetting("LastCheckDate", "0"));
    }


    /**
     * Results of fetchCheckInData: onLoaded carries the item list and the current ad URLs, while
     * onEmpty covers no items, a failed request or a non-zero Result.
     */
    public interface CheckInListCallback {
        void onLoaded(List<CheckInItem> list, String imageUrl, String actionUrl);

        void onEmpty();
    }


    /**
     * isFlagB forces a network request even when RequestTimeHelper reports none is due. A null
     * context returns without any callback. From the in-memory list the callback runs
     * synchronously, through loadLocalData it arrives later on the caller's Looper, and from the
     * network it runs from the HTTP listener.
     */
    public void fetchCheckInData(Context context, boolean isFlagB, final CheckInListCallback callback) {
        if (context == null) {
            return;
        }

        String url = Urls.getUserCheckInStatusUrl();
        // The local path is taken only when no request is due and the caller did not force one.
        if (!RequestTimeHelper.isCheckInRequestDue() && !isFlagB) {
            // With a null callback nothing is loaded locally, since there is nothing to deliver
            // to.
            if (callback != null) {
                Logger.d("----UserCheckInApi----" + "从本地获取数据");
                if (checkInList != null && checkInList.size() > 0) {
                    callback.onLoaded(checkInList, adImageUrl, adActionUrl);
                } else {
                    loadLocalData(callback);
                }

            }
        } else {
            QDHttpClient client = new QDHttpClient.Builder().build();
            client.enqueuePost(context.toString(), url, null, new ResponseListener() {
                // A transport failure reports onEmpty and writes nothing to the cache.
                @Override
                public void onFailure(QDHttpResp response) {
                    if (callback != null) {
                        callback.onEmpty();
                    }
                }

                @Override
                public void onSuccess(QDHttpResp response) {
                    JSONObject json = null;
                    if (response.isSuccess()) {
                        try {
                            json = new JSONObject(response.getData());
                            final int result = json.optInt("Result");

                            // A non-zero Result ends here with onEmpty, before any list or setting
                            // is touched.
                            if (result != 0) {
                                if (callback != null) {
                                    callback.onEmpty();
                                }
                                return;
                            }
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                    Logger.d("----UserCheckInApi----" + "从网络获取数据");
                    parseCheckInData(json, callback);
                }

                // Writes the raw body to the cache file and records the request time only when
                // Result is 0. loadLocalData therefore always reads the last good response, and
                // the next request is not due until RequestTimeHelper says so.
                @Override
                public void onResponse(QDHttpResp response) {
                    if (response.isSuccess()) {
                        try {
                            JSONObject json = new JSONObject(response.getData());
                            final int result = json.optInt("Result");
                            if (result == 0) {
                                FileUtil.writeFile(new File(StoragePaths.getCheckInCachePath()), response.getData());
                                RequestTimeHelper.setCheckInRequestTimeNow();
                            }

                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                }
            });
        }
    }

    public interface CheckInCountCallback {
        void onSuccess(JSONObject json);

        void onError(String message);
    }

    /**
     * Posts the check-in request. Results 0 and 1001 both store TodayCheckIn as "1" before the
     * callback sees the JSON, and every result is passed to onSuccess for the caller to judge. A
     * null response or JSON body produces no callback, and a null context returns at once.
     */
    public void doCheckIn(Context context, final CheckInCountCallback callback) {
        if (context == null) {
            return;
        }
        QDHttpClient client = new QDHttpClient.Builder().build();
        client.enqueuePost(context.toString(), Urls.getExecuteCheckInUrl(), null, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp response) {
                if (callback != null) {
                    callback.onError(response.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                if (response != null) {
                    JSONObject json = response.toJson();
                    if (json != null) {
                        final int result = json.optInt("Result");
                        if (result == 0 || result == 1001) {
                            setTodayCheckIn("1");
                        }
                        if (callback != null) {
                            callback.onSuccess(json);
                        }
                    }
                }

            }
        });
    }

    /**
     * Parses the same way as loadLocalData but on the caller's thread, calls back directly, and
     * overwrites TodayCheckIn from the server every time. A null JObject returns without any
     * callback.
     */
    private void parseCheckInData(JSONObject JObject, CheckInListCallback callback) {
        if (JObject != null) {
            JSONArray jArray = JObject.optJSONArray("DetailList");
            JSONObject config = JObject.optJSONObject("CheckInCountInfo");
            if (config != null) {
                setTodayCheckIn(String.valueOf(config.optInt("TodayCheckIn")));
                setAddCheckInEnabled(String.valueOf(config.optInt("EnablePloy20160109")));
                setCheckInWithoutBreak(config.optInt("NobreakTimes"));
                setCheckInAchievement(config.optString("PackMessage", ""));
            }

            if (jArray != null) {
                checkInList = new ArrayList<CheckInItem>();
                int nHaveCheckedin = 0;
                try {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject lObject = jArray.getJSONObject(i);
                        CheckInItem mCheckInItem = new CheckInItem();
                        mCheckInItem.CheckIn = lObject.optInt("CheckIn");
                        mCheckInItem.Icon = lObject.optInt("Icon");
                        mCheckInItem.Msg = lObject.optString("Msg");
                        mCheckInItem.NobreakTimes = lObject.optInt("NobreakTimes");
                        mCheckInItem.RewardCount = lObject.optInt("RewardCount");
                        mCheckInItem.RewardType = lObject.optInt("RewardType");
                        mCheckInItem.Status = lObject.optInt("Status");
                        mCheckInItem.Time = lObject.optLong("Time");
                        mCheckInItem.FormatData = mCheckInItem.Time > 0 ? DateFormatUtil.formatDate(new java.util.Date(mCheckInItem.Time)) : "";
                        mCheckInItem.ServerTimeToday = JObject.optLong("TimeToday");
                        checkInList.add(mCheckInItem);

                        if (lObject.optInt("CheckIn") == 0) {
                            nHaveCheckedin++;
                        }
                        if (i == (jArray.length() - 1)) {
                            setLastCheckDate(String.valueOf(lObject.optLong("Time")));
                        }
                    }
                } catch (JSONException e) {
                    Logger.exception(e);
                }

                //签到广告
                if (JObject.has("ClientADItem")) {
                    JSONObject mADJObject = JObject.optJSONObject("ClientADItem");
                    JSONObject mADExtraJObject = null;
                    if (mADJObject != null) {
                        mADExtraJObject = mADJObject.optJSONObject("Extra");
                        adImageUrl = mADJObject.optString("ADImage");
                    }
                    if (mADExtraJObject != null) {
                        adActionUrl = mADExtraJObject.optString("actionUrl");
                    }
                }

                if (checkInList.size() > 0) {
                    if (callback != null) {
                        callback.onLoaded(checkInList, adImageUrl, adActionUrl);
                    }
                } else {
                    if (callback != null) {
                        callback.onEmpty();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onEmpty();
                }
            }
        }
    }


    /**
     * Result of refreshCheckInCount; onSuccess carries no data because the outcome lands in the
     * stored settings.
     */
    public interface CheckInResultCallback {
        void onSuccess();

        void onError(String message);
    }


    /**
     * Re-requests the status URL only to refresh settings: LastCheckDate from the last DetailList
     * item and the CheckInCountInfo counters. The in-memory list, the ad URLs and the cache file
     * are left unchanged.
     */
    public void refreshCheckInCount(Context context, final CheckInResultCallback callback) {
        if (context == null) {
            return;
        }

        QDHttpClient client = new QDHttpClient.Builder().build();
        client.enqueuePost(context.toString(), Urls.getUserCheckInStatusUrl(), null, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp response) {
                if (callback != null) {
                    callback.onError(response.getErrorMessage());
                }
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                if (response != null) {
                    JSONObject json = response.toJson();
                    // -1 with a fixed message marks an unparseable body, so a null json always
                    // takes the onError branch before json is read.
                    int result = -1;
                    String message = "Data is null!";
                    if (json != null) {
                        result = json.optInt("Result");
                        message = json.optString("Message");
                    }

                    if (result != 0) {
                        if (callback != null) {
                            callback.onError(message);
                        }
                        return;
                    }

                    JSONArray jArray = json.optJSONArray("DetailList");
                    int nHaveCheckedin = 0;
                    if (jArray != null) {
                        try {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject lObject = jArray.getJSONObject(i);
                                if (lObject.optInt("CheckIn") == 0) {
                                    nHaveCheckedin++;
                                }
                                if (i == (jArray.length() - 1)) {
                                    setLastCheckDate(String.valueOf(lObject.optLong("Time")));
                                }
                            }
                        } catch (JSONException e) {
                            Logger.exception(e);
                        }
                    }
                    // A missing CheckInCountInfo leaves the stored counters as they were, and
                    // onSuccess is still reported.
                    JSONObject config = json.optJSONObject("CheckInCountInfo");
                    if (config != null) {
                        setTodayCheckIn(String.valueOf(config.optInt("TodayCheckIn")));
                        setAddCheckInEnabled(String.valueOf(config.optInt("EnablePloy20160109")));
                        setCheckInWithoutBreak(config.optInt("NobreakTimes"));
                        setCheckInAchievement(config.optString("PackMessage", ""));
                    }

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }
        });
    }
}
