/*
 * Draws a moving double wave. Each onDraw rebuilds two filled paths by sampling cosine and sine of
 * x with a phase that shifts every frame, paints both in white with the second one translucent,
 * and schedules the next draw 20 ms later, so the animation continues while the view is drawn. An
 * optional listener is given the top wave's height at every sampled point.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    private OnWaveAnimationListener listener;
    /**
     * Lowered by 0.1 radian per frame, which shifts both waves sideways.
     */
    private float phase;
    private DrawFilter drawFilter;
    private Path wavePathTop = new Path();
    private Path wavePathBottom = new Path();
    private Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bottomPaint;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topPaint.setAntiAlias(true);
        topPaint.setStyle(Paint.Style.FILL);
        topPaint.setColor(0xffffffff);

        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint.setAntiAlias(true);
        bottomPaint.setStyle(Paint.Style.FILL);
        bottomPaint.setColor(0xffffffff);
        // Alpha 80 of 255 makes the second wave translucent over the first.
        bottomPaint.setAlpha(80);

        // Adds anti-aliasing and bitmap filtering to everything drawn on the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        wavePathTop.reset();
        wavePathBottom.reset();

        phase -= .1f;

        // Scales x so that one full wave period spans the view's width.
        double w = 2 * Math.PI / this.getWidth();
        float y;
        float top;

        wavePathTop.moveTo(this.getLeft(), this.getBottom());
        wavePathBottom.moveTo(this.getLeft(), this.getBottom());

        // Samples every 20 px; the first wave stays between 0 and 16 px and the second between -8
        // and 8. Example: x 0 and phase 0 give top 16 and y 0.
        for (float x = 0; x <= this.getWidth(); x += 20) {
            top = (float) ((8 * Math.cos(x * w + phase)) + 8);
            y = (float) ((8 * Math.sin(x * w + phase)));
            wavePathTop.lineTo(x, top);
            wavePathBottom.lineTo(x, y);
            if (listener != null) {
                // Called once per sample per frame; a 400 px wide view samples x 0 to 400, giving
                // 21 calls per frame.
                listener.onWaveUpdate(top);
            }
        }

        wavePathTop.lineTo(this.getRight(), this.getBottom());
        wavePathBottom.lineTo(this.getRight(), this.getBottom());
        canvas.drawPath(wavePathTop, topPaint);
        canvas.drawPath(wavePathBottom, bottomPaint);
        // Re-invalidates after 20 ms, so the view redraws about 50 times a second.
        postInvalidateDelayed(20);
    }

    public void setOnWaveAnimationListener(OnWaveAnimationListener mListener) {
        this.listener = mListener;
    }

    public interface OnWaveAnimationListener {
        void onWaveUpdate(float y);
    }
}
