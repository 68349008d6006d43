/*
 * Starts an asynchronous GET for the invite-code address. The answer reaches the caller only
 * through the given ResponseListener.
 */
package com.jaltelio.QDReader.share;

import android.content.Context;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

/**
 * Loads the user's own invitation code together with the share texts and links of the invite page
 * (ShareInviteCodeActivity reads the body as a ShareInviteCodeModel).
 */
public class InviteCodeApi {

    public static void loadInviteCode(Context context, ResponseListener listener) {
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        // Nothing is returned. Success or failure is delivered later to listener, and the
        // context's string form is passed along with the request.
        httpClient.enqueueGet(context.toString(), Urls.getCreateInviteCodeUrl(), listener);
    }
}
