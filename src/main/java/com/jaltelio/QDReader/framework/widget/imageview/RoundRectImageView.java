/*
 * Clips the image to a rounded rectangle that fills the view, then draws a one-pixel border over
 * it when a border color has been set. The radius defaults to 4 dp and can be replaced in pixels.
 */
package com.jaltelio.QDReader.framework.widget.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;

/**
 * ImageView drawn inside a rectangle with rounded corners.
 */
@SuppressLint("AppCompatCustomView")
public class RoundRectImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;
    private int borderColor;
    private Paint borderPaint;

    public RoundRectImageView(Context context) {
        this(context, null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default radius is converted from dp with DensityUtil.dip2px; setCornerRadius later
        // takes raw pixels.
        radius = DensityUtil.dip2px(4.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Restoring to the saved count removes the clip before the border is drawn.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        // a transparent border (0) draws nothing
        if (borderColor != 0) {
            // The border paint is created on the first draw that needs it and reused afterwards.
            if (borderPaint == null) {
                borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(1);
            }
            borderPaint.setColor(borderColor);
            // The border uses the same rect and radius as the clip, so it follows the image's
            // outline.
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }

    public void setCornerRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }
}
