/*
 * Reports list items that become visible in an AbsListView. The first onScroll call records the
 * visible range and reports it at once. Later calls only push the end of the range further down.
 * Each time scrolling settles to idle, the whole recorded range is reported again through the
 * ExposureListener.
 */
package com.jaltelio.QDReader.autotracker.listener;

import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

public class ListViewScrollListener implements AbsListView.OnScrollListener {
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 0;

    private ExposureListener callback;

    public ListViewScrollListener(ExposureListener listener){
        this.callback = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            reportExposure(view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // First visible position plus the visible item count, e.g. 8 visible from position 2
        // gives 10; this is stored as the last index.
        int rangeIndex = firstVisibleItem + visibleItemCount;
        // Both indexes at 0 mean nothing has been recorded yet. After that the start index never
        // changes and only the end grows, so rows scrolled back above the start are not added.
        if (firstVisibleIndex == 0 && lastVisibleIndex == 0) {
            firstVisibleIndex = firstVisibleItem;
            lastVisibleIndex = rangeIndex;
            reportExposure(view);
        }else {
            if (rangeIndex > lastVisibleIndex){
                lastVisibleIndex = rangeIndex;
            }
        }
    }

    private void reportExposure(AbsListView view){
        if (!AutoTracker.isEnabled()){
            return;
        }

        if (view == null) {
            return;
        }

        try {
            ArrayList<Object> items = new ArrayList();

            ListAdapter adapter = view.getAdapter();
            if (adapter != null) {
                // Items are taken from adapter position firstVisibleIndex up to the span length.
                int length = lastVisibleIndex - firstVisibleIndex;
                for (int i = 0; i < length; i++) {
                    items.add(adapter.getItem(firstVisibleIndex + i));
                }

                // An empty range, for example no visible rows, sends no callback. Items already
                // reported are sent again on each idle report.
                if (callback != null && length > 0) {
                    callback.onItemsExposed(items);
                }
            }
        } catch (Exception exception) {
            Logger.exception(exception);
        }
    }
}
