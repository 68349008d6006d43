/*
 * Draws a filled bar of a configured width and height whose horizontal centre follows setCenterX,
 * over a background colour that starts transparent. configure must run before the first draw
 * because it creates the paint. setCenterX and setBGColor each store their value and invalidate,
 * so onDraw repaints with it.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.framework.widget.R2;

public class IndexIndicatorView extends View {

    private float centerX;

    private int width;
    private int height;

    private Paint paint;

    private int bgColor;

    public IndexIndicatorView(Context context) {
        super(context);
        bgColor = ContextCompat.getColor(context, R2.Color2.transparent);
    }

    public IndexIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgColor = ContextCompat.getColor(context, R2.Color2.transparent);
    }

    public IndexIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bgColor = ContextCompat.getColor(context, R2.Color2.transparent);
    }

    public void configure(int width, int height, int color) {
        this.width = width;
        this.height = height;

        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);
        // The path starts at the origin, and its first and closing segments lie on y = 0, so the
        // filled area is the rectangle from centerX - width/2 to centerX + width/2 and from 0 to
        // height. Because width/2 is integer division, centerX 100 with width 21 spans 90 to 110.
        Path path = new Path();
        path.lineTo(centerX - width / 2, 0);
        path.lineTo(centerX - width / 2, height);
        path.lineTo(centerX + width / 2, height);
        path.lineTo(centerX + width / 2, 0);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setBGColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
        invalidate();
    }
}
