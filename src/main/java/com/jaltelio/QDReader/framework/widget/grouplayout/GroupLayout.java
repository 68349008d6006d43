/*
 * LinearLayout that holds a GroupAdapter so that code handling a child can get the item behind it.
 * The layout never builds or updates children from the adapter itself.
 */
package com.jaltelio.QDReader.framework.widget.grouplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout whose children are built by the caller; the adapter tells which item each child
 * shows, so a click on a child can be traced back to its data.
 */
public class GroupLayout extends LinearLayout {
    /**
     * Only stored and returned here; callers read it back through getAdapter.
     */
    private GroupAdapter adapter;

    public GroupLayout(Context context) {
        super(context);
    }

    public GroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(GroupAdapter adapter) {
        this.adapter = adapter;
    }

    public GroupAdapter getAdapter() {
        return adapter;
    }
}
