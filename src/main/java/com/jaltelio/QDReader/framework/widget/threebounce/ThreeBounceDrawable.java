/*
 * Paints three dots in a row across its bounds, each swelling from nothing to full size and back,
 * while a looping 1.4-second animator drives a shared fraction from 0 to 1. The animator's update
 * callback stores the fraction and invalidates, and draw turns that fraction into each dot's
 * scale. start and stop act only on the animator, so the dots stay still until start is called.
 */
package com.jaltelio.QDReader.framework.widget.threebounce;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator of three dots that grow and shrink one after another.
 */
public class ThreeBounceDrawable extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Current animator value in [0, 1]; before the first update it is 0, which draws dot 0 at
     * scale 0, dot 1 at about 0.33 and dot 2 at about 0.67.
     */
    private float fraction;

    public ThreeBounceDrawable() {
        paint.setColor(0xFFFFFFFF);
        animator.setDuration(1400);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
    }

    public void setColor(int color) {
        // Paint.setColor replaces the alpha as well, so an alpha set earlier through setAlpha
        // gives way to the colour's own alpha.
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Three dots of diameter 2r fill the width exactly when r is width/6; a wide, short box
        // limits r to half the height instead, e.g. 120x30 bounds give min(20, 15) = 15.
        float radius = Math.min(bounds.width() / 6f, bounds.height() / 2f);
        float cy = bounds.exactCenterY();
        for (int i = 0; i < 3; i++) {
            // Each dot lags the previous one by a sixth of the cycle.
            float phase = (fraction + 1f - i / 6f) % 1f;
            // Adding 1 before the % keeps phase in [0, 1), because Java's % keeps the sign of the
            // dividend; this triangle wave then maps phase 0.25 to 0.5, 0.5 to the full size of 1,
            // and 0.75 back to 0.5.
            float scale = phase < 0.5f ? phase * 2 : (1f - phase) * 2;
            // Dot centres are at left + r, 3r and 5r; with r = 15 and left = 0 they are at 15, 45
            // and 75, so the row hugs the left edge when the height limits r.
            canvas.drawCircle(bounds.left + radius * (2 * i + 1), cy, radius * scale, paint);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fraction = (Float) animation.getAnimatedValue();
        invalidateSelf();
    }

    @Override
    public void start() {
        // Calling start on a running ValueAnimator restarts it from 0, so the guard keeps a second
        // start from making the dots jump.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // cancel leaves fraction at its last value, so a stopped drawable keeps showing the frame
        // it stopped on.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        // No invalidateSelf follows, so the new alpha appears on the next redraw.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the dots are painted and the rest of the bounds stays see-through, hence
        // TRANSLUCENT.
        return PixelFormat.TRANSLUCENT;
    }
}
