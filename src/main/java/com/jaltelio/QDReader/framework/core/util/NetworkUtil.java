/*
 * Every query goes through activeInfo, which asks ConnectivityManager for the active network at
 * call time; no state is kept. A null context or a missing service gives null there, and every
 * public method reads that as no connection. The methods without a context use the application
 * from AppContext, and the one-line methods only forward to isNetworkAvailable or isWifi.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltelio.QDReader.framework.core.AppContext;

/**
 * Connection state of the device.
 */
public class NetworkUtil {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and that case is passed on as
        // is.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        // Being the active network is not enough; it must also report connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(AppContext.getApplication());
    }

    public static boolean isWifi() {
        NetworkInfo info = activeInfo(AppContext.getApplication());
        // Only the active network's type counts, so with both Wi-Fi and mobile up, the answer
        // follows whichever one the system has made active.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = activeInfo(AppContext.getApplication());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * -1 without a connection, else the ConnectivityManager type of the active network.
     */
    public static int getNetworkType() {
        NetworkInfo info = activeInfo(AppContext.getApplication());
        // When connected this is a type such as ConnectivityManager.TYPE_WIFI or TYPE_MOBILE.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    // Other names the callers use for isNetworkAvailable.
    public static boolean isNetworkConnected() { return isNetworkAvailable(); }
    public static boolean isAvailable() { return isNetworkAvailable(); }
    public static boolean isConnected() { return isNetworkAvailable(); }
    public static boolean isNetworkAllowed() { return isNetworkAvailable(); }
    public static boolean isOnline() { return isNetworkAvailable(); }
    public static boolean isNetworkReachable() { return isNetworkAvailable(); }

    // Other names the callers use for isWifi.
    public static boolean isWifiAvailable() { return isWifi(); }
    public static boolean isWifiConnected() { return isWifi(); }
}
