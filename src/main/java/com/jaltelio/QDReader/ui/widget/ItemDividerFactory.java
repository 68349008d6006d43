/*
 * Turns a colour resource and dp insets into a ready ItemDividerDecoration for vertical lists,
 * converting the insets to pixels with the context's display metrics.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Builds the one-pixel list dividers used across the app.
 */
public class ItemDividerFactory {

    /**
     * A 1px line of the colour resource, inset paddingStartDp at the start and paddingEndDp at
     * the end of a vertical list.
     */
    public static ItemDividerDecoration create(Context context, int colorRes, int paddingStartDp, int paddingEndDp) {
        // Orientation 1 means horizontal lines between rows, and the size of 1 is in pixels, not
        // dp.
        ItemDividerDecoration decoration = new ItemDividerDecoration(context, 1, 1, ContextCompat.getColor(context, colorRes));
        decoration.setPaddingStart(dp(context, paddingStartDp));
        decoration.setPaddingEnd(dp(context, paddingEndDp));
        return decoration;
    }

    private static int dp(Context context, int value) {
        // The int cast drops the fraction: 15dp at density 1.5 is 22.5, so 22px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
