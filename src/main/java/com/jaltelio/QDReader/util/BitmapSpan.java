/*
 * An ImageSpan that centres its image vertically on the text line it replaces. draw moves the
 * canvas so the drawable's box sits midway between the paint's ascent and descent around the
 * baseline y. getSize falls back to ImageSpan's own measure when no context was kept.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class BitmapSpan extends ImageSpan {

    private Context context;

    public BitmapSpan(Drawable b) {
        super(b);
    }

    public BitmapSpan(Context context, Bitmap b) {
        super(context, b);
        this.context = context;
    }

    public BitmapSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    /**
     * With a context, the width is the drawable's right edge; only the two-argument Bitmap
     * constructor keeps a context.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (context != null && context.getResources() != null) {
            return getDrawable().getBounds().right;
        }
        return super.getSize(paint, text, start, end, fm);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // image to draw
        Drawable b = getDrawable();
        // font metrics of text to be replaced
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Midpoint of the text's ascent and descent, minus half the image height. For example,
        // baseline y=100, ascent -30, descent 8 and a 20 px tall image give (108+70)/2 - 20/2 = 89
        // - 10 = 79.
        int transY = ((y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2);
        // save and restore keep the translate from shifting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
