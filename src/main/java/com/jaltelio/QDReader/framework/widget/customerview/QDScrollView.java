/*
 * Behaves as a plain ScrollView and also reports every scroll position change to one optional
 * listener. onScrollChanged runs the framework handling first and then forwards the new and old
 * offsets.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class QDScrollView extends ScrollView {

    public QDScrollView(Context context) {
        super(context);
    }

    public QDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //如果onInterceptTouchEvent方法返回true表示拦截本次事件，false表示不拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception is left entirely to ScrollView.
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onScrolled(QDScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    /**
     * Only one listener is held: setOnScrollListener replaces it, and passing null stops the
     * reporting.
     */
    private OnScrollListener scrollListener;

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y, oldx, oldy);
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }
}
