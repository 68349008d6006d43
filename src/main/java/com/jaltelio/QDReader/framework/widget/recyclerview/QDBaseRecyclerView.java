/*
 * RecyclerView that scales vertical fling speed and stands between the caller's scroll listener
 * and the view. setOnScrollListener stores the caller's listener and installs one internal
 * listener that forwards to it. The internal listener passes on every state change but only
 * downward onScrolled calls (positive dy). When scrolling stops at offset 0, it sends the caller
 * one synthetic onScrolled(0, 0) and stays silent about later stops at the top until
 * resetScrolledToTop clears the flag.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public abstract class QDBaseRecyclerView extends RecyclerView {

    /**
     * Multiplier on vertical fling velocity; 1 leaves flings unchanged.
     */
    private double flingScale = 1;

    private OnScrollListener userScrollListener;
    private OnScrollListener internalScrollListener;

    /**
     * Set once a stop at the top has been reported; only resetScrolledToTop clears it.
     */
    boolean scrolledToTop = false;

    public QDBaseRecyclerView(Context context) {
        super(context);
    }

    public QDBaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDBaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The internal listener reads this field on each event, so swapping the caller's listener
        // needs no new registration.
        userScrollListener = listener;
        installInternalScrollListener();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Example: velocityY 4000 with flingScale 0.5 becomes 2000. The cast truncates toward
        // zero, and horizontal velocity is passed through unchanged.
        return super.fling(velocityX, (int) ((double) velocityY * flingScale));
    }

    public void installInternalScrollListener() {
        // Created and registered only once; later calls do nothing. The super call skips this
        // class's override, which would otherwise overwrite userScrollListener with the internal
        // listener.
        if (internalScrollListener == null) {
            internalScrollListener = new OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (userScrollListener != null) {
                        userScrollListener.onScrollStateChanged(recyclerView, newState);
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (recyclerView != null) {
                            int distance = recyclerView.computeVerticalScrollOffset();
                            // A vertical offset of 0 means the content rests at its top.
                            if (distance == 0) {
                                if (!scrolledToTop) {
                                    scrolledToTop = true;
                                    if (userScrollListener != null) {
                                        userScrollListener.onScrolled(recyclerView, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (userScrollListener != null) {
                        // Calls with zero or upward dy are dropped, so the synthetic (0, 0) sent
                        // when scrolling stops at the top is the only zero-delta call the caller
                        // receives.
                        if (dy > 0) {
                            userScrollListener.onScrolled(recyclerView, dx, dy);
                        }
                    }
                }
            };
            super.setOnScrollListener(internalScrollListener);
        }
    }

    public boolean isScrolling() {
        // True while dragging and while settling.
        return getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Takes effect on the next fling.
     */
    public void setflingScale(double flingScale) {
        this.flingScale = flingScale;
    }

    public void resetScrolledToTop() {
        scrolledToTop = false;
    }
}
