/*
 * Wraps one Bitmap, which may be null; PicCache checks for null before it recycles or measures it.
 */
package com.jaltelio.QDReader.comic.bitmap;

import android.graphics.Bitmap;

/**
 * A decoded picture kept in the comic caches.
 */
public class CachedBitmap {

    public final Bitmap bitmap;

    public CachedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
