/*
 * Bullet-list span with a fixed 8px leading margin. It draws a filled radius-3 circle only on the
 * first line of its range, and can be written to a Parcel as three ints. The nested
 * DotReplacementSpan instead takes an 8px slot inline in the text and draws the same kind of dot
 * at the start of its own range.
 */
package com.jaltelio.QDReader.framework.widget.richtext.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ReplacementSpan;

public class BulletListSpan extends BulletSpan
{
    public BulletListSpan()
    {
        // These final fields are fixed here, so getLeadingMargin always returns 2 + 6 = 8 and the
        // bullet is never coloured.
        bulletIndent = 2;
        colored = false;
        bulletColor = 0;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        writeSpanFields(dest, flags);
    }

    /**
     * The order is indent, colored as 1 or 0, then colour. Anything reading this Parcel must read
     * three ints in the same order.
     */
    public void writeSpanFields(Parcel dest, int flags)
    {
        dest.writeInt(bulletIndent);
        dest.writeInt(colored ? 1 : 0);
        dest.writeInt(bulletColor);
    }

    public int getLeadingMargin(boolean first)
    {
        return bulletIndent + 6;
    }

    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
        int top, int baseline, int bottom,
        CharSequence text, int start, int end,
        boolean first, Layout l)
    {
        Spanned spanned = (Spanned)text;
        int spanStart = spanned.getSpanStart(this);
        // Wrapped lines after the first have a different start, so only the span's first line gets
        // a bullet.
        if (spanStart == start)
        {
            // Style, and colour if it is changed, are saved and restored so later drawing with
            // this shared Paint is unaffected.
            Paint.Style paintStyle = p.getStyle();
            int oldColor = 0;
            if (colored)
            {
                oldColor = p.getColor();
                p.setColor(bulletColor);
            }
            p.setStyle(Paint.Style.FILL);
            // dir is +1 or -1, so the centre sits 3px into the margin from x in either text
            // direction.
            c.drawCircle(dir * 3 + x, (top + bottom) / 2.0f, 3, p);
            if (colored)
            {
                p.setColor(oldColor);
            }
            p.setStyle(paintStyle);
        }
    }

    private final int bulletIndent;
    private final boolean colored;
    private final int bulletColor;

    public static class DotReplacementSpan extends ReplacementSpan
    {
        /**
         * A fixed width of 8 reserves room for the radius-3 dot at x + 3 plus a gap, whatever text
         * the span covers.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return 8;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Spanned spanned = (Spanned)text;
            if (start == spanned.getSpanStart(this)) {
                Paint.Style oldStyle = paint.getStyle();
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x + 3, (top + bottom) / 2.0f, 3, paint);
                paint.setStyle(oldStyle);
            }
        }

        private final int dotWidth = 2;
    }
}
