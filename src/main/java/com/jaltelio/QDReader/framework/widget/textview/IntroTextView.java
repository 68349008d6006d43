/*
 * Text view that reports each size change to an optional listener, giving it the current line
 * count first and then the new width and height, before the superclass handles the change.
 */
package com.jaltelio.QDReader.framework.widget.textview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class IntroTextView extends AppCompatTextView {

    public IntroTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IntroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    SizeChangeListener sizeListener;

    public void setSizeChangeListener(SizeChangeListener listener) {
        sizeListener = listener;
    }

    public interface SizeChangeListener{
        public void onViewSized(int width, int height);
        public void onLineCountChanged(int newCount);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With no listener set, only the superclass handling runs.
        if (null != sizeListener) {
            sizeListener.onLineCountChanged(getLineCount());
            sizeListener.onViewSized(w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
