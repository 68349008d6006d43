/*
 * Adds no behaviour: the three standard constructors only forward to GridView, so it inflates from
 * layout XML with or without a style attribute and acts exactly like a GridView, differing only in
 * its type.
 */
package com.jaltelio.QDReader.framework.widget.abslistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView put in place of the layouts' GridView while tracking is on, so the click tracker can
 * tell it by its class name.
 */
public class QDGridView extends GridView {

    public QDGridView(Context context) {
        super(context);
    }

    public QDGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QDGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
