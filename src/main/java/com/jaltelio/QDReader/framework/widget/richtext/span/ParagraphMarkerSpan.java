/*
 * Draws a LeadingMarginSpan's margin inline and uses its non-first-line width as the span's size;
 * leadingMargin must be set before layout.
 */
package com.jaltelio.QDReader.framework.widget.richtext.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LeadingMarginSpan;
import android.text.style.ReplacementSpan;

public class ParagraphMarkerSpan extends ReplacementSpan {

    LeadingMarginSpan leadingMargin;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return leadingMargin.getLeadingMargin(false);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int dir = 1;
        // Draws the margin as a non-first line running left to right, with baseline 0 and no
        // Layout.
        leadingMargin.drawLeadingMargin(canvas, paint, (int)x, dir, top, 0, bottom, text, start, end, false, null);
    }

    public LeadingMarginSpan getLeadingMargin() {
        return leadingMargin;
    }

}
