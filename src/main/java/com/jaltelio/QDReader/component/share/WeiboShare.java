/*
 * Hands the item to shareByIntent for this package; the callback gets false when the app is
 * missing or cannot take the text.
 */
package com.jaltelio.QDReader.component.share;

import android.app.Activity;

import com.jaltelio.QDReader.component.entity.ShareItem;

/**
 * Shares to Weibo (target 5).
 */
public class WeiboShare extends ShareBase {

    @Override
    protected String getPackageName() {
        return "com.sina.weibo";
    }

    @Override
    public void startShare(Activity activity, ShareItem shareItem, ShareCallBack callBack) {
        shareByIntent(activity, shareItem, callBack);
    }
}
