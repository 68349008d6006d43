/*
 * TextView that centres its text together with a left or right compound drawable by shifting the
 * canvas before TextView draws. Its typeface setup follows the same theme rules as BubbleTextView.
 */
package com.jaltelio.QDReader.framework.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.jaltelio.QDReader.framework.widget.ThemeManager;

public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface();
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public DrawableCenterTextView(Context context) {
        super(context);
        applyTypeface();
    }

    private void applyTypeface() {
        Typeface typeface = getTypeface();
        int typefaceStyle = typeface == null ? Typeface.NORMAL : typeface.getStyle();
        if (typefaceStyle == Typeface.NORMAL) {
            if (ThemeManager.getTitleTypeface() != null) setTypeface(ThemeManager.getTitleTypeface());
            setLineSpacing(0, 1.1F);
        } else if (typefaceStyle == Typeface.BOLD) {
            Typeface boldTypeface = ThemeManager.getBodyTypeface();
            if (boldTypeface != null) setTypeface(boldTypeface);
            setLineSpacing(0, 0.9F);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawables[] = getCompoundDrawables();
        if (drawables != null) {
            // Index 0 is the left drawable and 2 is the right.
            Drawable dl = drawables[0];
            Drawable dr = drawables[2];
            float textLength = getPaint().measureText(getText().toString());
            if (dl != null) {
                setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // Content is pinned to the start and shifted right by half the free space. For
                // width 200 and a body of 80, the shift is 60.
                float bodyLength = getCompoundDrawablePadding() + textLength + dl.getIntrinsicWidth();
                canvas.translate((getWidth() - bodyLength) / 2, 0);
            }
            if (dr != null) {
                // Mirror case: content is pinned to the end and shifted left by half the free
                // space.
                setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                float bodyLength = getCompoundDrawablePadding() + textLength + dr.getIntrinsicWidth();
                canvas.translate(-(getWidth() - bodyLength) / 2, 0);
            }
        }
        // TextView draws into the translated canvas, so the whole block of text and drawable
        // appears centred.
        super.onDraw(canvas);
    }

}
