/*
 * Reserves space after each item in getItemOffsets and paints a rectangle into that same space in
 * onDraw, using isLast in both so that the last item has neither gap nor line. The paddings only
 * shorten the line and do not affect the offsets. They can be set after construction but before
 * the next draw.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a solid line of the given size and colour after every item but the last, inset by the
 * start and end paddings. Orientation 1 is a vertical list (horizontal lines), 0 a horizontal one.
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * 1 means a vertical list; any other value is treated as horizontal.
     */
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();
    private int paddingStart;
    private int paddingEnd;

    public ItemDividerDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
    }

    public void setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
    }

    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A missing adapter counts as last, so no gaps or lines appear; with 10 items only
        // position 9 counts as last.
        return adapter == null || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item is given no offsets at all.
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == 1) {
            // Space of the divider's size below the item, which onDraw fills.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (orientation == 1) {
                // The line starts at the child's bottom edge, inside the gap reserved for it in
                // getItemOffsets.
                int top = child.getBottom();
                // For example, with a parent 400 wide, no padding and paddingStart 16, the line
                // runs from x 16 to 400.
                c.drawRect(parent.getPaddingLeft() + paddingStart, top,
                        parent.getWidth() - parent.getPaddingRight() - paddingEnd, top + size, paint);
            } else {
                // In a horizontal list the line sits right of the child and the paddings inset it
                // from top and bottom.
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop() + paddingStart, left + size,
                        parent.getHeight() - parent.getPaddingBottom() - paddingEnd, paint);
            }
        }
    }
}
