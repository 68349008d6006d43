/*
 * Draws a circle-cropped bitmap for a key inside text, falling back to a circular default user
 * image when no source bitmap for the key is cached. The span takes no width in layout. The bitmap
 * is looked up, or built, on every draw, and any failure skips drawing.
 */
package com.jaltelio.QDReader.readerengine.entity.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.bitmap.BitmapDecoder;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.ReaderResources;

public class CircleBitmapSpan extends ReplacementSpan {

    /**
     * Passed to BitmapDecoder when cropping, and also used as the side of the source square and as
     * the drawn width.
     */
    private int radius;
    private String key;

    public CircleBitmapSpan(String key, int radius) {
        this.key = key;
        this.radius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // A zero width means surrounding text is laid out as if the span weren't there.
        return 0;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Bitmap bitmap = createCircleBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int left = (int)x;
        // The top-left radius-by-radius square of the bitmap is stretched to radius wide and the
        // full line height, so a line taller than radius distorts the circle.
        Rect drawRect = new Rect(left, top, left + radius, bottom);
        Rect srcRect = new Rect(0,0,radius, radius);
        canvas.drawBitmap(bitmap, srcRect, drawRect, null);
    }

    protected Bitmap createCircleBitmap(){
        Bitmap bitmap = null;
        try {
            // For key 42, the finished crop is read from cache key Circle_42 and its source from
            // key 42.
            String circleKey = "Circle_" + key;
            bitmap = ImageCache.get(circleKey);
            if (bitmap == null || bitmap.isRecycled()) {
                Bitmap source = ImageCache.get(key);
                if (source != null && !source.isRecycled()) {
                    // With a source present but a radius of zero or less, nothing is built and
                    // null is returned.
                    if (radius > 0) {
                        bitmap = BitmapDecoder.createCircleBitmap(circleKey, source, radius, false);
                    }
                } else {
                    // The fallback crop is looked up under Circle_Res_ plus the drawable id, so it
                    // does not depend on this span's key.
                    int defaultHead = ReaderResources.DrawableIds.user_default;
                    String resCircleKey = "Circle_Res_" + defaultHead;
                    bitmap = ImageCache.get(resCircleKey);
                    if (bitmap == null || bitmap.isRecycled()) {
                        Bitmap bitmapRes = BitmapDecoder.loadResourceBitmap(AppContext.get().getResources(),"Res_" + defaultHead, defaultHead);
                        if (bitmapRes != null && !bitmapRes.isRecycled()) {
                            bitmap = BitmapDecoder.createCircleBitmap(resCircleKey, bitmapRes, radius, false);
                        }
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // Errors, including running out of memory, yield null so draw returns without
            // painting.
            Logger.exception(e);
            bitmap = null;
        }

        return bitmap;
    }
}
