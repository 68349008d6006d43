/*
 * Fetches a weekly recommendation list and a local-notify payload. After a reply whose Result is
 * zero or more and whose Data list is not empty, the callback gets the first entry's BookName and
 * the entry count, and both values are saved into QDConfig. After a failed request, or a reply
 * whose Result is below zero, the callback gets the last saved values instead. The ids placed in
 * the URL are read from QDConfig when the call is made.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.jaltelio.QDReader.component.bll.callback.StringPairCallback;
import com.jaltelio.QDReader.component.entity.MissBookWeekItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissBookWeekApi {
    public static void fetchMissBookWeek(final Context context, final StringPairCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String globalId = String.valueOf(QDConfig.getInstance().GetSetting("SettingUedasGlobalId", "0"));
        // Integer.valueOf runs before any request is sent. A stored site type that is not numeric
        // throws NumberFormatException to the caller, and no callback is invoked.
        int siteType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
        String url = Urls.getWeeklyRecommendUrl(globalId, siteType);
        client.enqueueGet(context.toString(), url, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp resp) {
                // Fallback path. It hands back the name and count saved by the last successful
                // reply, and both are "" if none has been saved yet.
                String lastBookName = QDConfig.getInstance().GetSetting(
                        "SettingMissBookWeekNotifyBookName", "");
                String lastBooknumber = QDConfig.getInstance().GetSetting(
                        "SettingMissBookWeekNotifyBookNumber", "");
                callback.onSuccess(lastBookName, lastBooknumber);
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                // A null response or a body that does not parse as JSON ends the call silently. No
                // callback method runs in that case.
                if (resp == null) {
                    return;
                }
                JSONObject jsonObject = resp.toJson();
                if (jsonObject == null) {
                    return;
                }

                // Result 0 or any positive value counts as usable, and a negative Result falls to
                // the fallback below. A missing Result reads as 0, so it is treated as usable.
                if (jsonObject.optInt("Result") >= 0) {
                    JSONArray jSONArray = jsonObject.optJSONArray("Data");
                    if (jSONArray != null) {
                        try {
                            // An empty Data array leaves both the callback and the saved values
                            // untouched.
                            if (jSONArray.length() > 0) {
                                JSONObject jSONObject = jSONArray.getJSONObject(0);

                                MissBookWeekItem item = new MissBookWeekItem(jSONObject);
                                // The count sent is the size of the whole array, not an index. For
                                // three entries the callback receives the first book's name and
                                // "3".
                                callback.onFailure(item.BookName, String.valueOf(jSONArray.length()));

                                // The values are saved after the callback returns. If the callback
                                // or the item parsing throws, the catch below only logs it and the
                                // saved values stay as they were.
                                QDConfig.getInstance().SetSetting(
                                        "SettingMissBookWeekNotifyBookName", item.BookName);
                                QDConfig.getInstance().SetSetting(
                                        "SettingMissBookWeekNotifyBookNumber",
                                        String.valueOf(jSONArray.length()));
                            }
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                } else {
                    onFailure(resp);
                }
            }
        });
    }

    /**
     * Plain GET passthrough. The caller's listener handles the reply unchanged.
     */
    public static void sendRequest(Context context, String cuid, String version,
                                   ResponseListener responseListener) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String url = Urls.getLocalNotifyInfoUrl(cuid, version);
        client.enqueueGet(context.toString(), url, responseListener);
    }
}
