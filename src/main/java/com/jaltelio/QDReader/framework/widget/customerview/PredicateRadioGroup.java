/*
 * Lays out RadioGroup buttons left to right in wrapping rows, with gaps set by setSpacing.
 * onMeasure measures each child at its natural size, keeps the tallest child plus verticalSpacing
 * as rowHeight, and derives the height from it. onLayout then places the children using that
 * stored rowHeight, so it depends on a measure pass having run first. Radio checking is left to
 * RadioGroup.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

/**
 * (watch out: margins are not supported)
 */
public class PredicateRadioGroup extends RadioGroup {
    private int rowHeight;

    public PredicateRadioGroup(Context context) {
        super(context);
    }

    public PredicateRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int verticalSpacing;
    private int horizontalSpacing;

    /**
     * Both values are pixels: verticalSpacing is added to the row height and horizontalSpacing
     * after each child. Call this before the next measure, since nothing here requests a new
     * layout.
     */
    public void setSpacing(int verticalSpacing, int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Initialize variables
        assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // The limit compared against below is the spec height less the top and bottom padding.
        int height = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        int line_height = 0;

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int lineNum = 1;

        // Measure all the children
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childw = child.getMeasuredWidth();
            // The largest height seen so far, over all rows, sets the step between rows.
            line_height = Math.max(line_height, child.getMeasuredHeight() + verticalSpacing);

            // The row ends at the inner right edge (left padding plus maxWidth), the same edge
            // that onLayout uses, so both passes wrap at the same points.
            if (xPos + childw > maxWidth + getPaddingLeft()) {
                xPos = getPaddingLeft();
                yPos += line_height;
                lineNum++;
            }

            xPos += childw + horizontalSpacing;
        }

        this.rowHeight = line_height;

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // yPos began at the top padding, so the top padding is included but the bottom padding
            // is not. Two rows of 40 px height under 10 px of top padding give 10 + 40 + 40 = 90.
            height = yPos + line_height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (yPos + line_height < height) {
                height = yPos + line_height;
            }
        }
        // The measured width is the full spec size, horizontal padding included.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /**
     * The two arguments are the width and height of RadioGroup.LayoutParams, not a spacing. The
     * spacing between children comes from setSpacing instead.
     */
    @Override
    protected RadioGroup.LayoutParams generateDefaultLayoutParams() {
        // Default to a simple 1px spacing between children.
        return new RadioGroup.LayoutParams(1, 1);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Any RadioGroup.LayoutParams is accepted as is, and other types are replaced through the
        // inherited generateLayoutParams.
        return layoutParams instanceof RadioGroup.LayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();
        // The view width less the right padding is used here as the row's right edge.
        int maxWidth = r - l - getPaddingRight();

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int lineNum = 1;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            // Rows wrap using the same measured widths and spacing as onMeasure, and move down by
            // the stored rowHeight rather than by each row's own height.
            if (xPos + width > maxWidth) {
                lineNum++;
                xPos = getPaddingLeft();
                yPos += rowHeight;
            }

            child.layout(xPos, yPos,
                    xPos + width, yPos + height);
            xPos += width + horizontalSpacing;
        }

    }

}
