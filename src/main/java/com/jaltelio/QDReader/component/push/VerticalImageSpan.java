/*
 * Draws a bitmap span shifted down by the font's ascent-minus-top gap, so the image starts at the
 * text ascent rather than the line top; a null or recycled bitmap draws nothing.
 */
package com.jaltelio.QDReader.component.push;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

    BitmapDrawable bitmap;

    public VerticalImageSpan(BitmapDrawable b, int verticalAlignment) {
        super(b, verticalAlignment);

        bitmap = b;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        // Both metrics are negative: top -30 and ascent -24 move the image 6 px down.
        canvas.translate(x, top + (paint.getFontMetricsInt().ascent - paint.getFontMetricsInt().top));
        if (bitmap != null && bitmap.getBitmap() != null && !bitmap.getBitmap().isRecycled())
            bitmap.draw(canvas);
        canvas.restore();
    }

}
