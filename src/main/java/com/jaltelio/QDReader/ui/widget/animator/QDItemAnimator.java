/*
 * Turns off change animations on the default animator, so a changed item is rebound in its own
 * holder instead of being cross-faded between an old holder and a new one.
 */
package com.jaltelio.QDReader.ui.widget.animator;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Item animator of the store lists: the default animations, with changed rows redrawn in place
 * so refreshed rows do not blink.
 */
public class QDItemAnimator extends DefaultItemAnimator {

    public QDItemAnimator(RecyclerView recyclerView) {
        setSupportsChangeAnimations(false);
    }
}
