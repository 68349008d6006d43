/*
 * Passes the item to ShareBase.shareByIntent for the app with this package; when that app is
 * absent, the callback gets false.
 */
package com.jaltelio.QDReader.component.share;

import android.app.Activity;

import com.jaltelio.QDReader.component.entity.ShareItem;

/**
 * Shares to QQ (targets 3 and 4).
 */
public class QQShare extends ShareBase {

    @Override
    protected String getPackageName() {
        return "com.tencent.mobileqq";
    }

    @Override
    public void startShare(Activity activity, ShareItem shareItem, ShareCallBack callBack) {
        shareByIntent(activity, shareItem, callBack);
    }
}
