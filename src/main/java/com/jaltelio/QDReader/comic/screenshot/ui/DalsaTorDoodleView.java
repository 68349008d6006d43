/*
 * A plain View for the screenshot being doodled on. It draws nothing of its own, and both
 * constructors only pass their arguments to View.
 */
package com.jaltelio.QDReader.comic.screenshot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view that shows a screenshot and what the doodle tools draw on it.
 */
public class DalsaTorDoodleView extends View {

    public DalsaTorDoodleView(Context context) {
        super(context);
    }

    public DalsaTorDoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
