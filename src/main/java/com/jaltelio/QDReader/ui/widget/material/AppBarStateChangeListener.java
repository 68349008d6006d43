/*
 * Subclasses implement onStateChanged and register the instance on an AppBarLayout.
 * onOffsetChanged is final, so the state rules hold for every subclass.
 */
package com.jaltelio.QDReader.ui.widget.material;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.TypedValue;

/**
 * Turns an app bar's offset into states and reports each change of state once: EXPANDED when
 * fully open, COLLAPSED when fully closed, TITLE_EXPANDED once less than a title bar's height of
 * scrolling is left, and IDLE in between.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        TITLE_EXPANDED,
        IDLE
    }

    private final int titleHeight;
    /**
     * Starts as IDLE, so a first offset in the IDLE band reports nothing.
     */
    private State currentState = State.IDLE;

    public AppBarStateChangeListener(Context context) {
        // 56dp in pixels, for example 168 px at a density of 3.
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int offset = Math.abs(verticalOffset);
        int range = appBarLayout.getTotalScrollRange();
        State state;
        // Checked before the range tests, so a bar with no scroll range reports EXPANDED at offset
        // 0.
        if (offset == 0) {
            state = State.EXPANDED;
        } else if (offset >= range) {
            state = State.COLLAPSED;
        } else if (range - offset <= titleHeight) {
            state = State.TITLE_EXPANDED;
        } else {
            state = State.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
