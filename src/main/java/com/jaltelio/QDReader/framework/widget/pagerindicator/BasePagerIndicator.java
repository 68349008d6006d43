/*
 * MagicIndicator with an extra slot for a PagerTitleProvider. setAdapter only stores the provider
 * for later getAdapter calls, so callers can fetch page titles from the indicator itself.
 */
package com.jaltelio.QDReader.framework.widget.pagerindicator;

import android.content.Context;
import android.util.AttributeSet;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Pager indicator that also holds the title provider of its pages.
 */
public class BasePagerIndicator extends MagicIndicator {
    private PagerTitleProvider adapter;

    public BasePagerIndicator(Context context) {
        super(context);
    }

    public BasePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerTitleProvider adapter) {
        this.adapter = adapter;
    }

    public PagerTitleProvider getAdapter() {
        return adapter;
    }
}
