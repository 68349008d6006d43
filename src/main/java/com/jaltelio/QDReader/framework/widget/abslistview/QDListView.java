/*
 * Adds no behaviour: the three standard constructors only forward to ListView, so it inflates from
 * layout XML with or without a style attribute and acts exactly like a ListView, differing only in
 * its type.
 */
package com.jaltelio.QDReader.framework.widget.abslistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView put in place of the layouts' ListView while tracking is on, so the click tracker can
 * tell it by its class name.
 */
public class QDListView extends ListView {

    public QDListView(Context context) {
        super(context);
    }

    public QDListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
