/*
 * Image span that draws its drawable vertically centered on the line's text rather than resting on
 * the baseline.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan
{
    //垂直居中
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    public CenteredImageSpan(Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        //文字上下边缘坐标之和，取一半即文字中线
        int currentHeight = (y + fm.descent) + ( y + fm.ascent);
        // Subtracting half the drawable's bottom, which is its height when its bounds start at 0,
        // puts its center on the text's middle. Example: y=100, ascent=-30 and descent=8 give 178,
        // halved to 89, so a drawable with bottom 20 starts at 79.
        int transY = (currentHeight)/2 - drawable.getBounds().bottom/2;
        // Save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
