/*
 * Wraps one GET request. The minutes count is placed into the address by Urls.getAddExpUrl, the
 * client is built fresh for the call, and the reply goes untouched to the caller's listener.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

/**
 * Requests that belong to no feature of their own.
 */
public class MiscApi {

    /**
     * Reports the minutes read so far so that the server can grant the reading reward.
     */
    public static void requestCategory(Context context, int minutes, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        httpClient.enqueueGet(context.toString(), Urls.getAddExpUrl(minutes), listener);
    }
}
