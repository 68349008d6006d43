/*
 * Gathers the generated styleable index arrays from the traditional R class into one holder, so
 * custom views can read their attributes by index through it.
 */
package com.jaltelio.QDReader.res;

import com.jaltelio.QDReader.traditional.R;

/**
 * The attribute sets that the app's custom views read by index (attrs.xml declares them in that
 * order, and public.xml gives their attrs ascending ids so that aapt keeps it).
 */
public final class StyleableAttrs {
    public static final int[] RoundImageView = R.styleable.RoundImageView;
    public static final int[] timeline_style = R.styleable.timeline_style;
    public static final int[] CollapsingHeadbarLayout = R.styleable.CollapsingHeadbarLayout;
    public static final int[] QDViewPagerIndicator = R.styleable.QDViewPagerIndicator;
    public static final int[] RechargeBarView = R.styleable.RechargeBarView;

    /**
     * Private constructor, because the class holds only static fields and is never instantiated.
     */
    private StyleableAttrs() {
    }
}
