/*
 * QDViewPager with swiping turned off in both constructors, so pages change only through
 * setCurrentItem or switchPage; calling setScrollEnabled(true) later brings swiping back.
 */
package com.jaltelio.QDReader.framework.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * QDViewPager that pages only when told to, never by a swipe.
 */
public class QDNoScrollViewPager extends QDViewPager {

    public QDNoScrollViewPager(Context context) {
        super(context);
        setScrollEnabled(false);
    }

    public QDNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollEnabled(false);
    }
}
