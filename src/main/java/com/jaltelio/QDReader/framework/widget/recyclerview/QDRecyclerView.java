/*
 * RecyclerView that can keep the last item in view when its bottom edge moves. onMeasure records
 * whether the last item is visible. onLayout, when lockInLast is on and the bottom coordinate has
 * changed since the previous layout, posts a scroll to the last position. A LinearLayoutManager
 * must be set before the first measure, because onMeasure reads it without a null check.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.jaltelio.QDReader.framework.core.UiHandler;

public class QDRecyclerView extends QDBaseRecyclerView {

    private UiHandler handler = new UiHandler(null);
    private LinearLayoutManager layoutManager;
    private boolean lastItemVisible;
    private int lastBottom;
    private boolean lockInLast = false;

    public QDRecyclerView(Context context) {
        super(context);
    }

    public QDRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Example: with 20 items, this is true only when position 19 is the last visible one.
        lastItemVisible = layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (lockInLast && b != lastBottom && lastItemVisible) {
            // Cleared so that later layouts post no further scroll until a measure finds the last
            // item visible again.
            lastItemVisible = false;
            // Posting defers the scroll until after the current layout pass.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPosition(layoutManager
                            .getItemCount() - 1);
                }
            });
        }
        // Stored on every layout, so only a change from the previous layout's bottom triggers the
        // scroll.
        lastBottom = b;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The cast throws for managers that are not LinearLayoutManager subclasses; null passes
        // through.
        layoutManager = (LinearLayoutManager) layout;
    }

    public void setLockInLast(boolean lock) {
        lockInLast = lock;
    }
}
