/*
 * Fetches a chapter's status in a single call: it builds a client with flags B and C off and
 * returns the QDHttpResp from executeRequest for the URL built from both ids, instead of passing
 * it to a listener.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

public class ChapterStatusApi {

    public static QDHttpResp getChapterStatus(long bookId, long chapterId) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("bookId", String.valueOf(bookId));
        values.put("chapterId", String.valueOf(chapterId));
        return client.executeRequest(Urls.getChapterPwdHongBaoUrl(bookId, chapterId));
    }
}
