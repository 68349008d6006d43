/*
 * Two POST requests whose form fields are carried in ContentValues. Both build the client with
 * flags B and C off and pass the listener to enqueuePost.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

public class NoticeApi {
    /**
     * Sends page, sId and size as form fields to the URL from Urls.getNewBookZoneGodNoticePageUrl.
     */
    public static void requestPage(Context context, int sId, int page, int size, ResponseListener callback)
    {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getNewBookZoneGodNoticePageUrl();
        ContentValues contentValue = new ContentValues();
        contentValue.put("page", page);
        contentValue.put("sId", sId);
        contentValue.put("size", size);
        qdHttpClient.enqueuePost(context.toString(), url, contentValue, callback );
    }

    /**
     * Sends only noticeId, stored as a long in ContentValues.
     */
    public static void markNoticeRead(Context context, long noticeId, ResponseListener callback)
    {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url = Urls.getSetUserNoticeRemindUrl();
        ContentValues contentValue = new ContentValues();
        contentValue.put("noticeId", noticeId);
        qdHttpClient.enqueuePost(context.toString(), url, contentValue, callback );
    }
}
