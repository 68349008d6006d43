/*
 * PopupWindow subclass that, just before showing, can wrap the content in a LinearLayout with an
 * arrow image on one side. The setters only record the direction, image and offset. attachArrow
 * builds the wrapper inside showAsDropDown or showAtLocation, and setContentView remembers the
 * unwrapped content so it can be found again.
 */
package com.jaltelio.QDReader.framework.widget.popupwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The app's popup window, optionally with an arrow beside its content pointing at the anchor
 * (direction 0 left, 1 right, 2 top, 3 bottom). A popup whose window is already gone is dismissed
 * without an error.
 */
public class QDPopupWindow extends PopupWindow {

    public QDPopupWindow() {
        super();
    }

    public QDPopupWindow(Context context) {
        super(context);
    }

    public QDPopupWindow(View contentView) {
        super(contentView);
    }

    public QDPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public QDPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A popup with no content yet; the arrow is shown when asked, at the given offset.
     */
    public QDPopupWindow(boolean showArrow, int arrowOffset, int arrowMode) {
        super();
        this.showArrow = showArrow;
        setArrowOffset(arrowOffset, arrowMode);
    }

    private boolean showArrow;
    /**
     * -1 means no direction has been chosen; attachArrow does nothing while it is negative, even
     * when showArrow is true.
     */
    private int arrowDirection = -1;
    private int arrowRes;
    private int arrowOffset;
    private View rawContent;

    public void setArrow(int direction, int resId, int nightResId) {
        arrowDirection = direction;
        arrowRes = resId;
        // Choosing an arrow also turns showArrow on.
        showArrow = true;
    }

    // Other names the callers use for setArrow.
    public void setArrowDrawables(int direction, int resId, int nightResId) {
        setArrow(direction, resId, nightResId);
    }

    public void setArrowStyle(int direction, int resId, int nightResId) {
        setArrow(direction, resId, nightResId);
    }

    /**
     * Distance of the arrow from the start of its side.
     */
    public void setArrowOffset(int offset, int mode) {
        // Becomes the arrow's left margin for top or bottom arrows and its top margin for left or
        // right ones.
        arrowOffset = offset;
    }

    public void setArrowMargin(int offset, int mode) {
        setArrowOffset(offset, mode);
    }

    public void setShowArrow(boolean show) {
        showArrow = show;
    }

    @Override
    public void setContentView(View contentView) {
        // Kept so attachArrow wraps the caller's view and not a wrapper built earlier.
        rawContent = contentView;
        super.setContentView(contentView);
    }

    private void attachArrow() {
        // Falls back to getContentView when setContentView was never reached through this
        // override.
        View content = rawContent != null ? rawContent : getContentView();
        // A content view that already has a parent is left alone, which also stops a second show
        // from wrapping the content again.
        if (!showArrow || arrowDirection < 0 || content == null || content.getParent() != null) {
            return;
        }
        LinearLayout frame = new LinearLayout(content.getContext());
        // Directions 2 and 3 stack the arrow and content vertically, and 0 and 1 place them side
        // by side.
        boolean vertical = arrowDirection >= 2;
        frame.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        ImageView arrow = new ImageView(content.getContext());
        arrow.setImageResource(arrowRes);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The arrow hugs the start of its side, so the margin is measured from the left edge or
        // the top edge.
        lp.gravity = vertical ? Gravity.LEFT : Gravity.TOP;
        if (vertical) {
            lp.leftMargin = arrowOffset;
        } else {
            lp.topMargin = arrowOffset;
        }
        // Left (0) and top (2) arrows go before the content; right (1) and bottom (3) arrows go
        // after it.
        boolean arrowFirst = arrowDirection == 0 || arrowDirection == 2;
        if (arrowFirst) {
            frame.addView(arrow, lp);
        }
        frame.addView(content);
        if (!arrowFirst) {
            frame.addView(arrow, lp);
        }
        // Calls the superclass directly, so rawContent keeps pointing at the unwrapped content.
        super.setContentView(frame);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The wrapper is built only at show time, so arrow settings changed before the first show
        // still apply.
        attachArrow();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        attachArrow();
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already removed with its activity
        }
    }
}
