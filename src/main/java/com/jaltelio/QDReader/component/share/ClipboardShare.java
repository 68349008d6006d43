/*
 * Copies the text joined by ShareBase.getShareText and reports success right away; LinkShare
 * reuses copy for the URL alone.
 */
package com.jaltelio.QDReader.component.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.jaltelio.QDReader.component.entity.ShareItem;

/**
 * Copies the item's title, description and URL to the clipboard (target 7).
 */
public class ClipboardShare extends ShareBase {

    @Override
    public void startShare(Activity activity, ShareItem shareItem, ShareCallBack callBack) {
        copy(activity, getShareText(shareItem));
        // Success is reported without checking the copy. callBack is used without a null check.
        callBack.onComplete(true, "", shareItem);
    }

    protected static void copy(Activity activity, String text) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
    }
}
