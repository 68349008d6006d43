/*
 * Strikethrough style built on StrikethroughSpan, using the class-keyed SpanStyle helpers to
 * toggle it, detect it and extend it while typing.
 */
package com.jaltelio.QDReader.framework.widget.richtext.style;

import android.text.style.StrikethroughSpan;

import com.jaltelio.QDReader.framework.widget.richtext.RichEditText;

public class StrikethroughStyle extends SpanStyle {
    public StrikethroughStyle(RichEditText editText) {
        super(editText);
    }

    @Override
    protected void applyStyleRange(boolean applied, int startPos, int endPos) {
        // applySpan merges the new span with neighbours when applying and cuts a hole when
        // removing.
        applySpan(applied, new StrikethroughSpan(), startPos, endPos);
    }

    @Override
    public boolean isStyledRange(int startPos, int endPos) {
        // Only the first strikethrough span touching the character before startPos is tested. If
        // there is none the result is false; otherwise that span must cover startPos..endPos.
        StrikethroughSpan[] strikes = getSpansOf(
                StrikethroughSpan.class, startPos - 1, startPos);
        if (strikes.length == 0)
            return false;
        return spanCovers(strikes[0], startPos, endPos);
    }

    @Override
    public void onTextInsert(int pos, int before, int count) {
        applySpanClass(StrikethroughSpan.class, pos, count);
    }

    @Override
    public int getStyleType() {
        return 8;
    }
}
