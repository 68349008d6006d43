/*
 * Wraps an activity's content in a FrameLayout that ViewDragHelper can drag horizontally.
 * attachToActivity moves the decor view's first child into this layout and puts the layout in its
 * place. Touches pass through onInterceptTouchEvent and onTouchEvent to the drag helper.
 * DragCallback clamps the content between 0 and the layout width, records the offset that onLayout
 * applies, reports progress to listeners, and on release settles the content fully open or back.
 * Reaching the full width finishes the activity once, and computeScroll keeps settle animations
 * running frame by frame.
 */
package com.jaltelio.QDReader.framework.widget.swipeback.core;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an activity's content and lets the user drag it to the right; released past the threshold
 * (or flung right) it slides out and the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {
    private static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    /**
     * A fraction of the width; 0.3 means a drag of 324 px on a 1080 px wide layout.
     */
    private static final float DEFAULT_SCROLL_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View contentView;
    private boolean enabled = true;
    private boolean fromEdge;
    /**
     * The current drag as a fraction of the width, from 0 to 1.
     */
    private float scrollPercent;
    /**
     * The left offset applied in onLayout, so a relayout during a drag keeps the content where it
     * was dragged.
     */
    private int contentLeft;
    /**
     * Makes onScrollOverThreshold fire once per crossing; it is reset on dropping back under the
     * threshold or on a new edge touch.
     */
    private boolean overThresholdReported;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Edge tracking makes isEdgeTouched work, which fromEdge mode depends on.
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouched(int edgeFlag);

        void onScrollOverThreshold();

        void onScrollChange(float fractionAnchor, int fractionScreen);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setEnableGesture(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFromEdge(boolean fromEdge) {
        this.fromEdge = fromEdge;
    }

    public boolean isSliding() {
        return dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
    }

    /**
     * Moves the activity's content from the decor view into this layout.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // There is nothing to move, or the layout is already attached (as on a second call), so
        // the content is not moved twice.
        if (decorChild == null || decorChild == this) {
            return;
        }
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        // Added after the content is moved, so the layout takes the content's place as the decor
        // view's child.
        decor.addView(this);
    }

    public void release() {
        listeners.clear();
        activity = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enabled || contentView == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !fromEdge
                && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                && canScrollLeft(contentView, (int) downX, (int) downY)) {
            // a list or pager under the finger takes the horizontal drag itself
            return false;
        }
        // If the drag helper throws ArrayIndexOutOfBoundsException, the event is simply not
        // intercepted.
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    private static boolean canScrollLeft(View view, int x, int y) {
        // Hit test in the parent's coordinates: views that are not visible, or not under the
        // point, cannot claim the drag.
        if (view.getVisibility() != VISIBLE || x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()) {
            return false;
        }
        // -1 asks whether the view can still scroll back towards its start. A rightward finger
        // drag would scroll such a view, so it takes precedence over swipe back.
        if (view.canScrollHorizontally(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Translates the point into the children's coordinates, including the group's own
            // scroll.
            int childX = x - view.getLeft() + view.getScrollX();
            int childY = y - view.getTop() + view.getScrollY();
            // Children are checked from last to first, so the topmost-drawn child is checked
            // first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (canScrollLeft(group.getChildAt(i), childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || contentView == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Always consumes, so later events of the gesture keep reaching the helper.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            // Only the horizontal position follows the drag; the top always stays at 0.
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the settle animation, and postInvalidateOnAnimation schedules
        // the next frame, which calls computeScroll again until settling ends.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (child != contentView) {
                return false;
            }
            boolean edgeTouched = dragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
            if (edgeTouched) {
                for (SwipeListener listener : listeners) {
                    listener.onEdgeTouched(EDGE_LEFT);
                }
                overThresholdReported = false;
            }
            // In fromEdge mode only a drag that began at the left edge captures the content;
            // otherwise any touch on the content does.
            return !fromEdge || edgeTouched;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper start a horizontal drag on this view.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps left within 0..width: the content can only move right, and never past the
            // layout's width.
            return Math.min(getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // For example, left 540 on a width of 1080 gives 0.5; a zero width gives 0 instead of
            // a division by zero.
            scrollPercent = getWidth() == 0 ? 0 : Math.abs((float) left / getWidth());
            if (scrollPercent < DEFAULT_SCROLL_THRESHOLD) {
                overThresholdReported = false;
            }
            for (SwipeListener listener : listeners) {
                listener.onScrollChange(scrollPercent, left);
            }
            // Reported only during an active drag, not while the helper is settling.
            if (scrollPercent >= DEFAULT_SCROLL_THRESHOLD && !overThresholdReported
                    && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                overThresholdReported = true;
                for (SwipeListener listener : listeners) {
                    listener.onScrollOverThreshold();
                }
            }
            if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
                // The field is cleared before finishing so a later position change at full width
                // does not finish again. Passing 0, 0 skips the exit animation, since the content
                // has already slid out.
                Activity finishing = activity;
                activity = null;
                finishing.finish();
                finishing.overridePendingTransition(0, 0);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A rightward fling always opens, however short the drag, and a leftward fling always
            // closes. With zero velocity the position decides: 0.4 of the width opens, and 0.2
            // snaps back.
            int left = xvel > 0 || (xvel == 0 && scrollPercent > DEFAULT_SCROLL_THRESHOLD) ? getWidth() : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            // The settle started here continues through computeScroll, which this invalidate
            // triggers.
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (SwipeListener listener : listeners) {
                listener.onScrollStateChange(state, scrollPercent);
            }
        }
    }
}
