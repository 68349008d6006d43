/*
 * Static helpers that each build a QDHttpClient and issue one request. fetchUrlResponse and
 * getPushHost run blocking requests and return a result. The other methods enqueue asynchronous
 * GET or POST calls, and most hand the caller's ResponseListener straight to the client.
 * getPushHost keeps a cached host: it asks the server only when RequestTimeHelper says a refresh
 * is due, and otherwise returns the value saved in QDConfig under SettingLastGetPushHostContent.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

/*************************************************************************
 *
 * 描述：通用接口集合
 *
 *************************************************************************/
public class GeneralApi {

    /**
     * Blocks until executeRequest returns and gives back its response as is; the url argument is
     * fed into Urls.getMsgListUrl rather than requested directly.
     */
    public static QDHttpResp fetchUrlResponse(String url) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagC(false).setFlagB(false).build();
        String requestUrl = Urls.getMsgListUrl(url);
        return httpClient.executeRequest(requestUrl);
    }

    /**
     * Fire-and-forget POST of the author name as form field au; both listener methods are empty,
     * so the caller learns nothing of success or failure.
     */
    public static void submitAuthor(Context context, String bookAuthor) {
        ContentValues cv = new ContentValues();
        cv.put("au", bookAuthor);
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        String requestUrl = Urls.getAddReceiveMsgUrl();
        httpClient.enqueuePost(context.toString(), requestUrl, cv, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp result) {
            }

            @Override
            public void onFailure(QDHttpResp errorResult) {
            }
        });
    }

    /**
     * Returns null when no refresh is due and nothing was ever saved, or when a due fetch fails;
     * in the due branch the saved host is not read, so a failed fetch yields null.
     */
    public static String getPushHost() {
        String pushHost = null;
        boolean isInvalid = !RequestTimeHelper.isPushHostRequestDue();
        if (isInvalid) {
            String savedHost = QDConfig.getInstance().GetSetting("SettingLastGetPushHostContent", null);
            pushHost = savedHost;
        } else {
            QDHttpClient httpClient = new QDHttpClient.Builder().build();
            String requestUrl = Urls.getPushHostUrl();
            QDHttpResp response = httpClient.executeRequest(requestUrl);
            if (response != null) {
                JSONObject json = response.toJson();
                // Only Result equal to 0 counts as success, and a missing Result reads as -1 and
                // is rejected. Example: Result 0 with Data "h" returns "h", while Result 1 leaves
                // pushHost null and the request time unchanged, so the next call asks again.
                if (json != null && json.optInt("Result", -1) == 0) {
                    String host = json.optString("Data");
                    pushHost = host;
                    // The request time and the saved host are written together and only on
                    // success, so the cached host always belongs to the last stamped request.
                    RequestTimeHelper.setPushHostRequestTimeNow();
                    QDConfig.getInstance().SetSetting("SettingLastGetPushHostContent", pushHost);
                }
            }
        }
        return pushHost;
    }

    /**
     * Passes the caller's listener straight to an async GET on the URL from getAuthorBooksUrl;
     * refreshUserProfile sends the identical request.
     */
    public static void loadUserProfile(Context context, long userId, ResponseListener callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        String requestUrl = Urls.getAuthorBooksUrl(userId);
        httpClient.enqueueGet(context.toString(), requestUrl, callback);
    }

    public static void refreshUserProfile(Context context, long userId, ResponseListener callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        String requestUrl = Urls.getAuthorBooksUrl(userId);
        httpClient.enqueueGet(context.toString(), requestUrl, callback);
    }

    /**
     * The only request here built with both flag B and flag C set.
     */
    public static void loadHomeConfig(Context context, ResponseListener callback) {
        QDHttpClient builder = new QDHttpClient.Builder()
                .setFlagB(true)
                .setFlagC(true)
                .build();
        String requestUrl = Urls.getMessageTypeInfoUrl();
        builder.enqueueGet(context.toString(), requestUrl, callback);
    }

    public static void loadPromoContent(Context context, ResponseListener callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        String requestUrl = Urls.getPushedMessageListUrl();
        httpClient.enqueueGet(context.toString(), requestUrl, callback);
    }

    /**
     * msgIds is handed to getAckUrl unchanged, and the caller's listener gets the raw response.
     */
    public static void loadPushMessage(Context context, String msgIds, ResponseListener callback) {
        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        String requestUrl = Urls.getAckUrl(msgIds);
        httpClient.enqueueGet(context.toString(), requestUrl, callback);
    }

}
