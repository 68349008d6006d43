/*
 * Sends a user's invitation code to the server as a POST form field named inviteCode. A new HTTP
 * client is built for each call, and the server reply goes straight to the caller's listener.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

/**
 * Invitation code requests.
 */
public class InviteApi {

    /**
     * Redeems an invitation code that another user shared.
     */
    public static void sendInviteCode(Context context, String inviteCode, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        ContentValues values = new ContentValues();
        values.put("inviteCode", inviteCode);
        httpClient.enqueuePost(context.toString(), Urls.getReceiveInviteCodeUrl(), values, listener);
    }
}
