/*
 * Copies the source into a pooled bitmap of the same size and strokes a white anti-aliased
 * rectangle over its edge; the stroke width is fixed in pixels when the object is built, and
 * equality and both cache keys follow that pixel value.
 */
package com.jaltelio.QDReader.framework.imageloader.transfor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Draws a white border of borderWidth density-independent pixels around a bitmap.
 */
public class BorderTransformation extends BitmapTransformation {

    private static final String ID = "com.jaltelio.QDReader.framework.imageloader.transfor.BorderTransformation";

    private final float borderPx;

    public BorderTransformation(Context context, int borderWidth) {
        // Converted once with the display density, e.g. 2 at density 3.0 gives 6 px, so instances
        // built for different densities are not equal.
        this.borderPx = borderWidth * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(toTransform, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(borderPx);
        // A stroke is centred on its path, so insetting the rectangle by half the width puts the
        // stroke's outer edge on the bitmap edge: a 6 px stroke covers 0 to 6.
        float half = borderPx / 2f;
        canvas.drawRect(half, half, bitmap.getWidth() - half, bitmap.getHeight() - half, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BorderTransformation && ((BorderTransformation) o).borderPx == borderPx;
    }

    @Override
    public int hashCode() {
        // The float is scaled by 100 and truncated, e.g. 6.0 adds 600; equal values always give
        // equal hashes.
        return ID.hashCode() + (int) (borderPx * 100);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + borderPx).getBytes(Charset.forName("UTF-8")));
    }
}
