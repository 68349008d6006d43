/*
 * Draws a fixed column of 27 index labels and maps the touch Y onto one of them. The chosen index
 * is shared state: dispatchTouchEvent sets it and reports changes, and onDraw highlights it.
 * Lifting or cancelling clears the choice and hides the hint view.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;

/**
 * Column of letters A to Z and "#". Touching or sliding over a letter reports it to the listener
 * and shows it in the hint text view until the finger lifts.
 */
public class SideBarView extends View {
    /**
     * The cell count, 27, sets both the drawing cell height and the touch mapping, so they always
     * stay aligned.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView hintView;
    /**
     * Index of the highlighted label; -1 means none is highlighted.
     */
    private int chosen = -1;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(DensityUtil.dip2px(11.0F));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal cell; a height of 540 gives 20 px cells, and the baseline sits
        // three quarters of the way down each cell.
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#ED424B") : Color.parseColor("#838A96"));
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight * 0.75f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Maps Y proportionally to an index: at height 540, y = 100 gives 100 / 540 * 27 = 5,
        // which is "F". A view that has not yet been laid out yields -1.
        int index = getHeight() > 0 ? (int) (event.getY() / getHeight() * LETTERS.length) : -1;
        // Lifting clears the highlight and hides the hint, but does not notify the listener.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (hintView != null) {
                hintView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // The listener fires only when the finger enters a different cell; positions outside the
        // column keep the previous choice.
        if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (hintView != null) {
                hintView.setText(LETTERS[index]);
                hintView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // All events are consumed so the sliding gesture stays with this view.
        return true;
    }
}
