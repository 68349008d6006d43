/*
 * Reads the chat list gift height dimension once and serves the cached pixel value after that.
 */
package com.jaltelio.QDReader.core.text;

import android.content.Context;

import com.jaltelio.QDReader.core.AppResources;

import java.util.HashMap;

public class GiftHeightCache {
    private static HashMap<Integer, Object> cache = new HashMap();
    private static int giftHeight = -1;

    public static int getGiftHeight(Context context) {
        // -1 marks the value as not yet loaded. After the first call the context is ignored, so a
        // configuration change does not refresh the value.
        if (giftHeight == -1) {
            giftHeight = context.getResources().getDimensionPixelOffset(AppResources.DimenResources.chat_list_gift_height);
        }
        return giftHeight;
    }
}
