/*
 * Draws one timeline node: a marker drawable with a line segment on each side, laid out vertically
 * or horizontally. The constructor reads the styled attributes and supplies a default marker and
 * gray lines. layoutDrawables then sets the marker bounds first and derives both line bounds from
 * them. Layout is recomputed from onMeasure, onSizeChanged and each setter, while onDraw only
 * paints the drawables at their stored bounds. A list can pass an item's index and count to
 * getLinePosition and hand the result to removeLines, so the first, last or only node drops its
 * outer line or lines.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.res.StyleableAttrs;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;

public class QDTimeLineView extends View {

    // Line positions returned by getLinePosition and accepted by removeLines
    private static final int MIDDLE = 0;
    private static final int BEGIN = 1;
    private static final int END = 2;
    private static final int ONLY = 3;

    // Orientation values
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    private Context context;
    /**
     * Last bounds given to the marker; the line bounds are computed from it, so layoutDrawables
     * sets it before placing the lines.
     */
    private Rect markerBounds;
    private Drawable marker;
    private Drawable startLine;
    private Drawable endLine;
    private int markerSize;
    private int lineSize;

    /**
     * Space in pixels between the marker and the lines
     */
    private int linePadding;

    /**
     * Vertical or horizontal orientation
     */
    private int orientation;

    /**
     * Offset from the top padding used to position the marker when it is not centered
     */
    private int markerOffset;

    /**
     * When true, the marker will be centered in the view
     */
    private boolean markerCentered;

    /**
     * The count test comes first, so a single item reports ONLY rather than BEGIN; with a count of
     * 5, index 0 gives BEGIN, 4 gives END and 2 gives MIDDLE.
     */
    public static int getLinePosition(int index, int count) {
        if (count == 1) {
            return ONLY;

        } else if (index == 0) {
            return BEGIN;
        } else if (index == count - 1) {
            return END;
        } else {
            return MIDDLE;
        }
    }

    public QDTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
          initAttrs(attrs);
    }


    /**
     * Attribute indexes 0 to 7 hold marker, line, marker size, line size, orientation, line
     * padding, centering and offset. Missing values fall back to a 20dp marker, 2dp lines,
     * vertical orientation, no padding, a centered marker and no offset.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.timeline_style);
        marker = array.getDrawable(0);
        // Both lines are read from the same attribute
        startLine = array.getDrawable(1);
        endLine = array.getDrawable(1);
        markerSize = array.getDimensionPixelSize(2, DensityUtil.dpToPx(20.0F));
        lineSize = array.getDimensionPixelSize(3, DensityUtil.dpToPx(2.0F));
        orientation = array.getInt(4, VERTICAL);
        linePadding = array.getDimensionPixelSize(5, 0);
        markerCentered = array.getBoolean(6, true);
        markerOffset = array.getDimensionPixelSize(7, 0);
        array.recycle();
        if (marker == null) {
            marker = context.getResources().getDrawable(R.drawable.v7_ic_marker);
        }

        // Because both lines come from one attribute they are null together, so this supplies both
        // gray lines whenever that attribute is absent.
        if (startLine == null && endLine == null) {
            startLine =  new ColorDrawable( context.getResources().getColor(android.R.color.darker_gray));
            endLine = new ColorDrawable(context.getResources().getColor(android.R.color.darker_gray));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Desired size is the marker plus padding on each axis; resolveSizeAndState lets an exact
        // or at-most parent spec override it.
        int w = markerSize + getPaddingLeft() + getPaddingRight();
        int h = markerSize + getPaddingTop() + getPaddingBottom();
        int widthSize = resolveSizeAndState(w, widthMeasureSpec, 0);
        int heightSize = resolveSizeAndState(h, heightMeasureSpec, 0);
        setMeasuredDimension(widthSize, heightSize);
        // getWidth and getHeight still hold the previous layout size here, so onSizeChanged
        // repeats the layout once the new size is applied.
        layoutDrawables();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutDrawables();
    }

    private void layoutDrawables() {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int width = getWidth();
        final int height = getHeight();
        // The marker side is capped by the content box on both axes; with markerSize 60, width 50
        // and padding 5 on each side, the side is 40.
        final int markerSpace = Math.min(markerSize,  Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom));
        if (markerCentered) {
            // Centered in the view
            if (marker != null) {
                // Each half is rounded down, so an odd side loses a pixel: with width 100 and side
                // 41 the marker spans 30 to 70.
                marker.setBounds(width / 2 - markerSpace / 2, height / 2 - markerSpace / 2,
                        width / 2 + markerSpace / 2, height / 2 + markerSpace / 2);
                markerBounds = marker.getBounds();
            }
        } else {
            // Positioning from the top
            if (marker != null) {
                // A zero offset pins the marker to the top-left content corner; any other offset
                // centers it horizontally and moves it that far below the top padding.
                if (markerOffset == 0) {
                    marker.setBounds(paddingLeft, paddingTop, paddingLeft + markerSpace,
                            paddingTop + markerSpace);

                    markerBounds = marker.getBounds();
                } else {
                    marker.setBounds(width / 2 - markerSpace / 2, paddingTop + markerOffset,
                            width / 2 + markerSpace / 2, paddingTop + markerOffset + markerSpace);
                    markerBounds = marker.getBounds();
                }

            }
        }
        // Left edge of a vertical line centered on the marker; with center 50 and lineSize 4 it
        // spans 48 to 52.
        int startLeft=markerBounds.centerX()-(lineSize>>1);
        // Orientation
        if (orientation == HORIZONTAL) {
            // Line before marker
            if (startLine != null) {
                // Horizontal lines sit at the top padding plus half the marker height. One runs
                // from the view's left edge to linePadding before the marker, the other from
                // linePadding after it to the right edge.
                startLine.setBounds(0, markerBounds.height()/2+paddingTop, markerBounds.left - linePadding,
                        markerBounds.height()/2+paddingTop + lineSize);
            }

            // Line after marker
            if (endLine != null) {
                endLine.setBounds(markerBounds.right + linePadding, markerBounds.height()/2+paddingTop, width,
                        paddingTop+markerBounds.height()/2 + lineSize);
            }

        } else {
            // Line before marker
            if (startLine != null) {
                // Vertical lines run to the view's top and bottom edges, ignoring padding, and
                // stop linePadding short of the marker on each side.
                startLine.setBounds(startLeft, 0, startLeft + lineSize,
                        markerBounds.top - linePadding);
            }

            // Line after marker
            if (endLine != null) {
                endLine.setBounds(startLeft, markerBounds.bottom + linePadding, startLeft + lineSize,
                        height );
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (marker != null) {
            marker.draw(canvas);
        }
        if (startLine != null) {
            startLine.draw(canvas);
        }
        if (endLine != null) {
            endLine.draw(canvas);
        }
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        layoutDrawables();
    }

    public void setMarkerColor(int markerColor) {
        // SRC_ATOP tints only where the marker already has pixels, keeping its shape and
        // transparency.
        marker.setColorFilter(markerColor, PorterDuff.Mode.SRC_ATOP);
        layoutDrawables();
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
        layoutDrawables();
    }

    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;
        layoutDrawables();
    }

    public void setLinePadding(int linePadding) {
        this.linePadding = linePadding;
        layoutDrawables();
    }

    private void setStartLine(Drawable startLine) {
        this.startLine = startLine;
        layoutDrawables();
    }

    private void setEndLine(Drawable endLine) {
        this.endLine = endLine;
        layoutDrawables();
    }

    /**
     * MIDDLE and unknown values leave both lines; the start and end setters are private, so a
     * removed line cannot be restored through this class.
     */
    public void removeLines(int position) {
        if (position == BEGIN) {
            setStartLine(null);
        } else if (position == END) {
            setEndLine(null);
        } else if (position == ONLY) {
            setStartLine(null);
            setEndLine(null);
        }

        layoutDrawables();
    }

}
