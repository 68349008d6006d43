package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

/**
 * Stand-in for the LINE SDK's login (a sign-in SDK, not rebuilt). There is no LINE app here: the
 * login intent opens nothing that signs in, and every result reads as cancelled.
 */
public class LineLoginApi {

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent("com.linecorp.linesdk.auth.LOGIN").putExtra("channelId", channelId);
    }

    /**
     * Ignores the intent; the LINE SDK reads the result that its login screen put into it.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("not signed in"));
    }
}
