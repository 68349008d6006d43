/*
 * Draws short text, such as a count, centred on a bubble background in white, with a size chosen
 * by text length. onMeasure replaces TextView's size: under AT_MOST each side becomes the
 * length_14 dimension, otherwise the given size. onDraw draws the text itself with the view's
 * paint and never calls TextView's drawing; View still draws the background before onDraw.
 */
package com.jaltelio.QDReader.framework.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.jaltelio.QDReader.framework.widget.R;
import com.jaltelio.QDReader.framework.widget.ThemeManager;

public class BubbleTextView extends AppCompatTextView {
    /**
     * Side length in pixels used for any dimension measured under AT_MOST.
     */
    private int minSize;
    private float measuredHeight;
    private float measuredWidth;
    private int textColor;

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context) {
        this(context, null);
    }

    private void initView() {
        minSize = getResources().getDimensionPixelSize(R.dimen.length_14);
        textColor = Color.parseColor("#FFFFFF");
        setBackgroundResource(R.drawable.bubble_shape_bg);
        applyTypeface();
    }

    private void applyTypeface() {
        Typeface typeface = getTypeface();
        // A null typeface counts as NORMAL. NORMAL gets the title typeface and 1.1 line spacing,
        // BOLD gets the body typeface and 0.9. Other styles keep their defaults.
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (widthMode) {
            //自己计算view的大小
            case MeasureSpec.AT_MOST:
                // The size here ignores the text entirely.
                measuredWidth = minSize;
                break;
            //可以让它的大小是我们指定的值
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                measuredWidth = +widthSize;
                break;
        }
        switch (heightMode) {
            //自己计算view的大小
            case MeasureSpec.AT_MOST:
                measuredHeight = minSize;
                break;
            //可以让它的大小是我们指定的值
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;
        }
        // 必须调用该方法，否则不能达到预期的测量目的
        setMeasuredDimension((int) Math.ceil(measuredWidth), (int) Math.ceil(measuredHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final TextPaint paint = getPaint();
        paint.setColor(textColor);
        // Set before measuring, because the measure helpers below read the same paint.
        paint.setTextSize(getTextSizeForLength());
        // For width 40 and text 20px wide, startX = 20 - 10 = 10.
        float startX = getWidth() / 2 - measureTextWidth() / 2;
        // Ascent is negative, so the sum is usually negative and the baseline moves below centre.
        // Height 40, ascent -12, descent 4: 20 - (-8)/2 = 24.
        float startY = getHeight() / 2 - measureTextHeight() / 2;
        canvas.drawText(getText().toString(), startX, startY, paint);
    }

    private float getTextSizeForLength() {
        String text = getText().toString();
        // One character uses textsize_10, two use textsize_8, and anything else, including empty
        // text, uses textsize_6.
        switch (text.length()) {
            case 1:
                return getResources().getDimensionPixelSize(R.dimen.textsize_10);
            case 2:
                return getResources().getDimensionPixelSize(R.dimen.textsize_8);
            default:
                return getResources().getDimensionPixelSize(R.dimen.textsize_6);
        }
    }

    private float measureTextWidth() {
        return getPaint().measureText(getText().toString());
    }

    private float measureTextHeight() {
        return getPaint().getFontMetrics().descent + getPaint().getFontMetrics().ascent;
    }

}
