/*
 * Spaces grid items: every item gets half the spacing on its left and right, and every adapter
 * position from spanCount onward also gets a full spacing above it.
 */
package com.jaltelio.QDReader.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if(spacing > 0){
            // Example: with spanCount 3 and spacing 10, positions 0 to 2 get left = right = 5 and
            // no top, and position 3 onward also gets top = 10. An odd spacing loses a pixel to
            // integer division, so 7 gives 3 per side.
            if(position <= (spanCount - 1)){
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }else {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
                outRect.top = spacing;
            }
        }
    }
}
