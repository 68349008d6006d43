/*
 * Shows a horizontal row of ImageView children as a position indicator, with one child using
 * selectedImageRes and the others using normalImageRes. Both constructors call init, which sets
 * the orientation and computes a 5dp dotSpacing. setSelectedPosition repaints every child on each
 * call, so every child must be an ImageView.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;

public class ImageIndicatorView extends LinearLayout {
    int selectedImageRes;
    int normalImageRes;
    Context context;
    int dotSpacing;

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context c) {
        setOrientation(HORIZONTAL);
        context = c;
        dotSpacing = DensityUtil.dp2px(5.0f);
    }

    /**
     * A position at or beyond the child count returns before any image is changed.
     */
    public void setSelectedPosition(int position) {
        if (position >= getChildCount()) {
            return;
        }

        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = ((ImageView) getChildAt(i));
            dot.setImageResource(normalImageRes);
        }
        ((ImageView) getChildAt(position)).setImageResource(selectedImageRes);
    }
}
