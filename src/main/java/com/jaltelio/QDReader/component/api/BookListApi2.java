/*
 * Six GET loaders for paged lists. Each builds a QDHttpClient with flag B on and flag C off, takes
 * a URL from one Urls method by page index and row count, and passes the caller's listener to
 * enqueueGet unchanged. The key variants differ only in the URL builder and whether the key is an
 * int or a long. No response parsing happens here.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

public class BookListApi2 {
    /**
     * key is forwarded as the third argument of Urls.getHongBaoSquareUrl; the other keyed loaders
     * do the same with their own builders.
     */
    public static void loadByLongKey(Context context, int pageIndex, int rows, long key, ResponseListener callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String url = Urls.getHongBaoSquareUrl(pageIndex, rows, key);
        qdHttpClient.enqueueGet(context.toString(), url, callback);
    }

    public static void loadByIntKey(Context context, int pageIndex, int rows, int key, ResponseListener callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String url = Urls.getHongBaoRichTopUrl(pageIndex, rows, key);
        qdHttpClient.enqueueGet(context.toString(), url, callback);
    }

    /**
     * The pair variants take no key, only page index and rows.
     */
    public static void loadByPair(Context context, int pageIndex, int rows, ResponseListener callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String url = Urls.getHongBaoReceivedUrl(pageIndex, rows);
        qdHttpClient.enqueueGet(context.toString(), url, callback);
    }

    public static void loadByPairAlt(Context context, int pageIndex, int rows, ResponseListener callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String url = Urls.getHongBaoSendUrl(pageIndex, rows);
        qdHttpClient.enqueueGet(context.toString(), url, callback);
    }

    public static void loadByIntKeyAlt(Context context, int pageIndex, int rows, int key, ResponseListener callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String url = Urls.getHongBaoBookTopUrl(pageIndex, rows, key);
        qdHttpClient.enqueueGet(context.toString(), url, callback);
    }

    public static void loadByLongKeyAlt(Context context, int pageIndex, int rows, long key, ResponseListener callback) {
        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(false).build();
        String url = Urls.getHongBaoDetailUrl(pageIndex, rows, key);
        qdHttpClient.enqueueGet(context.toString(), url, callback);
    }
}
