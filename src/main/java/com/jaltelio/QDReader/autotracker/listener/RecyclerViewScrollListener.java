/*
 * Collects the range of RecyclerView positions seen while scrolling and reports their items. Each
 * onScrolled widens the stored first and last visible positions, and the first measurement also
 * reports right away. Each time scrolling settles to idle, the whole stored range goes to the
 * ExposureListener. trackRecyclerView starts a fresh range for a list, and reset alone clears it
 * so the next scroll starts over.
 */
package com.jaltelio.QDReader.autotracker.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.ItemProvider;

import java.util.ArrayList;

public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 0;
    private ExposureListener callback;

    public RecyclerViewScrollListener(ExposureListener listener){
        this.callback = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            reportExposure(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        trackVisibleRange(recyclerView);
    }

    private void trackVisibleRange(RecyclerView recyclerView) {
        if (!AutoTracker.isEnabled()){
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            int lastIndex = layoutManager.findLastVisibleItemPosition();
            // The values 0 and 0 stand for no range yet, so a list whose real range is just
            // position 0 comes back here on every scroll.
            if (firstVisibleIndex == 0 && lastVisibleIndex == 0) {
                firstVisibleIndex = firstIndex;
                lastVisibleIndex = lastIndex;
                reportExposure(recyclerView);
            }else {
                // The else lets only one end move per call: the end grows when the list moves
                // down, and the start shrinks when it moves up, clamped at 0. Example: a stored
                // range of 0 to 5, with 4 to 9 now visible, becomes 0 to 9.
                if (lastIndex > lastVisibleIndex){
                    lastVisibleIndex = lastIndex;
                }else if (firstIndex < firstVisibleIndex){
                    firstVisibleIndex = firstIndex;
                    if (firstVisibleIndex < 0){
                        firstVisibleIndex = 0;
                    }
                }
            }
        }
    }

    private void reportExposure(RecyclerView recyclerView){
        if (!AutoTracker.isEnabled()){
            return;
        }

        try {
            ArrayList<Object> items = new ArrayList();

            ItemProvider adapter = (ItemProvider) recyclerView.getAdapter();
            if (adapter != null) {
                int length = lastVisibleIndex - firstVisibleIndex;
                // Needs a span of at least one and smaller than the item count. The loop is
                // inclusive over the stored range, so a span of 3 reads four items.
                if (length > 0 && length < recyclerView.getAdapter().getItemCount()) {
                    // Every idle report resends the whole stored range, including items sent
                    // before, and null items are dropped.
                    for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                        Object obj = adapter.get(i);
                        if (obj != null){
                            items.add(obj);
                        }
                    }

                    if (callback != null) {
                        callback.onItemsExposed(items);
                    }
                }
            }
        } catch (Exception exception) {
            Logger.exception(exception);
        }
    }

    /**
     * Starts a fresh range and measures it at once, which also reports it; a null view leaves the
     * state untouched.
     */
    public void trackRecyclerView(RecyclerView view){
        if (view != null){
            reset();
            trackVisibleRange(view);
        }
    }

    public void reset(){
        lastVisibleIndex = 0;
        firstVisibleIndex = 0;
    }
}
