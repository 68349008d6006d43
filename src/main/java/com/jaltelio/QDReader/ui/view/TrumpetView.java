/*
 * Builds in code a horizontal row with 16dp side padding that holds one vertically centered,
 * single-line text. setText changes the message, and setTextOnClickListener makes the text respond
 * to taps.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-line announcement whose text scrolls across when it is too long to fit.
 */
public class TrumpetView extends LinearLayout {
    private TextView textView;

    public TrumpetView(Context context) {
        super(context);
        init(context);
    }

    public TrumpetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp is converted to pixels with the display density, for example 32 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        textView = new TextView(context);
        textView.setSingleLine(true);
        // Marquee scrolling needs the single line and the selected state set below; without
        // setSelected the long text would only be cut off.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the scroll without end.
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextOnClickListener(View.OnClickListener listener) {
        // The listener goes on the text, which fills the row's width, so taps on the side padding
        // are not caught.
        textView.setOnClickListener(listener);
    }
}
