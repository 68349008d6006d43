/*
 * Numbers list items at draw time by counting the other OrderedListSpans that begin earlier in the
 * same text, so numbering follows insertions and deletions without storing any index.
 */
package com.jaltelio.QDReader.framework.widget.richtext.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Numbered list paragraph: the first line of each item gets "n." in its margin, n counting the
 * ordered-list items that start before it.
 */
public class OrderedListSpan implements LeadingMarginSpan {
    private static final int MARGIN = 40;

    public OrderedListSpan() {
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return MARGIN;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // Only the first line of a paragraph in spanned text can get a number.
        if (!first || !(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        // A paragraph inside this span but not at its start gets no number.
        if (spanned.getSpanStart(this) != start) {
            return;
        }
        int number = 1;
        // Every earlier ordered span in the whole text counts, not just adjacent ones; spans
        // starting at 0 and 20 before this one at 40 give number 3.
        for (OrderedListSpan other : spanned.getSpans(0, start, OrderedListSpan.class)) {
            if (other != this && spanned.getSpanStart(other) < start) {
                number++;
            }
        }
        Paint.Style style = p.getStyle();
        // The paint's style is switched to FILL for the number and restored afterwards, because
        // the same paint draws the rest of the line.
        p.setStyle(Paint.Style.FILL);
        c.drawText(number + ".", x, baseline, p);
        p.setStyle(style);
    }
}
