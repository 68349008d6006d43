/*
 * Wraps a GradientDrawable so that its stroke color can be driven as an animatable property named
 * strokeColor.
 */
package com.jaltelio.QDReader.framework.widget.progressbutton;

import android.graphics.drawable.GradientDrawable;

public class GradientHolder {

    private GradientDrawable drawable;

    private int strokeColor;

    private int strokeWidth;

    public GradientHolder(GradientDrawable drawable) {
        this.drawable = drawable;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        // GradientDrawable.setStroke takes width and color together, so every color change also
        // reapplies the held width.
        drawable.setStroke(getStrokeWidth(), strokeColor);
    }

    public GradientDrawable getDrawable() {
        return drawable;
    }
}
