/*
 * Clips the image to a shape and can draw a ring on top. onDraw builds the clip from addShape at
 * the view's edge, lets the normal image drawing run inside it, then restores the canvas and
 * strokes the border on a second path from addShape, inset inwards. Each setter stores a value and
 * invalidates, so changes show on the next draw.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view clipped to a circle (round type 0) or a rounded rectangle (round type 1), with an
 * optional border drawn borderPadding inside the edge.
 */
public class ExtendRoundImageView extends AppCompatImageView {
    /**
     * Circle by default.
     */
    private int roundType = 0;
    private float cornerRadius;
    private int borderWidth;
    private int borderPadding;
    private int borderColor;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExtendRoundImageView(Context context) {
        super(context);
    }

    public ExtendRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundType(int roundType) {
        this.roundType = roundType;
        invalidate();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderPadding(int borderPadding) {
        this.borderPadding = borderPadding;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    private void addShape(Path path, float inset) {
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Any value other than 0 gives the rounded rectangle.
        if (roundType == 0) {
            // The circle uses the shorter side, so a 200x100 view gets a radius-50 circle centred
            // at (100, 50) and the sides are cut away.
            path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2f, Path.Direction.CW);
        } else {
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // clipPath is reused between draws, so it must be emptied before a shape is added.
        clipPath.reset();
        addShape(clipPath, 0);
        // Save and restore around the clip so that only the image is clipped and the border is
        // drawn on an unclipped canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            Path borderPath = new Path();
            // The stroke straddles its path, so insetting by half the width keeps it inside:
            // padding 4 and width 2 put the path 5px in and the stroke 4 to 6px from the edge.
            addShape(borderPath, borderPadding + borderWidth / 2f);
            canvas.drawPath(borderPath, borderPaint);
        }
    }
}
