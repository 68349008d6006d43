/*
 * Draws the source once through a colour-matrix filter into a pooled ARGB_8888 bitmap of the
 * source's size. The class holds no settings, so all instances are equal and share the cache keys
 * derived from ID.
 */
package com.jaltelio.QDReader.framework.imageloader.transfor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Draws a bitmap with all colour saturation removed.
 */
public class GrayscaleTransformation extends BitmapTransformation {

    private static final String ID = "com.jaltelio.QDReader.framework.imageloader.transfor.GrayscaleTransformation";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 makes the matrix set red, green and blue to the same weighted sum of the
        // source channels, which gives grey, while alpha passes through unchanged.
        matrix.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Drawn at 0, 0 with no scaling, so every output pixel comes from the source pixel at the
        // same place.
        new Canvas(bitmap).drawBitmap(toTransform, 0, 0, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
