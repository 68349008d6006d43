/*
 * AppCompat text view that draws its text plainly until enableUnderLine is called; no method here
 * turns the underline off again.
 */
package com.jaltelio.QDReader.framework.widget.textview;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView whose text can be drawn underlined.
 */
public class UnderLineTextView extends AppCompatTextView {

    public UnderLineTextView(Context context) {
        super(context);
    }

    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableUnderLine() {
        // ORs the flag into the existing flags so that other paint flags already set are kept; a
        // second call changes nothing.
        getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        getPaint().setAntiAlias(true);
        // A Paint change does not trigger a redraw by itself, so the view is invalidated to show
        // the underline at once.
        invalidate();
    }
}
