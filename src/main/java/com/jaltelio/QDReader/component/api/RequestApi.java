/*
 * Starts asynchronous GETs for home content: an arbitrary URL, a book by id, content by type id,
 * and the recommendation feed. Each builds a client with setFlagB(true) and hands the raw reply to
 * the caller's ResponseListener. The first three also pass canUseFreeFlow to setFlagC.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

/**
 * 主页Api请求
 */

public class RequestApi {

    /**
     * url is used as given, with no encoding or checks here.
     */
    public static void requestUrl(Context context, String url, boolean canUseFreeFlow, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(canUseFreeFlow).build();
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    public static void requestBookById(Context context, long bookId, boolean canUseFreeFlow, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(canUseFreeFlow).build();
        String url = Urls.getBookByIdUrl(bookId);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    public static void requestByTypeId(Context context, int typeId, long contentId, boolean canUseFreeFlow, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(canUseFreeFlow).build();
        String url = Urls.getByTypeIdUrl(typeId, contentId);
        httpClient.enqueueGet(context.toString(), url, listener);
    }

    /**
     * No setFlagC call is made, so the builder's default value applies.
     */
    public static void requestHome(Context context, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(true).build();
        String url = Urls.getIntellRecommendUrl();
        httpClient.enqueueGet(context.toString(), url, listener);
    }

}
