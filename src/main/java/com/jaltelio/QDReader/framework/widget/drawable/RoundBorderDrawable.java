/*
 * Paints a rounded rectangle inside its bounds: an optional fill first, then a stroke on top. The
 * stroke width, radius and fill flag are fixed at construction. Alpha and color filter are applied
 * to both paints together.
 */
package com.jaltelio.QDReader.framework.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Rounded rectangle with a border and an optional fill. A negative radius rounds the ends fully
 * (half the height).
 */
public class RoundBorderDrawable extends Drawable {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept apart from the paint because draw insets the shape by half of it.
     */
    private final float strokeWidth;
    private final float radius;
    /**
     * False for the stroke-only constructor, whose fill color of 0 is then never drawn.
     */
    private final boolean filled;
    private final RectF rect = new RectF();

    public RoundBorderDrawable(int strokeColor, float strokeWidth, float radius) {
        this(strokeColor, strokeWidth, 0, radius, false);
    }

    public RoundBorderDrawable(int strokeColor, float strokeWidth, int fillColor, float radius) {
        this(strokeColor, strokeWidth, fillColor, radius, true);
    }

    private RoundBorderDrawable(int strokeColor, float strokeWidth, int fillColor, float radius, boolean filled) {
        this.strokeWidth = strokeWidth;
        this.radius = radius;
        this.filled = filled;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // A stroke is centered on its path, so the shape is inset by half the width to keep the
        // outer edge inside the bounds. With width 4 and bounds 0 to 100, the rect is 2 to 98.
        float half = strokeWidth / 2;
        rect.set(getBounds());
        rect.inset(half, half);
        // A rect 40 px high with a negative radius gets corners of 20, making fully round ends.
        float r = radius < 0 ? rect.height() / 2 : radius;
        if (filled) {
            // The fill goes down first so that the border is drawn over its edge.
            canvas.drawRoundRect(rect, r, r, fillPaint);
        }
        canvas.drawRoundRect(rect, r, r, strokePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        strokePaint.setColorFilter(colorFilter);
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the rounded shape stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
