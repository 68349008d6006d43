/*
 * Writes error-level log lines, under the fixed tag or one the caller supplies, only while
 * ApiUrls.debug is true.
 */
package com.ixlefen.ywlogin;

import android.util.Log;

public class LoginLog {

    private static String TAG = "LoginSDK";

    public static void logError(String message) {
        if(ApiUrls.debug){
            Log.e(TAG, message);
        }
    }

    public static void logErrorWithTag(String tag, String message) {
        if(ApiUrls.debug){
            Log.e(tag, message);
        }
    }
    
}
