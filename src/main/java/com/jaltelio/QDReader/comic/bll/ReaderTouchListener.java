/*
 * Each touch phase gets its own callback. Only onTouchDown returns a value, so it alone can stop
 * the view from handling the gesture; the others are plain notifications.
 */
package com.jaltelio.QDReader.comic.bll;

import android.view.MotionEvent;

/**
 * The reader's page view reports touches here.
 */
public interface ReaderTouchListener {
    /**
     * True when the touch was used up and the view does nothing more with it.
     */
    boolean onTouchDown(MotionEvent e);

    void onTouchMove(MotionEvent e);

    /**
     * Raw x where the finger left and where the touch began.
     */
    void onTouchUp(float touchX, float resumeX);

    /**
     * The offsets are whole pixels.
     */
    void onDrag(int dX, int dY);

    void onTouchCancel();

    void onScrollStop();

    void onPointerChanged(MotionEvent e);

    void onSingleTap();
}
