/*
 * Metric-affecting span that scales the text size and makes it bold. It is applied both when
 * measuring and when drawing, so line layout matches the painted glyphs.
 */
package com.jaltelio.QDReader.framework.widget.richtext.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Heading h1 to h6: bold text, scaled from 1.5 times (h1) down to normal size (h6).
 */
public class HeadingSpan extends MetricAffectingSpan {
    private static final float[] HEADING_SCALES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f};

    private final float scale;

    public HeadingSpan(int level) {
        // Levels outside 1..6 are clamped: 0 becomes h1 at 1.5 times, and 9 becomes h6 at normal
        // size.
        scale = HEADING_SCALES[Math.max(1, Math.min(level, HEADING_SCALES.length)) - 1];
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setTextSize(paint.getTextSize() * scale);
        paint.setFakeBoldText(true);
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
    }
}
