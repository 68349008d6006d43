/*
 * Draws a straight line along the bottom edge of each attached child, in one color chosen at
 * construction. The overrides for the overlay pass and the item offsets keep the default behavior,
 * so no space is reserved for the line.
 */
package com.jaltelio.QDReader.framework.widget.recyclerview;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

@SuppressLint("ResourceAsColor")
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Reused on every draw; its color is set again at the start of each onDraw.
     */
    Paint paint = new Paint();

    private int dividerColor;

    public DividerItemDecoration(int dividerColor) {
        //if you not set dividerColor or set as -1 will use default gray color
        this.dividerColor = dividerColor == -1 ? Color.parseColor("#dcdcdc") : dividerColor;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    /**
     * onDraw runs before the children are drawn, so the lines lie underneath the item views.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        paint.setColor(dividerColor);

        //horizontal divider
        int childCount = parent.getChildCount();
        // Loops over the currently attached children only, not the adapter's item count, so rows
        // that are not laid out get no line.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // The line sits at y = child bottom, which is the first pixel row of the next row
            // because no offset separates them.
            c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), paint);
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }
}
