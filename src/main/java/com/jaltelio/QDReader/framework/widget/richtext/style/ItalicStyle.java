/*
 * Italic character style that toggles, detects and extends StyleSpan(Typeface.ITALIC) spans
 * through the SpanStyle helpers.
 */
package com.jaltelio.QDReader.framework.widget.richtext.style;

import android.graphics.Typeface;

import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;

public class ItalicStyle extends SpanStyle {
    public ItalicStyle(RichEditText editText) {
        super(editText);
    }

    @Override
    protected void applyStyleRange(boolean applied, int startPos, int endPos) {
        applyStyle(applied, Typeface.ITALIC, startPos, endPos);
    }

    @Override
    public boolean isStyledRange(int startPos, int endPos) {
        return spanCovers(findStyleSpan(Typeface.ITALIC, startPos - 1, startPos), startPos, endPos);
    }

    @Override
    public void onTextInsert(int pos, int before, int count) {
        // Extends an italic span that ends right before pos over the inserted text, or starts a
        // new one. A count of zero changes nothing.
        applyStyleSpan(Typeface.ITALIC, pos, count);
    }

    @Override
    public int getStyleType() {
        return 2;
    }
}
