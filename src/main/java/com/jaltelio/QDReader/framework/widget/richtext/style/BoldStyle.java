/*
 * Bold character style that toggles, detects and extends StyleSpan(Typeface.BOLD) spans through
 * the SpanStyle helpers.
 */
package com.jaltelio.QDReader.framework.widget.richtext.style;

import android.graphics.Typeface;

import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;

public class BoldStyle extends SpanStyle {
    public BoldStyle(RichEditText editText) {
        super(editText);
    }

    @Override
    protected void applyStyleRange(boolean applied, int startPos, int endPos) {
        applyStyle(applied, Typeface.BOLD, startPos, endPos);
    }

    @Override
    public boolean isStyledRange(int startPos, int endPos) {
        // Only the bold span touching the character before startPos is checked. The range counts
        // as bold when that one span covers startPos to endPos.
        return spanCovers(findStyleSpan(Typeface.BOLD, startPos - 1, startPos), startPos, endPos);
    }

    @Override
    public void onTextInsert(int pos, int before, int count) {
        applyStyleSpan(Typeface.BOLD, pos, count);
    }

    @Override
    public int getStyleType() {
        return 1;
    }
}
