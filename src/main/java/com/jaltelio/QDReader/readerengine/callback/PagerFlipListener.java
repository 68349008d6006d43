/*
 * Callback contract through which the flip views report gestures to their host: flip starts in
 * either direction, center taps, long presses, end of book, mark-line popup events, settling
 * drags, and the start and end of scroll animations. It holds no state, and each method is a
 * one-way notification with no return value, so the host decides how to react.
 */
package com.jaltelio.QDReader.readerengine.callback;

/**
 * Events that the page-flip views (view.flip.*) report to the reader view that hosts them.
 * Direction 1 is the previous page, direction 2 the next one.
 */
public interface PagerFlipListener {

    /**
     * A flip to the previous page starts (tap, drag or scroll past the start).
     */
    void onFlipPrev();

    /**
     * A flip to the next page starts (tap, drag or scroll past the end).
     */
    void onFlipNext();

    void onCenterTap();

    /**
     * The last page of the book was reached; fired once until the gesture state is reset.
     */
    void onReachEnd();

    void showToast(int resId);

    /**
     * Takes int coordinates, whereas onShowMarkPop takes floats.
     */
    void onLongPress(int x, int y);

    /**
     * A mark-line selection ended at (x, y); dragged tells whether a handle was moved.
     */
    void onShowMarkPop(float x, float y, boolean dragged);

    /**
     * A touch ended while a flip ran with the mark popup shown.
     */
    void onMarkPopTap();

    /**
     * A released drag settles; true when the page turns forward.
     */
    void onPageTurn(boolean forward);

    void onScrollAnimationStart();

    void onScrollAnimationEnd(boolean finished);

    /**
     * The flip animation was stopped, or the page needs drawing again.
     */
    void onStopAnimAndRefresh();

    void setScrollPosition(int scrollY);
}
