/*
 * A ViewPager for the portrait reader that keeps exactly one PageChangeListener registered. That
 * listener must also load the next and previous sections. The public turnedByKey flag is not read
 * or written in this class.
 */
package com.jaltelio.QDReader.comic.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The page-turning view of the portrait reader. Its pages sit around a fixed middle position; the
 * page change listener moves the reader one picture or section on and brings the pager back.
 */
public class DalsaTorReaderViewPager extends ViewPager {

    /**
     * Set when the last turn came from a key rather than a swipe.
     */
    public boolean turnedByKey;

    public abstract static class PageChangeListener extends SimpleOnPageChangeListener {
        public abstract void loadNextSection();

        public abstract void loadPrevSection();
    }

    private PageChangeListener pageChangeListener;

    public DalsaTorReaderViewPager(Context context) {
        super(context);
    }

    public DalsaTorReaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageChangeListener(PageChangeListener listener) {
        // The old listener is removed before the new one is added, so replacing it never leaves
        // two listeners reacting to the same page change.
        if (pageChangeListener != null) {
            removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        addOnPageChangeListener(listener);
    }

    public PageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }
}
