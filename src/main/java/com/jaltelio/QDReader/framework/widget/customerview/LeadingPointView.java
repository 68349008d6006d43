/*
 * Draws a row of count dots in dp units, filling the dot at index current with activeColor and the
 * rest with inactiveColor. init creates the anti-aliased paint and sets count and current, and
 * setPosition moves the highlight and redraws. onMeasure sizes the view from the same radius, gap
 * and padding that onDraw uses.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;

/**
 * 引导页中的提示view
 */
public class LeadingPointView extends View {
    /**
     * 被选中状态
     */
    int activeColor = Color.RED;
    /**
     * 未被选中状态
     */
    int inactiveColor = Color.WHITE;
    /**
     * 边距
     */
    int padding = 3;
    /**
     * 黑点半径
     */
    int radius = 3;
    /**
     * 黑点个数
     */
    int count;
    Paint paint;
    /**
     * 当前所在位置
     */
    int current;
    Context context;
    /**
     * 间隔
     */
    int gap = 6;

    public LeadingPointView(Context context) {
        super(context);
        this.context = context;
        init(0, 0);
    }

    public LeadingPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(0, 0);
    }

    public LeadingPointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(0, 0);
    }

    /**
     * 设置小圆点个数
     *
     * @param current
     * @param count
     */
    public void init(int current, int count) {
        paint = new Paint();
        paint.setAntiAlias(true);
        if (count != 0) {
            this.count = count;
            this.current = current;
        } else {
            this.count = count;
            this.current = current;
        }
    }

    /**
     * 颜色
     *
     * @param activeResId
     * @param inactiveResId
     */
    public void setColors(int activeResId, int inactiveResId) {
        // The arguments are colour resource ids, resolved here. The new colours appear on the next
        // draw, since no invalidate is called.
        activeColor = getResources().getColor(activeResId);
        inactiveColor = getResources().getColor(inactiveResId);
    }

    public void setPosition(int current) {
        this.current = current;
        invalidate();
    }

    /**
     * 距离
     *
     * @param padding
     * @param radius
     */
    public void setDimensions(int padding, int radius) {
        // Both values are in dp and take effect on the next measure and draw.
        this.padding = padding;
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0;
        // x is advanced before each dot is drawn. With the default radius 3 and gap 6, the centres
        // fall at 12, 24 and 36 dp, and every dot sits on y = 8 dp.
        int y = radius + 5;
        for (int i = 0; i < count; i++) {
            x += radius * 2 + gap;
            if (i == current) {
                paint.setColor(activeColor);
            } else {
                paint.setColor(inactiveColor);
            }
            canvas.drawCircle(DensityUtil.dp2px(x), DensityUtil.dp2px(y), DensityUtil.dp2px(radius), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width in dp is one dot-plus-gap step per dot, plus both paddings, less one radius,
        // plus 13. For three default dots that is 36 + 6 - 3 + 13 = 52 dp, which clears the last
        // dot's right edge at 39 dp.
        int width = (radius * 2 + gap) * count + padding * 2 - radius + 13;
        // With the defaults the height is 3 * 2 + 13 = 19 dp, enough for a dot spanning 5 to 11
        // dp.
        int height = (padding > radius ? padding : radius) * 2 + 13;
        setMeasuredDimension(DensityUtil.dp2px(width), DensityUtil.dp2px(height));
    }
}
