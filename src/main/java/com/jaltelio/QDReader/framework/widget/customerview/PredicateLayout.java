/*
 * Flows children left to right and wraps them into rows, optionally capped at maxLines, and when
 * showType is 2 it draws grid lines between the cells. onMeasure measures each child at its
 * natural size and finds the row height. onLayout places the children with the same wrapping rule
 * and records a point half a spacing above and left of each one, and dispatchDraw turns those
 * points into distinct vertical and horizontal lines. Per-child spacing comes from
 * SpacingLayoutParams, which every generateLayoutParams path returns as 1 by 1.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

/**
 * (watch out: margins are not supported)
 */
public class PredicateLayout extends ViewGroup {
    /**
     * Row height found by onMeasure: the tallest measured child plus its vertical spacing.
     * onLayout moves every new row down by this amount.
     */
    private int lineHeight;
    private int showType = 1;
    /**
     * Filled by onLayout and read by dispatchDraw, so the divider lines follow the most recent
     * layout.
     */
    private ArrayList<ChildPosition> points = new ArrayList<ChildPosition>();
    private ArrayList<XDivider> xDividers = new ArrayList<XDivider>();
    private ArrayList<YDivider> yDividers = new ArrayList<YDivider>();
    /**
     * Height chosen by onMeasure, used as the length of the vertical divider lines.
     */
    private int measuredHeight = 0;
    private int dividerColor;
    private int maxLines = -1;
    private boolean ignoreLineLimit = false;

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PredicateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDivideColor(int color) {
        this.dividerColor = color;
    }

    public void setShowtype(int showtype) {
        this.showType = showtype;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Divider lists are rebuilt from points on each draw. Without clearing, positions from
        // earlier layouts would stay in the lists and be drawn again.
        xDividers.clear();
        yDividers.clear();
        super.dispatchDraw(canvas);
        if (showType == 2) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(dividerColor == 0 ? Color.parseColor("#dadada") : dividerColor);
            for (int i = 0; i < points.size(); i++) {
                // containsX and containsY keep each list to distinct values in the order children
                // were laid out, so a column or row shared by several children gets a single line.
                if (!containsX(points.get(i).x)) {
                    XDivider xDivider = new XDivider();
                    xDivider.position = points.get(i).x;
                    Logger.e("压入x", String.valueOf(xDivider.position));
                    xDividers.add(xDivider);
                }
                if (!containsY(points.get(i).y)) {
                    YDivider yDivider = new YDivider();
                    yDivider.position = points.get(i).y;
                    Logger.e("压入y", String.valueOf(yDivider.position));
                    yDividers.add(yDivider);
                }
            }
            drawXDividers(canvas, paint);
            drawYDividers(canvas, paint);
        }
    }

    private void drawXDividers(Canvas canvas, Paint paint) {
        for (int i = 0; i < xDividers.size(); i++) {
            // Index 0 is the first child's column at the left padding, so no line is drawn at the
            // left edge. The same skip in drawYDividers leaves out the top of the first row.
            if(i!=0) {
                canvas.drawLine(xDividers.get(i).position, 0, xDividers.get(i).position, measuredHeight, paint);
            }
        }
    }

    private void drawYDividers(Canvas canvas, Paint paint) {
        for (int i = 0; i < yDividers.size(); i++) {
            if(i!=0) {
                canvas.drawLine(0, yDividers.get(i).position, getMeasuredWidth(), yDividers.get(i).position, paint);
            }
        }
    }

    private boolean containsY(int y) {
        boolean contains = false;
        for (int i = 0; i < yDividers.size(); i++) {
            if (yDividers.get(i).position == y) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    private boolean containsX(int x) {
        boolean contains = false;
        for (int i = 0; i < xDividers.size(); i++) {
            if (xDividers.get(i).position == x) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Initialize variables
        assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        int line_height = 0;

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int lineNum = 1;

        // Measure all the children
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            SpacingLayoutParams spacingLayoutParams = (SpacingLayoutParams) child.getLayoutParams();

            // Children are measured unconstrained, so each takes its natural size and may be wider
            // than the row.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childw = child.getMeasuredWidth();
            // line_height keeps the largest height seen so far across all rows, not per row.
            line_height = Math.max(line_height, child.getMeasuredHeight() + spacingLayoutParams.verticalSpacing);

            // xPos already includes the spacing after the previous child. With 300 px of inner
            // width, no padding, 100 px children and spacing 1, the third child would end at 302
            // and so starts a new row.
            if (xPos + childw > (maxWidth + getPaddingLeft())) {
                lineNum++;
                // Once a wrap would exceed maxLines, measuring stops, so the remaining children
                // are not counted in the height.
                if (maxLines != -1 && !ignoreLineLimit && lineNum > maxLines) {
                    break;
                }
                xPos = getPaddingLeft();
                yPos += line_height;
            }

            xPos += childw + spacingLayoutParams.horizontalSpacing;
        }

        this.lineHeight = line_height;

        // With UNSPECIFIED the content height is used. With AT_MOST the content height is used
        // only while it stays under the limit. With EXACTLY the given height is
        // kept.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = yPos + line_height + getPaddingBottom();

        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (yPos + line_height + getPaddingBottom() < height) height = yPos + line_height + getPaddingBottom();
        }
        measuredHeight = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default to a simple 1px spacing between children.
        return new SpacingLayoutParams(1, 1);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof SpacingLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // The XML attributes are not read, and every child gets a spacing of 1 by 1.
        return new SpacingLayoutParams(1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new SpacingLayoutParams(1, 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Cleared so that points holds only the children placed by this layout pass.
        points.clear();
        int count = getChildCount();
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int lineNum = 1;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            SpacingLayoutParams spacingLayoutParams = (SpacingLayoutParams) child.getLayoutParams();

            // This is the same wrap and line-limit test as in onMeasure, so both passes break rows
            // at the same children when the layout width matches the measured width. Children past
            // the limit are not laid out.
            if (xPos + width > (maxWidth + getPaddingLeft())) {
                lineNum++;
                if (maxLines != -1 && !ignoreLineLimit && lineNum > maxLines) {
                    break;
                }

                xPos = getPaddingLeft();
                // Every row advances by the single stored lineHeight, so all rows have equal
                // height.
                yPos += lineHeight;
            }

            ChildPosition childPosition = new ChildPosition();
            // With the default spacing of 1, halving gives 0, so the recorded point is the child's
            // top-left corner.
            childPosition.x = xPos - spacingLayoutParams.horizontalSpacing / 2;
            childPosition.y = yPos - spacingLayoutParams.verticalSpacing / 2;
            points.add(childPosition);

            child.layout(xPos, yPos,
                    xPos + width, yPos + height);
            xPos += width + spacingLayoutParams.horizontalSpacing;
        }

    }

    /**
     * Sets maxLines, where -1 removes the limit. The value is read on the next measure and layout.
     */
    public void setCount(int maxCount) {
        this.maxLines = maxCount;
    }

    /**
     * Horizontal and vertical gaps in pixels placed after a child. The base width and height are
     * set to 0 and are not read by this layout, which measures children unconstrained.
     */
    public static class SpacingLayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public SpacingLayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public class ChildPosition {
        public int x;
        public int y;
    }

    public class XDivider {
        public int position;
    }

    public class YDivider {
        public int position;
    }
}
