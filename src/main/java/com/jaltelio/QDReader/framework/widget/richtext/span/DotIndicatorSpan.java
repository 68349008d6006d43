/*
 * Replaces a span of text with a strip nearly the width of the screen and draws five small grey
 * dots near its bottom edge. getSize and draw rebuild the same bounds from the screen width and
 * dimension resources, so the reserved width and the drawn area match. Sizes are read from
 * resources only when a Context is given, and computeBounds always reads through that Context.
 */
package com.jaltelio.QDReader.framework.widget.richtext.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.R2;

public class DotIndicatorSpan extends ReplacementSpan {

    /**
     * Sets vertical placement in the line: 1 centres the strip, 2 aligns it to the line top, and
     * any other value aligns it to the bottom.
     */
    protected int alignment = 1;
    protected int leftMargin = 0;
    protected int horizontalPadding = 0;
    protected int fontPadding = 0;
    protected int indicatorWidth = 0;
    protected int dotSpacing = 0;
    float dotRadius;

    protected Context context;

    public DotIndicatorSpan() {
        initDimensions();
    }

    public DotIndicatorSpan(Context context) {
        super();
        this.context = context;
        initDimensions();
    }

    private void initDimensions() {
        if (context != null) {
            horizontalPadding = context.getResources().getDimensionPixelSize(R2.Dimen.length_16);
            leftMargin = context.getResources().getDimensionPixelSize(R2.Dimen.length_0);
            dotSpacing = horizontalPadding;
            indicatorWidth = context.getResources().getDimensionPixelSize(R2.Dimen.length_84);
            fontPadding = context.getResources().getDimensionPixelSize(R2.Dimen.length_16);
            dotRadius = context.getResources().getDimensionPixelSize(R2.Dimen.length_2);
        }
    }

    /**
     * Width is the screen width minus both paddings and both margins. For example, screen 1080,
     * padding 48 and margin 0 give a rect from 0 to 984.
     */
    private Rect computeBounds() {
        int extraWidth = ScreenUtil.getScreenWidth() - horizontalPadding * 2 - leftMargin * 2;
        int height = context.getResources().getDimensionPixelSize(R2.Dimen.length_4);
        Rect rect = new Rect(leftMargin, 0, leftMargin + extraWidth, height);
        return rect;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontHeight) {
        Rect rect = computeBounds();

        if (fontHeight != null) {
            // The line's total extent becomes the rect height plus fontPadding: bottom minus
            // fontPadding above the baseline, and 2 * fontPadding below it.
            fontHeight.ascent = -rect.bottom + fontPadding;
            fontHeight.descent = 0 + fontPadding * 2;

            fontHeight.top = fontHeight.ascent;
            fontHeight.bottom = fontHeight.descent;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Rect rect = computeBounds();
        // save/restore keeps the translation from carrying into later drawing on the same canvas.
        canvas.save();
        int transY = bottom - rect.bottom;
        if (alignment == 1) {
            transY = bottom - (bottom - top) / 2 - rect.bottom / 2;
        } else if (alignment == 2) {
            transY = top;
        }

        canvas.translate(x, transY);

        drawDots(canvas);

        canvas.restore();
    }

    private void drawDots(Canvas canvas) {
        Rect rect = computeBounds();
        int width = rect.width();
        int height = rect.height();
        // The outer dots sit at the ends of an indicatorWidth-wide segment centred in the rect,
        // and the inner three step from startX by 2 * dotRadius + dotSpacing. For example, width
        // 984, indicatorWidth 252, radius 2 and spacing 16 give x = 366, 386, 406, 426 and 618.
        float startX = width / 2 - indicatorWidth / 2;
        float endX = width / 2 + indicatorWidth / 2;
        // Subtracting the radius puts the bottom of each dot on the rect's bottom edge.
        float startY = height - dotRadius;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFD5D8DB);
        canvas.drawCircle(startX, startY, dotRadius, paint);
        canvas.drawCircle(startX + 1 * (dotRadius * 2 + dotSpacing), startY, dotRadius, paint);
        canvas.drawCircle(startX + 2 * (dotRadius * 2 + dotSpacing), startY, dotRadius, paint);
        canvas.drawCircle(startX + 3 * (dotRadius * 2 + dotSpacing), startY, dotRadius, paint);
        canvas.drawCircle(endX, startY, dotRadius, paint);
    }

}
