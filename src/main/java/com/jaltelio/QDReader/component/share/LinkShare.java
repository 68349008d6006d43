/*
 * Copies only the URL through the inherited copy. A null or empty Url reports false and leaves the
 * clipboard untouched.
 */
package com.jaltelio.QDReader.component.share;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.entity.ShareItem;

/**
 * Copies the item's link to the clipboard (target 9); an item without a URL fails.
 */
public class LinkShare extends ClipboardShare {

    @Override
    public void startShare(Activity activity, ShareItem shareItem, ShareCallBack callBack) {
        if (TextUtils.isEmpty(shareItem.Url)) {
            callBack.onComplete(false, "", shareItem);
            return;
        }
        copy(activity, shareItem.Url);
        callBack.onComplete(true, "", shareItem);
    }
}
