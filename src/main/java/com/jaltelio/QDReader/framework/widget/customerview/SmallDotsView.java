/*
 * Draws a single anti-aliased dot in dotsColor inside a fixed 10 by 10 dp square. onMeasure
 * ignores the parent's constraints, and onDraw centres the circle at 5 dp in each direction, so
 * the 3.5 dp radius leaves a 1.5 dp margin on every side.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;

public class SmallDotsView extends View {
    private int dotsColor = Color.parseColor("#FF3F59");
    private float radius = 3.5f;
    private Context context;

    public SmallDotsView(Context context) {
        super(context);
        this.context = context;
    }

    public SmallDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SmallDotsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new paint is built on each draw, so a colour set through setDotsColor shows on the
        // next redraw.
        Paint paint = new Paint();
        paint.setColor(dotsColor);
        paint.setAntiAlias(true);
        int t = DensityUtil.dp2px(5.0f);
        canvas.drawCircle(t, t, DensityUtil.dp2px(radius), paint);
    }

    public void setDotsColor(int color) {
        this.dotsColor = color;
        invalidate();
    }

    /**
     * 设置显示尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size set by super is replaced, so neither the layout parameters nor the parent's
        // spec affect the view's size.
        int t = DensityUtil.dp2px(10.0f);
        setMeasuredDimension(t, t);
    }
}
