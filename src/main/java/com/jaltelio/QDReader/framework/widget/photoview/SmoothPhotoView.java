/*
 * Animates the view's scale and translation, not its layout, between the rectangle given to
 * animateFrom and the view's own place. run drives a ValueAnimator over a fraction, where 1 is the
 * rectangle and 0 is the view's bounds. applyFraction maps each value to a scale and a
 * translation, and the listener gets the status when the animation ends. animateFrom must be
 * called before an animation; otherwise the frames change nothing and only the end callback
 * happens.
 */
package com.jaltelio.QDReader.framework.widget.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * PhotoView that can grow out of a rectangle on the screen (the image's place on the page) to its
 * own bounds, and shrink back into it. The transform listener hears status 1 when the enter
 * animation ends and 2 when the exit animation ends.
 */
public class SmoothPhotoView extends PhotoView {
    private static final int STATUS_ENTERED = 1;
    private static final int STATUS_EXITED = 2;
    private static final long DURATION = 300L;

    public interface OnTransformListener {
        void onTransform(int status);
    }

    private OnTransformListener transformListener;
    private ValueAnimator animator;
    private int fromWidth;
    private int fromHeight;
    private int fromLeft;
    private int fromTop;
    private boolean hasFrom;

    public SmoothPhotoView(Context context) {
        super(context);
    }

    public SmoothPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTransformListener(OnTransformListener listener) {
        transformListener = listener;
    }

    /**
     * The rectangle (in window coordinates) the enter animation starts from and the exit
     * animation ends in.
     */
    public void animateFrom(int width, int height, int left, int top) {
        fromWidth = width;
        fromHeight = height;
        fromLeft = left;
        fromTop = top;
        hasFrom = true;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void startAnimation() {
        run(1f, 0f, STATUS_ENTERED);
    }

    public void startExitAnimation() {
        run(0f, 1f, STATUS_EXITED);
    }

    /**
     * fraction 1 is the from-rectangle, 0 the view's own bounds.
     */
    private void run(float start, float end, final int status) {
        // A second start while one animation runs is dropped, so enter and exit never overlap.
        if (isAnimating()) {
            return;
        }
        final int[] location = new int[2];
        // Read once at the start, so every frame measures its offset from the same window
        // position.
        getLocationInWindow(location);
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyFraction((Float) animation.getAnimatedValue(), location);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (transformListener != null) {
                    transformListener.onTransform(status);
                }
            }
        });
        animator.start();
    }

    private void applyFraction(float fraction, int[] location) {
        if (!hasFrom || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Scaling about the top-left corner lets the translation alone line that corner up with
        // the rectangle.
        setPivotX(0);
        setPivotY(0);
        // Linear between the two sizes: for a 1000 px wide view with fromWidth 250, scaleX is 0.25
        // when the fraction is 1 and 0.625 when it is 0.5.
        float scaleX = 1f + ((float) fromWidth / getWidth() - 1f) * fraction;
        float scaleY = 1f + ((float) fromHeight / getHeight() - 1f) * fraction;
        setScaleX(scaleX);
        setScaleY(scaleY);
        // At fraction 1 the top-left corner sits at (fromLeft, fromTop) in window coordinates; at
        // 0 the translation is zero.
        setTranslationX((fromLeft - location[0]) * fraction);
        setTranslationY((fromTop - location[1]) * fraction);
    }
}
