/*
 * Builds button backgrounds, a dot and text color lists in code. Each one takes its active color
 * from resolveThemeColor, which reads the ywpay_main_color theme attribute, so the context's theme
 * decides the accent.
 */
package com.ixlefen.pay.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.ixlefen.pay.ResourceIds;

public class PayDrawables {

    /**
     * Two rounded rectangles with the same stroke: gray fill for the disabled state and the theme
     * color for the enabled state.
     */
    public static Drawable createMainButtonBackground(Context context) {
        if (context == null) {
            throw new RuntimeException("DrawResUtil context is null");
        }
        GradientDrawable bg1 = new GradientDrawable();
        GradientDrawable bg2 = new GradientDrawable();

        Resources res = context.getResources();
        int strokeWidth = res.getDimensionPixelSize(ResourceIds.Dimens.length_1px);
        int strokeColor = res.getColor(ResourceIds.Colors.yw_pay_color_main_btn_stroke);
        int cornerRadius = res.getDimensionPixelSize(ResourceIds.Dimens.length_3);
        bg1.setColor(resolveThemeColor(context, ResourceIds.Attr.ywpay_main_color));
        bg2.setColor(res.getColor(ResourceIds.Colors.yw_pay_color_d0d0d0));
        bg1.setStroke(strokeWidth, strokeColor);
        bg2.setStroke(strokeWidth, strokeColor);

        bg1.setCornerRadius(cornerRadius);
        bg2.setCornerRadius(cornerRadius);

        // first: disabled state, second: enabled state
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_enabled}};

        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, and the -state_enabled entry
        // matches only a disabled view. This order gives gray when disabled and the main color
        // otherwise.
        drawable.addState(states[0], bg2);
        drawable.addState(states[1], bg1);

        return drawable;

    }

    /**
     * An oval in the theme main color, with length_16 as its intrinsic width and height.
     */
    public static Drawable createDotDrawable(Context context) {
        if (context == null) {
            throw new RuntimeException("DrawResUtil context is null");
        }
        GradientDrawable bg1 = new GradientDrawable();

        bg1.setShape(GradientDrawable.OVAL);

        int dotSize = context.getResources().getDimensionPixelSize(ResourceIds.Dimens.length_16);
        bg1.setSize(dotSize, dotSize);
        bg1.setColor(resolveThemeColor(context, ResourceIds.Attr.ywpay_main_color));

        return bg1;
    }

    public static ColorStateList createTextColorList(Context context) {
        if (context == null) {
            throw new RuntimeException("DrawResUtil context is null");
        }

        int colors[] = new int[]{resolveThemeColor(context, ResourceIds.Attr.ywpay_main_color),
                context.getResources().getColor(ResourceIds.Colors.yw_pay_color_262626)};

        // new int[]中理论上第一个是选中的item，第二个是未选中的item
        int[][] state = {{android.R.attr.state_selected},
                {android.R.attr.state_enabled}};

        // A selected view gets the main color even when enabled, because the selected entry is
        // checked first; an enabled view that is not selected gets the 262626 color.
        return new ColorStateList(state, colors);

    }

    public static ColorStateList createDisabledColorList(Context context) {
        if (context == null) {
            throw new RuntimeException("DrawResUtil context is null");
        }

        int colors[] = new int[]{resolveThemeColor(context, ResourceIds.Attr.ywpay_main_color),
                context.getResources().getColor(ResourceIds.Colors.yw_pay_color_d0d0d0)};

        // Enabled views get the main color, and disabled views get the d0d0d0 gray.
        int[][] state = {{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}};

        return new ColorStateList(state, colors);

    }

    public static int resolveThemeColor(Context context, int attr) {
        if (context == null) {
            throw new RuntimeException("DrawResUtil context is null");
        }
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs true, a reference is followed to the value it points to. If the theme
        // lacks the attribute, the call returns false and data keeps its default 0, which is a
        // fully transparent color.
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;

    }
}
