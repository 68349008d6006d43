/*
 * Horizontal RecyclerView that calls the hosting activity's onFullScreenChanged(true) before each
 * touch interception check, then lets normal interception proceed.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jaltelio.QDReader.ui.activity.BaseActivity;

public class QDHorizontalRecyclerView extends RecyclerView {
    protected BaseActivity activity;
    public QDHorizontalRecyclerView(Context context) {
        super(context);
        // Each constructor casts the Context to BaseActivity, so inflating this view under any
        // other Context throws ClassCastException.
        activity = (BaseActivity) context;
    }
    public QDHorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) context;
    }
    public QDHorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (BaseActivity) context;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This runs for every intercepted event, not only on the down event.
        activity.onFullScreenChanged(true);
        return super.onInterceptTouchEvent(ev);
    }
}
