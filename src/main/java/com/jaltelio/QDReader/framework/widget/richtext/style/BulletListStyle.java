/*
 * Bullet-list paragraph style. It supplies BulletListSpan as the span class and leaves toggling,
 * detection and newline handling to ParagraphStyle.
 */
package com.jaltelio.QDReader.framework.widget.richtext.style;

import android.text.style.LeadingMarginSpan;

import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;
import com.jaltelio.QDReader.framework.widget.richtext.span.BulletListSpan;

public class BulletListStyle extends ParagraphStyle {
    public BulletListStyle(RichEditText editText) {
        super(editText);
        this.span = new BulletListSpan();
    }

    /**
     * Empty because ParagraphStyle.applyToSelection applies list spans to whole lines instead.
     */
    @Override
    protected void applyStyleRange(boolean applied, int startPos, int endPos) {
    }

    @Override
    public int getStyleType() {
        return 32;
    }


    @Override
    protected Class<? extends LeadingMarginSpan> getSpanClass() {
        return BulletListSpan.class;
    }
}
