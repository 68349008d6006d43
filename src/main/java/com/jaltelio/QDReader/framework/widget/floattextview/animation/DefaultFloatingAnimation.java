/*
 * Drives a floating text with a single one-second animator from 0 to 1. Each frame, the fraction
 * sets the position: along the view's path measure when there is one, otherwise straight up by the
 * view's height. The same fraction fades the alpha. When the animation ends, the view removes
 * itself.
 */
package com.jaltelio.QDReader.framework.widget.floattextview.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PathMeasure;

import com.jaltelio.QDReader.framework.widget.floattextview.FloatingTextView;

/**
 * Lets the text rise by its own height while fading out (or follow the view's path when one was
 * given), then takes it off the screen.
 */
public class DefaultFloatingAnimation implements FloatingAnimation {
    private static final long DURATION = 1000L;

    @Override
    public void attach(final FloatingTextView view) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        // Reused on every frame to receive the path position, so no array is allocated per frame.
        final float[] pos = new float[2];
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Read on every frame rather than once, so a path measure set on the view after
                // attach is still used.
                PathMeasure measure = view.getPathMeasure();
                if (measure != null) {
                    // Distance along the path is its length times the fraction; on a 300 px path
                    // at fraction 0.5, the point is at 150 px. The tangent is not needed, so null
                    // is passed.
                    measure.getPosTan(measure.getLength() * fraction, pos, null);
                    view.setTranslationX(pos[0]);
                    view.setTranslationY(pos[1]);
                } else {
                    // Without a path, the view rises by exactly its height over the run, with x
                    // left unchanged.
                    view.setTranslationY(-view.getHeight() * fraction);
                }
                // Alpha falls linearly from 1 to 0 whichever movement is used.
                view.setAlpha(1f - fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only after the last frame, so the view is fully transparent when it is
                // removed.
                view.removeFromParent();
            }
        });
        animator.start();
    }
}
