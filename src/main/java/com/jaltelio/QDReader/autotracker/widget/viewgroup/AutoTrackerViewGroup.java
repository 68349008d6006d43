/*
 * A ViewGroup that only stores a ViewGroupAdapter for other code to read or replace; its onLayout
 * is empty, so it never positions any children itself.
 */
package com.jaltelio.QDReader.autotracker.widget.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AutoTrackerViewGroup extends ViewGroup {
    /**
     * Null until setAdapter is called; the getter returns it unchanged.
     */
    protected ViewGroupAdapter adapter;

    public AutoTrackerViewGroup(Context context) {
        super(context);
    }

    public AutoTrackerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTrackerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    public ViewGroupAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ViewGroupAdapter adapter) {
        this.adapter = adapter;
    }
}
