/*
 * RecyclerView whose setLayoutManager(Context) installs a linear layout manager that sizes the
 * view to its content. During measure, every adapter item is fetched, measured and recycled, and
 * the item sizes are summed along the orientation axis, with the cross-axis size taken from the
 * first item. An EXACTLY height spec replaces the summed height.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.framework.core.log.Logger;

public class QDCustomHeightRecycleView extends RecyclerView {

    public QDCustomHeightRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDCustomHeightRecycleView(Context context) {
        super(context);
    }

    public QDCustomHeightRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An overload taking a Context, not an override; a manager set through
     * setLayoutManager(LayoutManager) does not get this measuring.
     */
    public void setLayoutManager(Context context) {
        LayoutManager layoutManager = new MeasuringLinearLayoutManager(context);
        super.setLayoutManager(layoutManager);
    }

    private class MeasuringLinearLayoutManager extends LinearLayoutManager {

        /**
         * Reused for every child: index 0 holds width and index 1 holds height, each including
         * margins.
         */
        private int[] childSize = new int[2];
        public MeasuringLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {

            int widthMode = MeasureSpec.getMode(widthSpec);
            int heightMode = MeasureSpec.getMode(heightSpec);

            int widthSize = MeasureSpec.getSize(widthSpec);
            int heightSize = MeasureSpec.getSize(heightSpec);

            int width = 0;
            int height = 0;
            // Measures every item, not just the visible ones, so measure cost grows with the item
            // count.
            for (int i = 0; i < getItemCount(); i++) {
                try {
                    measureChild(recycler, i, widthSpec,
                            MeasureSpec.makeMeasureSpec(i,
                                    MeasureSpec.UNSPECIFIED), childSize);
                } catch (IndexOutOfBoundsException e) {
                    // If fetching a view fails, the error is logged and childSize still holds the
                    // previous item's size, which the sums below then add again.
                    Logger.exception(e);
                }

                // Example: a vertical list whose items are 40, 60 and 50 tall gives height 150,
                // with width taken from item 0.
                if (getOrientation() == HORIZONTAL) {
                    width = width + childSize[0];
                    if (i == 0) {
                        height = childSize[1];
                    }
                } else {
                    height = height + childSize[1];
                    if (i == 0) {
                        width = childSize[0];
                    }
                }
            }
            // Only EXACTLY overrides the sum; AT_MOST and UNSPECIFIED keep the summed height even
            // if it exceeds the spec size.
            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                    height = heightSize;
                    break;
            }
            setMeasuredDimension(widthSpec, height);

        }

        /**
         * Fills the out array with the child's measured width and height, each plus its margins.
         */
        private void measureChild(Recycler recycler, int position, int widthSpec, int heightSpec,
                                  int[] childHeight) {
            View child = recycler.getViewForPosition(position);
            if (child != null) {
                // The height spec is derived from the given spec minus vertical padding and the
                // child's layout height; the width spec is passed through unchanged.
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(),
                        ((LayoutParams) child.getLayoutParams()).height);
                child.measure(widthSpec, childHeightSpec);
                childHeight[0] = child.getMeasuredWidth()
                        + ((LayoutParams) child.getLayoutParams()).leftMargin
                        + ((LayoutParams) child.getLayoutParams()).rightMargin;
                childHeight[1] = child.getMeasuredHeight()
                        + ((LayoutParams) child.getLayoutParams()).bottomMargin
                        + ((LayoutParams) child.getLayoutParams()).topMargin;
                // The view is recycled right after measuring, so the real layout pass can reuse
                // it.
                recycler.recycleView(child);
            }
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            super.onLayoutChildren(recycler, state);
        }
    }

}
