/*
 * Routes the item through ShareBase.shareByIntent to the app with this package, failing at once
 * when that app is not installed.
 */
package com.jaltelio.QDReader.component.share;

import android.app.Activity;

import com.jaltelio.QDReader.component.entity.ShareItem;

/**
 * Shares to WeChat (targets 1 and 2).
 */
public class WechatShare extends ShareBase {

    @Override
    protected String getPackageName() {
        return "com.tencent.mm";
    }

    @Override
    public void startShare(Activity activity, ShareItem shareItem, ShareCallBack callBack) {
        shareByIntent(activity, shareItem, callBack);
    }
}
