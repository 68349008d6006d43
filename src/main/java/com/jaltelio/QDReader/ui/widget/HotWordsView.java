/*
 * A QDFlowLayout that only renames one call: setCount goes straight to setMaxRows, so word
 * placement and row limiting are QDFlowLayout's.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Flow of hot search words, limited to a number of rows.
 */
public class HotWordsView extends QDFlowLayout {

    public HotWordsView(Context context) {
        super(context);
    }

    public HotWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets how many rows of words are shown.
     */
    public void setCount(int count) {
        setMaxRows(count);
    }
}
