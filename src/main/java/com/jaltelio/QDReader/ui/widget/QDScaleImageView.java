/*
 * Rounded-corner image view that stretches its drawable with FIT_XY and, when an aspect ratio is
 * set, derives its height from the measured width. Without a drawable or with a non-positive ratio
 * term, both measured sizes come straight from the specs.
 */
package com.jaltelio.QDReader.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.jaltelio.QDReader.framework.widget.imageview.RoundRectImageView;

@SuppressLint("AppCompatCustomView")
public class QDScaleImageView extends RoundRectImageView {
    private int aspectWidth, aspectHeight;

    public QDScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public QDScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public QDScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_XY);
    }

    /**
     * The stored ratio takes effect at the next measure pass.
     */
    public void setAspectRatio(int widthRatio, int heightRatio) {
        aspectWidth = widthRatio;
        aspectHeight = heightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used and the measure modes are ignored.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getDrawable() != null && aspectWidth > 0 && aspectHeight > 0) {
            // Example: setAspectRatio(3, 4) with width 300 gives ratio 1.333 and height 400. The
            // cast truncates any fraction.
            float ratio = (float) aspectHeight / (float) aspectWidth;
            height = (int) (width * ratio);
        }
        setMeasuredDimension(width, height);
    }
}
