/*
 * Gates all touch handling on the scrollEnabled flag and can leave every touch on one chosen page
 * to that page's content. Both touch callbacks catch the IllegalArgumentException that the stock
 * ViewPager can throw on some pointer sequences and report such an event as unhandled. Paging in
 * code through setCurrentItem or switchPage works whatever the flag says.
 */
package com.jaltelio.QDReader.framework.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; a touch the pager cannot handle is ignored instead of
 * crashing.
 */
public class QDViewPager extends ViewPager {
    private boolean scrollEnabled = true;
    /**
     * -1 matches no page, so until an index is set every page intercepts as usual.
     */
    private int notInterceptIndex = -1;

    public QDViewPager(Context context) {
        super(context);
    }

    public QDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /**
     * On this page the pager leaves touches to its content, which may scroll sideways itself.
     */
    public void setNotInterceptIndex(int index) {
        this.notInterceptIndex = index;
    }

    public void switchPage(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getCurrentItem() == notInterceptIndex) {
            return false;
        }
        try {
            // When scrolling is off, the && stops before the super call, so the pager neither
            // intercepts the touch nor starts tracking the gesture.
            return scrollEnabled && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // When disabled, false is returned without the pager seeing the event, so it goes back
            // up to the parent views.
            return scrollEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
