/*
 * Declares an authorization check for a Context and an authorize request from an Activity whose
 * outcome arrives through AuthCallback.onResult.
 */
package com.jaltelio.QDReader.readerengine.session;

import android.app.Activity;
import android.content.Context;

public interface AuthHelper {

    boolean isAuthorized(Context ctx);

    void authorize(Activity activity, String sourcePage, AuthCallback callback);

    interface AuthCallback {
        void onResult(boolean success);
    }
}
