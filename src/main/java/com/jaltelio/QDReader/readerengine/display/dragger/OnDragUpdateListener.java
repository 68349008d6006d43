package com.jaltelio.QDReader.readerengine.display.dragger;

/**
 * Told of every step of an over-scroll drag that a {@link PageDragger} handles.
 */
public interface OnDragUpdateListener {

    /**
     * @param state    one of the PageDragger.STATE_* values
     * @param distance the view's current offset: above 0 when pulled down past the top, below 0
     *                 when pulled up past the bottom, 0 once it is back in place
     */
    void onDragUpdate(PageDragger dragger, int state, float distance);
}
