/*
 * isConnected forwards to NetworkUtil.isNetworkAvailable and returns exactly its result.
 */
package com.jaltelio.QDReader.core.text;

import android.content.Context;

import com.jaltelio.QDReader.framework.core.util.NetworkUtil;

/**
 * Another name the callers use for NetworkUtil.
 */
public class NetUtil extends NetworkUtil {

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
