/*
 * Draws a divider band under each RecyclerView item in vertical lists, or to the right of each
 * item in horizontal lists, spanning the list's width or height minus padding. The theme's
 * listDivider drawable is always read. The four-argument constructor also sets a filled colour
 * paint, and when both exist the paint rectangle is drawn over the drawable at the same bounds.
 * getItemOffsets reserves space under each item so onDraw can paint into it.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Taken from the theme and null if the theme defines no listDivider, in which case only paint
     * is drawn.
     */
    private Drawable divider;

    /**
     * Null unless the four-argument constructor ran; both draw methods skip it when null.
     */
    private Paint paint;

    /**
     * 分隔线大小
     */
    private int dividerSize = 2;

    /**
     * 列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
     */
    private int orientation;

    /**
     * 自带分割线的构造函数
     *
     * @param orientation 列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
     */
    public DividerItemDecoration2(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager constants is rejected here, so onDraw's
        // else branch only ever sees HORIZONTAL.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        // ATTRS holds a single attribute, so index 0 is the divider; the TypedArray must be
        // recycled once it has been read.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 自定义分割线的构造函数
     *
     * @param orientation 列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
     * @param dividerSize 分隔线大小
     */
    public DividerItemDecoration2(Context context, int orientation, int dividerSize, int color) {
        this(context, orientation);
        this.dividerSize = dividerSize;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces whatever the super call set with a bottom-only offset of dividerSize px for
        // every item, whichever orientation was chosen.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            // The band starts just below the child's bottom margin. For example, child bottom 300,
            // bottomMargin 8 and dividerSize 2 give a band from 308 to 310.
            final int top = childView.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (null != divider) {
                // The drawable is stretched to dividerSize rather than drawn at its intrinsic
                // height.
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (null != paint) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            // This is the vertical case turned sideways: the band runs from the child's right edge
            // plus rightMargin for dividerSize px.
            final int left = childView.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (null != divider) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (null != paint) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
