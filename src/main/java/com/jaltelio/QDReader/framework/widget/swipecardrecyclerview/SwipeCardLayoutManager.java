/*
 * Stacks every adapter item at the view's top-left corner at its measured size. Later positions
 * are added later and so draw over earlier ones, which makes the last item the top card.
 */
package com.jaltelio.QDReader.framework.widget.swipecardrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class SwipeCardLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);

        // Every pass scraps all views and lays out all items again, so a removed top card makes
        // the next item the new top.
        for (int i = 0; i < getItemCount(); i++) {
            View v = recycler.getViewForPosition(i);
            measureChildWithMargins(v, 0, 0);
            addView(v);

            // All cards get the same rectangle, so only the drawing order and the scale set below
            // tell them apart.
            layoutDecorated(v, 0, 0, getDecoratedMeasuredWidth(v), getDecoratedMeasuredHeight(v));

            // 除最上层的卡片外，其余卡片都缩小显示
            if (i < getItemCount() - 1) {
                v.setScaleX(0.8f);
                v.setScaleY(0.8f);
            }
        }
    }

}
