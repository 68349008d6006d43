/*
 * Receives a view's size changes and touch input: down, up, scroll and scroll end, long press,
 * double tap.
 */
package com.jaltelio.QDReader.comic.bll;

import android.view.MotionEvent;

public interface GestureListener {

    void onDown(MotionEvent e);

    void onSizeChanged(int w, int h);

    boolean onTouchEvent(MotionEvent event);

    void onLongPress();

    void onUp(MotionEvent e);

    void onScroll(float distanceX, float distanceY);

    void onScrollEnd();

    void onDoubleTap();
}
