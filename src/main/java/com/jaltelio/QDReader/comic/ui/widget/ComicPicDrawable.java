/*
 * Wraps a picture bitmap as a BitmapDrawable whose drawing is skipped once the bitmap has been
 * recycled elsewhere.
 */
package com.jaltelio.QDReader.comic.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * Draws a comic picture; a picture already freed draws nothing instead of failing.
 */
public class ComicPicDrawable extends BitmapDrawable {

    public ComicPicDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        // Canvas throws when asked to draw a recycled bitmap, so the check is made on every draw,
        // not once at construction.
        if (bitmap != null && !bitmap.isRecycled()) {
            super.draw(canvas);
        }
    }
}
