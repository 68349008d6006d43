/*
 * Keeps the line limit in step with a collapsed flag. applyLines sets collapsedLines as the
 * maximum while collapsing is enabled and the text is collapsed, and removes the limit otherwise.
 * The view registers itself as its own click listener and toggles the flag on each tap, then
 * passes the tap on to any listener set from outside. Every setText starts collapsed again.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text view that shows only a few lines until it is tapped; a tap toggles between the collapsed
 * and the full text while collapsing is enabled.
 */
public class QDCollapsedTextView extends AppCompatTextView implements View.OnClickListener {
    private static final int DEFAULT_COLLAPSED_LINES = 3;

    private int collapsedLines = DEFAULT_COLLAPSED_LINES;
    private boolean collapseEnabled = true;
    private boolean collapsed = true;
    private View.OnClickListener outerListener;

    public QDCollapsedTextView(Context context) {
        super(context);
        init();
    }

    public QDCollapsedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QDCollapsedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reapplies the limit once the fields hold their declared defaults, which happens only after
     * the super constructor has returned.
     */
    private void init() {
        super.setOnClickListener(this);
        applyLines();
    }

    public void setCollapsedLines(int collapsedLines) {
        this.collapsedLines = collapsedLines;
        applyLines();
    }

    public void setCollapseEnabled(boolean collapseEnabled) {
        this.collapseEnabled = collapseEnabled;
        applyLines();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // New text starts collapsed again.
        collapsed = true;
        super.setText(text, type);
        applyLines();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is stored instead of registered, so the view stays its own listener and the
        // toggle still runs on every tap.
        outerListener = l;
    }

    @Override
    public void onClick(View v) {
        // Example with collapsedLines 3: a collapsed view shows 3 lines and a tap sets
        // Integer.MAX_VALUE. The outer listener is called even while collapsing is disabled.
        if (collapseEnabled) {
            collapsed = !collapsed;
            applyLines();
        }
        if (outerListener != null) {
            outerListener.onClick(v);
        }
    }

    private void applyLines() {
        setMaxLines(collapseEnabled && collapsed ? collapsedLines : Integer.MAX_VALUE);
    }
}
