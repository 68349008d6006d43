/*
 * Blocks its area while work runs. init adds a centred, indeterminate spinner and makes the view
 * clickable so touches stop here. setLoading shows or hides the spinner and the whole view
 * together, and show and showLoading both just call it.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A view that covers its area with a centred spinner while an operation runs.
 */
public class OperatingWaitingView extends FrameLayout {
    private ProgressBar progressBar;

    public OperatingWaitingView(Context context) {
        super(context);
        init(context);
    }

    public OperatingWaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Swallow touches so the content below cannot be used while waiting.
        setClickable(true);
    }

    /**
     * Shows the view with a running spinner, or hides it.
     */
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        // Hidden uses GONE, so the view takes no layout space when not loading.
        setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Same as setLoading.
     */
    public void show(boolean toShow) {
        setLoading(toShow);
    }

    /**
     * Same as setLoading.
     */
    public void showLoading(boolean toShow) {
        setLoading(toShow);
    }
}
