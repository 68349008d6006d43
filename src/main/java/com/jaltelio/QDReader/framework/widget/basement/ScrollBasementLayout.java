/*
 * Stacks two full-height children one above the other and moves between them with a vertical drag.
 * The shared state is the floor currently shown (current) and a pixel offset (offset) that
 * onLayout adds to both children's positions. A drag is claimed in onInterceptTouchEvent only once
 * the visible floor cannot scroll any further in the drag's direction. After that, onTouchEvent
 * turns finger movement into offset. On release, finishSlide animates offset either back to zero
 * or a full floor height, then flips current and tells the listener.
 */
package com.jaltelio.QDReader.framework.widget.basement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two floors, each as high as the layout: the first child upstairs, the second child (the
 * basement) below it. Pulling up past the end of the upstairs content slides down to the
 * basement; pulling down at the top of the basement slides back. The listener hears the floor
 * reached.
 */
public class ScrollBasementLayout extends ViewGroup {

    public enum CurrentTargetIndex {
        UPSTAIRS, DOWNSTAIRS
    }

    public interface SlideDetailsListener {
        void onSlide(CurrentTargetIndex currentTargetIndex);
    }

    /**
     * A release switches floors only when the drag covered more than this share of the height;
     * with a height of 1000 px, the drag must exceed 200 px.
     */
    private static final float SWITCH_FRACTION = 0.2f;
    private static final long DURATION = 300L;

    private SlideDetailsListener listener;
    private CurrentTargetIndex current = CurrentTargetIndex.UPSTAIRS;
    private boolean basementEnable = true;
    /**
     * Movement smaller than this, in pixels, is treated as a tap and never starts a drag.
     */
    private final int touchSlop;
    /**
     * Y of the gesture start; it is reset once a drag is claimed so that offset is measured from
     * that point.
     */
    private float downY;
    /**
     * Drag displacement in pixels: zero or negative upstairs, zero or positive downstairs, and
     * animated during finishSlide.
     */
    private float offset;
    /**
     * Set only by onInterceptTouchEvent, and cleared on ACTION_DOWN and on release.
     */
    private boolean dragging;

    public ScrollBasementLayout(Context context) {
        this(context, null);
    }

    public ScrollBasementLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(SlideDetailsListener listener) {
        this.listener = listener;
    }

    public void setBasementEnable(boolean enable) {
        basementEnable = enable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is forced to exactly the layout's own size, which is why each floor fills
        // the screen.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // Downstairs, both floors shift up by one height. For a height of 800, the first child's
        // top is -800 and the second's is 0.
        int base = current == CurrentTargetIndex.UPSTAIRS ? 0 : -height;
        // Only the first two children are positioned; any further child is measured but never laid
        // out.
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            // For example, upstairs with height 800 and offset -200, the first child's top is -200
            // and the second's is 600, so the basement peeks in from below.
            int top = base + i * height + (int) offset;
            child.layout(0, top, r - l, top + height);
        }
    }

    private View floor(int index) {
        // Returns null when the child is missing; the intercept path only calls this after
        // checking that two children exist.
        return index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disabled, or with fewer than two floors, every touch passes straight to the children.
        if (!basementEnable || getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Upstairs, a drag needs the finger to move up past the slop (negative dy) while
                // the first floor can no longer scroll toward its end.
                if (current == CurrentTargetIndex.UPSTAIRS && dy < -touchSlop && !ViewCompat.canScrollVertically(floor(0), 1)) {
                    dragging = true;
                } else if (current == CurrentTargetIndex.DOWNSTAIRS && dy > touchSlop && !ViewCompat.canScrollVertically(floor(1), -1)) {
                    dragging = true;
                }
                if (dragging) {
                    // Restarting from the current Y makes the offset begin at zero instead of
                    // jumping by the slop distance.
                    downY = ev.getY();
                }
                return dragging;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is consumed, but only a drag claimed by the intercept moves anything.
        if (!dragging) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The offset is clamped to the allowed direction, so dragging upstairs can never
                // pull the first floor down, and the reverse holds in the basement.
                offset = current == CurrentTargetIndex.UPSTAIRS ? Math.min(0, dy) : Math.max(0, dy);
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The switch decision is made once, from the last offset; a release before any
                // ACTION_MOVE leaves offset at zero and snaps back.
                boolean switchFloor = Math.abs(offset) > getHeight() * SWITCH_FRACTION;
                finishSlide(switchFloor);
                return true;
            default:
                return true;
        }
    }

    /**
     * Animates offset to 0 to snap back, or to one full height in the drag's direction to switch
     * floors. At the end, offset returns to 0 and current flips, which lands both children where
     * the animation left them. Upstairs with height 1000, the target is -1000; afterwards the base
     * is -1000 with offset 0, which is the same positions.
     */
    private void finishSlide(final boolean switchFloor) {
        float target = 0;
        if (switchFloor) {
            target = current == CurrentTargetIndex.UPSTAIRS ? -getHeight() : getHeight();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This reset must come together with the flip of current, or the next layout would
                // apply the shift twice.
                offset = 0;
                if (switchFloor) {
                    current = current == CurrentTargetIndex.UPSTAIRS ? CurrentTargetIndex.DOWNSTAIRS : CurrentTargetIndex.UPSTAIRS;
                    if (listener != null) {
                        listener.onSlide(current);
                    }
                }
                requestLayout();
            }
        });
        animator.start();
    }
}
