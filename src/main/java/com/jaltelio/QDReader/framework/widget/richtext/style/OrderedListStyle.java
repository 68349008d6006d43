/*
 * Ordered-list paragraph style that supplies OrderedListSpan as the span class.
 * ParagraphStyle.removeBreakAt also gives special handling to paragraph markers wrapping an
 * OrderedListSpan.
 */
package com.jaltelio.QDReader.framework.widget.richtext.style;

import android.text.style.LeadingMarginSpan;

import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;
import com.jaltelio.QDReader.framework.widget.richtext.span.OrderedListSpan;

public class OrderedListStyle extends ParagraphStyle {
    public OrderedListStyle(RichEditText editText) {
        super(editText);
        this.span = new OrderedListSpan();
    }

    /**
     * Empty because lines are styled through ParagraphStyle.applyToSelection, never by character
     * range.
     */
    @Override
    protected void applyStyleRange(boolean applied, int startPos, int endPos) {

    }

    @Override
    public int getStyleType() {
        return 16;
    }

    @Override
    protected Class<? extends LeadingMarginSpan> getSpanClass() {
        return OrderedListSpan.class;
    }
}
