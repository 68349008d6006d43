/*
 * Every check answers false, and sendLoginRequest ignores its arguments; the class keeps no state.
 */
package com.jaltelio.QDReader.component.util;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK, which is not part of this build: WeChat counts as not installed and
 * no login request is sent.
 */
public class WeiXinUtil {
    public boolean isInstalled(Context context) {
        return false;
    }

    public boolean isVersionSupported(Context context) {
        return false;
    }

    public void sendLoginRequest(Context context, int type) {
    }
}
