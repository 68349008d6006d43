/*
 * Draws a circular progress indicator that fits the smaller half of the view. The setters store
 * the circle colour, a progress value clamped to 0..100 and an optional centre label, and each one
 * calls invalidate so onDraw repaints from those fields. onDraw paints the filled disc first, then
 * a white stroked arc that starts at -90 degrees, then the label, centred vertically using the
 * font metrics.
 */
package com.jaltelio.QDReader.framework.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;

/**
 * Download progress ring: a filled circle, an arc from twelve o'clock sweeping progress percent of
 * the turn, and a line of text in the middle.
 */
public class QDCircleProgressBar extends View {
    private static final int MAX = 100;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;
    private String progressText;

    public QDCircleProgressBar(Context context) {
        this(context, null);
    }

    public QDCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QDCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.FILL);
        // The disc is transparent until setCricleColor is called, so by default only the arc and
        // the text show.
        circlePaint.setColor(Color.TRANSPARENT);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DensityUtil.dip2px(2.0F));
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dip2px(10.0F));
    }

    public void setCricleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    /**
     * Clamped to 0..100.
     */
    public void setProgress(int progress) {
        // Example: 150 is stored as 100 and -5 as 0, so the sweep in onDraw always stays within
        // 0..360 degrees.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressText(String text) {
        progressText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = arcPaint.getStrokeWidth();
        // The radius is inset by the stroke width so the stroke, which is centred on the path, is
        // not clipped at the view's edge. A view smaller than twice the stroke gets a radius of 0
        // or less and nothing is drawn.
        float radius = Math.min(cx, cy) - stroke;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, circlePaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at twelve o'clock and sweeps 3.6 degrees per percent; progress 25 sweeps
        // 90 degrees clockwise to three o'clock. Multiplying by 360f first keeps the integer
        // progress from being truncated.
        canvas.drawArc(arcRect, -90, 360f * progress / MAX, false, arcPaint);
        if (!TextUtils.isEmpty(progressText)) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting their average lowers the
            // baseline by half the glyph height and centres the text on cy; ascent -10 and descent
            // 3 put the baseline at cy + 3.5.
            canvas.drawText(progressText, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }
}
