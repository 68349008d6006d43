/*
 * Span that draws and measures its text at a fixed 18dp size, fake bold, in a fixed colour, with
 * no leading margin and nothing drawn in the margin. It also carries a level, clamped to 1..6, and
 * a scale looked up from HEADING_SCALES. The paint settings shown do not depend on either value.
 */
package com.jaltelio.QDReader.framework.widget.richtext.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;

public class BlockQuoteSpan extends MetricAffectingSpan implements LeadingMarginSpan
{
    private static final float[] HEADING_SCALES = {
        1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f};
    private final float scale;
    private int level;

    public BlockQuoteSpan()
    {
        this(1);
    }

    public BlockQuoteSpan(int level)
    {
        this.level = level;
        // Clamping keeps the index level - 1 inside the six-entry table. Level 9 becomes 6 (scale
        // 1.0), and level 0 or -3 becomes 1 (scale 1.5).
        if (this.level > HEADING_SCALES.length) {
            this.level = HEADING_SCALES.length;
        } else if (this.level <= 0) {
            this.level = 1;
        }
        scale = HEADING_SCALES[this.level - 1];
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        ds.setTextSize(DensityUtil.dpToPx(18.0f));
        ds.setFakeBoldText(true);
        ds.setColor(0xffcbb693);
    }

    @Override
    public void updateMeasureState(TextPaint ds)
    {
        // This repeats the draw-state settings so that line measurement uses the same size and
        // boldness as drawing.
        ds.setTextSize(DensityUtil.dpToPx(18.0f));
        ds.setFakeBoldText(true);
        ds.setColor(0xffcbb693);
    }

    public int getLevel()
    {
        return level;
    }

    public int getLeadingMargin(boolean first)
    {
        return 0;
    }

    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
        int top, int baseline, int bottom,
        CharSequence text, int start, int end,
        boolean first, Layout layout)
    {
    }
}
