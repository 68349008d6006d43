/*
 * Scroll view that passes on touch moves where horizontal travel exceeds vertical travel.
 * onTouchEvent records the down position, then on each move compares absolute distances from it.
 * It returns false for mostly horizontal moves instead of scrolling, so the event is left
 * unconsumed. All other events go to the QDScrollView base.
 */
package com.jaltelio.QDReader.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jaltelio.QDReader.framework.widget.customerview.QDScrollView;

public class QDLastPageScrollView extends QDScrollView {

    /**
     * Down coordinates are overwritten on every ACTION_DOWN and read on each following
     * ACTION_MOVE.
     */
    private float downX = 0;
    private float downY = 0;
    private GestureDetector gestureDetector;


    public QDLastPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollDirectionListener());
    }

    public QDLastPageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new ScrollDirectionListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are truncated to whole pixels. For example, a move of 30 px across and
                // 10 px down gives moveY 10 < moveX 30, so the event is not handled here.
                int moveX = (int) Math.abs(x-downX);
                int moveY = (int) Math.abs(y-downY);
                if (moveY < moveX) {
                    return false;
                }
                break;

        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    //判断滚动的方向
    class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True when the step's vertical distance is larger than its horizontal one. Equal
            // distances give false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }


}
