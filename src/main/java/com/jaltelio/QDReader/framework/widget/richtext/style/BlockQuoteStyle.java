/*
 * Block-quote paragraph style. Its span class is BlockQuoteSpan. Before a quote is applied, it
 * removes bold style spans from the range. Toggling, detection and edit handling are left to
 * ParagraphStyle.
 */
package com.jaltelio.QDReader.framework.widget.richtext.style;

import android.graphics.Typeface;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;

import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;
import com.jaltelio.QDReader.framework.widget.richtext.span.BlockQuoteSpan;

public class BlockQuoteStyle extends ParagraphStyle {
    public BlockQuoteStyle(RichEditText editText) {
        super(editText);
        this.span = new BlockQuoteSpan();
    }

    @Override
    protected void applyParagraphSpan(boolean applied, Class<? extends LeadingMarginSpan> spanClass, int startPos,
                                      int endPos) {
        // When quoting, each bold StyleSpan overlapping the range is removed first. Any exception
        // during that loop is ignored, so the quote span is still applied afterwards.
        if (applied) {
            try {
                for (StyleSpan s : editText.getEditableText().getSpans(
                        startPos, endPos, StyleSpan.class)) {
                    if (s.getStyle() == Typeface.BOLD)
                        editText.getEditableText().removeSpan(s);
                }
            } catch (Exception e) {
            }
        }
        super.applyParagraphSpan(applied, spanClass, startPos, endPos);
    }

    @Override
    public boolean isStyledRange(int startPos, int endPos) {
        return super.isStyledRange(startPos, endPos);
    }

    /**
     * Left empty because ParagraphStyle.applyToSelection styles whole lines and does not call this
     * range method.
     */
    @Override
    protected void applyStyleRange(boolean applied, int startPos, int endPos) {

    }

    @Override
    public int getStyleType() {
        return 64;
    }

    @Override
    protected Class<? extends LeadingMarginSpan> getSpanClass() {
        return BlockQuoteSpan.class;
    }
}
