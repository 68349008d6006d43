/*
 * Adds rubber-band over-scroll to a view by acting as its touch listener. A down event only
 * records the finger's y. Each move is either left to the view or, once the view cannot scroll
 * further that way, shifts the view's translationY by a third of the finger's travel and reports
 * the offset. Releasing or cancelling during a drag starts a bounce animation back to 0, and a new
 * drag can interrupt that bounce and carry on from the offset it reached.
 */
package com.jaltelio.QDReader.readerengine.display.dragger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Lets a vertically scrolling view be pulled past its top or bottom edge. The view follows the
 * finger at a third of its speed and springs back on release; the listener hears each offset.
 */
public class PageDragger implements View.OnTouchListener {

    public static final int STATE_IDLE = 0;
    /** Pulled down past the top. */
    public static final int STATE_DRAG_START_SIDE = 1;
    /** Pulled up past the bottom. */
    public static final int STATE_DRAG_END_SIDE = 2;
    public static final int STATE_BOUNCE_BACK = 3;

    /**
     * Finger travel is divided by this, so a 30 px move shifts the view by 10 px.
     */
    private static final float DRAG_RATIO = 3.0f;
    /**
     * Bounce-back duration in milliseconds, as ValueAnimator takes it.
     */
    private static final int BOUNCE_DURATION = 200;

    private final View view;
    private OnDragUpdateListener dragListener;
    private int state = STATE_IDLE;
    private float lastY;
    /**
     * False before the first down or after up or cancel, so the next move only records its y
     * instead of measuring a jump.
     */
    private boolean hasLastY;
    /**
     * Kept across a cancelled bounce, so a drag that interrupts it starts from the offset already
     * reached.
     */
    private float distance;
    private ValueAnimator bounceAnimator;

    public PageDragger(View view) {
        this.view = view;
    }

    public void setDragListener(OnDragUpdateListener dragListener) {
        this.dragListener = dragListener;
    }

    public int getState() {
        return state;
    }

    public View getView() {
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                hasLastY = true;
                // Returning false leaves the down event to the view, so ordinary scrolling and
                // clicks still work.
                return false;
            case MotionEvent.ACTION_MOVE:
                return onMove(event.getY());
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hasLastY = false;
                if (state == STATE_DRAG_START_SIDE || state == STATE_DRAG_END_SIDE) {
                    bounceBack();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean onMove(float y) {
        if (!hasLastY) {
            lastY = y;
            hasLastY = true;
            return false;
        }
        float dy = y - lastY;
        lastY = y;
        if (state == STATE_IDLE || state == STATE_BOUNCE_BACK) {
            // canScrollVertically(-1) is false at the top, so a downward move there starts a top
            // pull; the bottom case mirrors it.
            if (dy > 0 && !view.canScrollVertically(-1)) {
                setState(STATE_DRAG_START_SIDE);
            } else if (dy < 0 && !view.canScrollVertically(1)) {
                setState(STATE_DRAG_END_SIDE);
            } else {
                return false;
            }
            // Cancelling marks the bounce as cancelled, so its end callback leaves state and
            // distance to this drag.
            if (bounceAnimator != null) {
                bounceAnimator.cancel();
            }
        }
        distance += dy / DRAG_RATIO;
        // Moving back across the resting position ends the drag and hands scrolling back to the view.
        if ((state == STATE_DRAG_START_SIDE && distance <= 0) || (state == STATE_DRAG_END_SIDE && distance >= 0)) {
            // Example: a top pull at distance 10 meets a 45 px upward move, giving 10 - 15 = -5,
            // so the view snaps to 0 and the move returns false.
            distance = 0;
            moveTo(state, 0);
            setState(STATE_IDLE);
            return false;
        }
        moveTo(state, distance);
        return true;
    }

    private void bounceBack() {
        setState(STATE_BOUNCE_BACK);
        bounceAnimator = ValueAnimator.ofFloat(distance, 0f);
        bounceAnimator.setDuration(BOUNCE_DURATION);
        bounceAnimator.setInterpolator(new DecelerateInterpolator());
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The final 0 is left to the end listener, and the state check stops frames once a
                // new drag has taken over.
                if (value != 0f && state == STATE_BOUNCE_BACK) {
                    distance = value;
                    moveTo(STATE_BOUNCE_BACK, value);
                }
            }
        });
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    distance = 0;
                    setState(STATE_IDLE);
                    moveTo(STATE_IDLE, 0);
                }
            }
        });
        bounceAnimator.start();
    }

    private void setState(int state) {
        this.state = state;
    }

    private void moveTo(int state, float offset) {
        view.setTranslationY(offset);
        if (dragListener != null) {
            dragListener.onDragUpdate(this, state, offset);
        }
    }
}
