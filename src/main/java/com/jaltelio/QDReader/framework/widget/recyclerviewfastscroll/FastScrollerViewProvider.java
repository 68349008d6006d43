/*
 * Creates the default handle and bubble views for a FastScroller and shows or hides the bubble as
 * the handle is grabbed and released. Sizes are given in dp and converted through
 * DensityUtil.dip2px.
 */
package com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;

/**
 * Builds the views of a {@link FastScroller}: a thin handle bar and the bubble beside it that shows
 * the section title while the handle is dragged.
 */
public class FastScrollerViewProvider {

    public View provideHandleView(ViewGroup container) {
        View handle = new View(container.getContext());
        // The handle is 6 dp wide and 40 dp tall; FastScroller derives its drag track from this
        // height.
        handle.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(6.0F), DensityUtil.dip2px(40.0F)));
        handle.setBackgroundColor(Color.GRAY);
        return handle;
    }

    public TextView provideBubbleView(ViewGroup container) {
        TextView bubble = new TextView(container.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The right margin separates the bubble from the handle added after it.
        params.rightMargin = DensityUtil.dip2px(8.0F);
        bubble.setLayoutParams(params);
        bubble.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(8.0F);
        bubble.setPadding(padding, padding, padding, padding);
        // INVISIBLE rather than GONE keeps the bubble's laid-out height, which FastScroller uses
        // to centre it on the handle before it first appears.
        bubble.setVisibility(View.INVISIBLE);
        return bubble;
    }

    public void onHandleGrabbed(TextView bubble) {
        bubble.setVisibility(View.VISIBLE);
    }

    public void onHandleReleased(TextView bubble) {
        bubble.setVisibility(View.INVISIBLE);
    }
}
