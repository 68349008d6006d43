/*
 * Installs a new PageDragger as the view's only touch listener and returns it so a drag listener
 * can be set.
 */
package com.jaltelio.QDReader.readerengine.display.dragger;

import android.view.View;

/**
 * Attaches a {@link PageDragger} to a scrolling view.
 */
public final class QDPageDraggerUtil {

    private QDPageDraggerUtil() {
    }

    public static PageDragger setUp(View view) {
        PageDragger dragger = new PageDragger(view);
        view.setOnTouchListener(dragger);
        return dragger;
    }
}
