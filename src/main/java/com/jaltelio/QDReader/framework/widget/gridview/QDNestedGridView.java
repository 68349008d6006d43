/*
 * GridView meant to sit inside a scrolling parent, measured as tall as all its rows so that the
 * parent does the scrolling.
 */
package com.jaltelio.QDReader.framework.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView inside a scrolling parent: it takes the height of all its rows instead of scrolling
 * itself.
 */
public class QDNestedGridView extends GridView {

    public QDNestedGridView(Context context) {
        super(context);
    }

    public QDNestedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDNestedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring against an AT_MOST bound this large lets the grid report the full height of
        // its rows. The value is shifted right by two so it fits in the size bits of a
        // MeasureSpec, whose top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
