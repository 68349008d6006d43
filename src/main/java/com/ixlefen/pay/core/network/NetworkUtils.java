/*
 * Connectivity check against the system's currently active network.
 */
package com.ixlefen.pay.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * False only when the system reports no connected network; without a context the answer is
     * true, so the failure keeps its own error code.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but not yet connected counts as unavailable, and so does
        // having no active network at all.
        return info != null && info.isConnected();
    }
}
