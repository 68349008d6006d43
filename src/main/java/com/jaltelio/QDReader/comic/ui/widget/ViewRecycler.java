/*
 * Holds up to three detached views for reuse. push silently drops a view once three are held, and
 * pop returns the oldest held view, or null when none remain.
 */
package com.jaltelio.QDReader.comic.ui.widget;

import android.view.View;

import java.util.ArrayList;

public class ViewRecycler {
    private ArrayList<View> views = new ArrayList<View>();

    public void push(View view) {
        if (views.size() < 3)
            views.add(view);
    }

    public View pop() {
        if (views.size() > 0)
            return views.remove(0);
        else
            return null;
    }

}
