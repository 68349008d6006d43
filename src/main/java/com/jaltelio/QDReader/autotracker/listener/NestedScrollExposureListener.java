/*
 * Reports, once each, when views inside a NestedScrollView first show on screen. The constructor
 * registers the views that are VISIBLE at that moment, keyed by their hashCode. Each scroll change
 * checks every unreported view, and the first time one has a visible part it is marked exposed and
 * reported. A RecyclerView is reported with the items it shows completely, and any other view as a
 * plain page exposure. The hashCode key is what the PageExposureListener receives as its page data
 * type.
 */
package com.jaltelio.QDReader.autotracker.listener;

import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.ItemProvider;

import java.util.ArrayList;

public class NestedScrollExposureListener implements NestedScrollView.OnScrollChangeListener {
    private PageExposureListener listener;
    private SparseArray<TrackedView> trackedViews = new SparseArray<>();
    private Rect visibleRect;

    public NestedScrollExposureListener(PageExposureListener listener, View... views) {
        this.listener = listener;
        if (views != null) {
            for (int i = 0; i < views.length; i++) {
                View view = views[i];
                if (view != null) {
                    // Views that are hidden or gone at construction are never tracked, even if
                    // they appear later; a null array and null entries are skipped.
                    if (view.getVisibility() == View.VISIBLE) {
                        TrackedView trackedView = new TrackedView();
                        trackedView.exposed = false;
                        trackedView.view = view;
                        trackedViews.put(view.hashCode(), trackedView);
                    }
                }
            }
        }

        int width = AppConfig.getInstance().getScreenWidth();
        int height = AppConfig.getInstance().getScreenHeight();
        // Reused as the output rect for getLocalVisibleRect on every check.
        visibleRect = new Rect(0, 0, width, height);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // While AutoTracker reports disabled, views stay unexposed, so a later scroll can still
        // report them.
        if (!AutoTracker.isEnabled()) {
            return;
        }

        if (trackedViews == null || trackedViews.size() == 0) {
            return;
        }

        for (int i = 0; i < trackedViews.size(); i++) {
            TrackedView trackedView = trackedViews.valueAt(i);
            if (trackedView != null) {
                int hashCode = trackedViews.keyAt(i);
                if (!trackedView.exposed) {
                    View view = trackedView.view;
                    boolean isVisible = view.getLocalVisibleRect(visibleRect);
                    if (isVisible) {
                        if (view instanceof RecyclerView) {
                            reportRecyclerExposure((RecyclerView) view, hashCode);
                        } else {
                            if (listener != null) {
                                listener.onPageExposed(hashCode);
                            }
                        }
                        // The view is marked exposed even when the RecyclerView path sent nothing,
                        // for example when no item was fully visible, so each view is handled at
                        // most once per listener.
                        trackedView.exposed = true;
                    }
                }
            }
        }
    }

    private void reportRecyclerExposure(RecyclerView recyclerView, int pageDataType) {
        try {
            ArrayList<Object> items = new ArrayList();

            // An adapter that is not an ItemProvider, or a layout manager that is not a
            // LinearLayoutManager, throws a ClassCastException, which the catch logs. Null items
            // are dropped.
            ItemProvider adapter = (ItemProvider) recyclerView.getAdapter();
            if (adapter != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastIndex = layoutManager.findLastCompletelyVisibleItemPosition();

                    // With no completely visible item both positions are -1 and the span is 0, so
                    // nothing is sent; a single fully visible item also gives 0. Example:
                    // positions 2 to 5 give a span of 3 and four items.
                    int length = lastIndex - firstIndex;
                    // Same rule as the scroll listener: span between 1 and count minus 1, items
                    // read from the first completely visible position inclusive.
                    if (length > 0 && length < recyclerView.getAdapter().getItemCount()) {
                        for (int i = 0; i <= length; i++) {
                            Object obj = adapter.get(firstIndex + i);
                            if (obj != null) {
                                items.add(obj);
                            }
                        }

                        if (listener != null) {
                            listener.onPageItemsExposed(pageDataType, items);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            Logger.exception(exception);
        }
    }

    /**
     * Pairs a registered view with whether it has already been reported.
     */
    static class TrackedView {
        boolean exposed;
        View view;
    }
}
