/*
 * Measures and places children in wrapping rows. onMeasure walks the visible children to find the
 * row count, the widest row and the total height. onLayout walks them again with the measured
 * sizes to assign positions. childSpacing separates children within a row and rowSpacing separates
 * rows, and every setter requests a new layout. Both passes skip GONE children and start a new row
 * when the next child would pass the right edge.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.autotracker.widget.viewgroup.AutoTrackerViewGroup;

/**
 * Lays its children out left to right and wraps them into new rows, with a gap between children
 * and between rows. Children past maxRows are not shown.
 */
public class QDFlowLayout extends AutoTrackerViewGroup {
    private int childSpacing;
    private int rowSpacing;
    private int maxRows = Integer.MAX_VALUE;

    public QDFlowLayout(Context context) {
        super(context);
    }

    public QDFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChildSpacing(int childSpacing) {
        this.childSpacing = childSpacing;
        requestLayout();
    }

    public void setRowSpacing(int rowSpacing) {
        this.rowSpacing = rowSpacing;
        requestLayout();
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so every child stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int rows = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int usedHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The first visible child opens row 1 without a width check, so a child wider than
            // maxWidth still sits on row 1.
            if (rows == 0) {
                rows = 1;
            } else if (rowWidth + childSpacing + w > maxWidth) {
                // Measuring stops at the row limit: later children are not measured and add no
                // height.
                if (rows >= maxRows) {
                    break;
                }
                usedHeight += rowHeight + rowSpacing;
                widest = Math.max(widest, rowWidth);
                rows++;
                rowWidth = 0;
                rowHeight = 0;
            }
            // Spacing goes only between children, never before the first child of a row.
            rowWidth += (rowWidth == 0 ? 0 : childSpacing) + w;
            rowHeight = Math.max(rowHeight, h);
        }
        usedHeight += rowHeight;
        widest = Math.max(widest, rowWidth);
        // EXACTLY keeps the given width. Otherwise the width is the widest row plus padding,
        // capped by the spec size under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : widest + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rows = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (rows == 0) {
                rows = 1;
            } else if (x + w > maxRight && x > getPaddingLeft()) {
                rows++;
                x = getPaddingLeft();
                y += rowHeight + rowSpacing;
                rowHeight = 0;
            }
            // rows keeps counting past the limit, so every later child also lands here.
            if (rows > maxRows) {
                // Rows past the limit are laid out empty so they take no room.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x, y, x + w, y + h);
            x += w + childSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
