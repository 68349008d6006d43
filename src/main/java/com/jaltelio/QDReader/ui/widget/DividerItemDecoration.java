/*
 * Draws thin color dividers between the items of a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets reserves dividerSize pixels around each item, taking the side from the layout
 * manager's orientation. onDraw paints the ColorDrawable into that space, choosing vertical or
 * horizontal lines from the orientation given to the constructor. create builds the common case: a
 * vertical 1px line in a resource color, inset by dp paddings.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Null after the two-argument constructor or when drawableId is -1; onDraw then draws nothing,
     * though getItemOffsets still reserves space.
     */
    private Drawable divider;
    private int orientation;
    /**
     * Pixel insets added to the parent's left and right padding, used only for vertical dividers.
     */
    private int paddingStart;
    private int paddingEnd;
    /**
     * Divider thickness in pixels; it stays 0 with the two-argument constructor, which turns off
     * both offsets and drawing.
     */
    private int dividerSize;

    public DividerItemDecoration(Context context, int orientation) {
        // Only the two LinearLayout orientation constants are accepted; any other value throws.
        if (orientation != LinearLayout.VERTICAL && orientation != LinearLayout.HORIZONTAL)
            throw new IllegalArgumentException("请输入正确的参数！");
        this.orientation = orientation;
    }

    public DividerItemDecoration(Context context, int orientation, int dividerSize, int drawableId){
        this(context, orientation);
        this.dividerSize = dividerSize;
        // drawableId is used as a color int, not looked up as a resource, and create passes a
        // color already resolved by ContextCompat.getColor. Opaque white also has the ARGB int -1,
        // so it leaves divider null like the -1 sentinel.
        if (drawableId != -1) {
            divider = new ColorDrawable(drawableId);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(dividerSize <= 0){
            return;
        }
        // The side comes from the layout manager rather than from the orientation field that
        // onDraw uses; the cast requires a LinearLayoutManager.
        if (((LinearLayoutManager)parent.getLayoutManager()).getOrientation() == LinearLayout.VERTICAL)
        {
            // Every item except the last gets dividerSize below it. With 5 items, positions 0 to 3
            // get bottom = dividerSize and position 4 gets none.
            if (parent.getChildAdapterPosition(view) != ((LinearLayoutManager)parent.getLayoutManager()).getItemCount() - 1) {
                outRect.bottom = dividerSize;
            }
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
        }
        else
        {
            // Each item gets dividerSize on its left, and the last item also gets it on its right,
            // so n items get n+1 gaps.
            if (parent.getChildAdapterPosition(view) == ((LinearLayoutManager)parent.getLayoutManager()).getItemCount() - 1) {
                outRect.right = dividerSize;
            }
            outRect.top = 0;
            outRect.left = dividerSize;
            outRect.bottom = 0;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        if(divider == null || dividerSize <= 0){
            return;
        }
        if (this.orientation == LinearLayoutManager.VERTICAL)
        {
            drawVertical(canvas, parent);
            return;
        }
        drawHorizontal(canvas, parent);
    }


    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // Example: parent width 1080, no parent padding, paddingStart 48 and paddingEnd 0 give a
        // line from x=48 to x=1080.
        int left = parent.getPaddingLeft() + paddingStart;
        int right = parent.getMeasuredWidth() - parent.getPaddingRight() - paddingEnd;
        int itemCount = parent.getChildCount();
        for (int i = 0; i < itemCount; ++i) {
            View view = parent.getChildAt(i);
            // Hidden children and the load-more footer view get no line.
            if(view == null || view.getVisibility() != View.VISIBLE || view.getId() == R.id.qdLoadingMoreView){
                continue;
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
            // The line starts below the child's bottom margin and is dividerSize tall.
            int top = view.getBottom() + layoutParams.bottomMargin;
            int bottom = dividerSize + top;
            if(divider != null){
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(canvas);
            }
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int itemCount = parent.getChildCount();
        for (int i = 0; i < itemCount; ++i) {
            View view = parent.getChildAt(i);
            if(view == null || view.getVisibility() != View.VISIBLE){
                continue;
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
            int left = view.getRight() + layoutParams.rightMargin;
            int right = dividerSize + left;
            if(this.divider != null) {
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(canvas);
            }
        }
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
    }

    public void setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
    }

    public static DividerItemDecoration create(Context context, int color, int dpPaddingStart, int dpPaddingEnd){
        // The length_1px dimension gives the thickness, and ContextCompat.getColor turns the color
        // resource id into the ARGB value that the constructor wraps.
        DividerItemDecoration decoration = new DividerItemDecoration(context, LinearLayout.VERTICAL
                ,context.getResources().getDimensionPixelSize(R.dimen.length_1px), ContextCompat.getColor(context,color));
        decoration.setPaddingStart(DensityUtil.dpToPx(dpPaddingStart));
        decoration.setPaddingEnd(DensityUtil.dpToPx(dpPaddingEnd));
        return decoration;
    }
}
