/*
 * Takes the same path as DefaultShare: a null package makes shareByIntent open the chooser, which
 * fails only when nothing accepts plain text.
 */
package com.jaltelio.QDReader.component.share;

import android.app.Activity;

import com.jaltelio.QDReader.component.entity.ShareItem;

/**
 * Shares through the system chooser (target 10).
 */
public class SystemShare extends ShareBase {

    @Override
    protected String getPackageName() {
        return null;
    }

    @Override
    public void startShare(Activity activity, ShareItem shareItem, ShareCallBack callBack) {
        shareByIntent(activity, shareItem, callBack);
    }
}
