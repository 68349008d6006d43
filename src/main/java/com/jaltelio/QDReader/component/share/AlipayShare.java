/*
 * Sends the item through ShareBase.shareByIntent to the app with this package, and reports false
 * when that app is not installed.
 */
package com.jaltelio.QDReader.component.share;

import android.app.Activity;

import com.jaltelio.QDReader.component.entity.ShareItem;

/**
 * Shares to Alipay (target 6).
 */
public class AlipayShare extends ShareBase {

    @Override
    protected String getPackageName() {
        return "com.eg.android.AlipayGphone";
    }

    @Override
    public void startShare(Activity activity, ShareItem shareItem, ShareCallBack callBack) {
        shareByIntent(activity, shareItem, callBack);
    }
}
