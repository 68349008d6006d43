/*
 * Contract for a string-keyed store of Bitmaps with put, get and remove.
 */
package com.jaltelio.QDReader.framework.core.bitmap;

import android.graphics.Bitmap;

public interface BitmapCache {
    boolean put(String key, Bitmap bitmap);

    Bitmap remove(String key);

    Bitmap get(String key);
}
