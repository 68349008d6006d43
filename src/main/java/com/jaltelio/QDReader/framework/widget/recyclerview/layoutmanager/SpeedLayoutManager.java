/*
 * Grid layout manager that replaces the default smooth scroller with a LinearSmoothScroller whose
 * per-pixel speed is fixed by the screen density. Each smoothScrollToPosition call builds a fresh
 * scroller aimed at the target position and starts it.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * Grid layout manager whose smooth scrolls run at a fixed speed per pixel, so a long jump does not
 * take longer per item than a short one.
 */
public class SpeedLayoutManager extends GridLayoutManager {
    private static final float MILLISECONDS_PER_INCH = 50f;

    public SpeedLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel: 50 ms per inch divided by dots per inch. At 480
                // dpi that is about 0.104 ms per pixel, so 1000 pixels take about 104 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
