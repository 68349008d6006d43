/*
 * Underline style built on UnderlineSpan, using the class-keyed SpanStyle helpers to toggle it
 * over a range, report whether a range is underlined and extend it as text is typed.
 */
package com.jaltelio.QDReader.framework.widget.richtext.style;

import android.text.style.UnderlineSpan;

import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;

public class UnderlineStyle extends SpanStyle {
    public UnderlineStyle(RichEditText editText) {
        super(editText);
    }

    @Override
    protected void applyStyleRange(boolean applied, int startPos, int endPos) {
        applySpan(applied, new UnderlineSpan(), startPos, endPos);
    }

    @Override
    public boolean isStyledRange(int startPos, int endPos) {
        // The range counts as underlined only if the first underline span touching the character
        // before startPos covers it. If none is found, the result is false.
        UnderlineSpan[] strikes = getSpansOf(
                UnderlineSpan.class, startPos - 1, startPos);
        if (strikes.length == 0)
            return false;
        return spanCovers(strikes[0], startPos, endPos);
    }

    @Override
    public void onTextInsert(int pos, int before, int count) {
        applySpanClass(UnderlineSpan.class, pos, count);
    }

    @Override
    public int getStyleType() {
        return 4;
    }
}
