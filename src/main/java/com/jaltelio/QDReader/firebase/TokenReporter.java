/*
 * Posts the current Firebase token to the app's token-report endpoint as a single token form field
 * and passes the outcome to the caller's ResponseListener.
 */
package com.jaltelio.QDReader.firebase;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

public class TokenReporter {

    /**
     * 上报token至服务器
     * @param context 上下文
     * @param token 新token
     * @param listener 返回监听器
     */
    public static void sendToken(Context context, String token, ResponseListener listener){
        // A null context returns before any request is made, so the listener is never called.
        if (context == null){
            return;
        }

        QDHttpClient client = new QDHttpClient.Builder()
                .setCacheEnabled(true)
                .build();

        ContentValues cv = new ContentValues();
        cv.put("token", token);
        // The first argument is the context's string form.
        client.enqueuePost(context.toString(), Urls.getReportFirebaseTokenUrl(), cv, listener);
    }
}
