/*
 * Draws a dot per photo with a bright dot that moves between positions. setMaxIndex sets the
 * count, and setCurrentIndex or onPageScrolled place the bright dot; each call invalidates. onDraw
 * centres the row in the view from the radius and gap set in the constructor.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots, one per photo; the highlighted dot follows the pager while it is dragged.
 */
public class PhotoIndicator extends View {
    /**
     * Number of dots, despite the name.
     */
    private int maxIndex;
    private int currentIndex;
    /**
     * Fraction of the way towards the next dot, from 0 to 1.
     */
    private float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    public PhotoIndicator(Context context) {
        this(context, null);
    }

    public PhotoIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // The gap is three radii, so the centres are 6dp + 9dp = 15dp apart.
        gap = radius * 3;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
        invalidate();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        this.offset = 0;
        invalidate();
    }

    /**
     * direction is 1 while moving to the next page, -1 while moving back, 0 when settled.
     */
    public void onPageScrolled(int position, float positionOffset, int direction) {
        currentIndex = position;
        // While settled the offset is dropped so the dot snaps onto position.
        offset = direction == 0 ? 0 : positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Zero or one photo draws no dots at all.
        if (maxIndex <= 1) {
            return;
        }
        float total = (maxIndex - 1) * (2 * radius + gap);
        // For example, 4 dots, a radius of 3px and a 15px step give a total of 45; in a view 100
        // wide the first centre is at 27.5 and the last at 72.5.
        float startX = (getWidth() - total) / 2f;
        float y = getHeight() / 2f;
        // Alpha 102 of 255 is 40% opaque white for the resting dots.
        paint.setColor(Color.argb(102, 255, 255, 255));
        for (int i = 0; i < maxIndex; i++) {
            canvas.drawCircle(startX + i * (2 * radius + gap), y, radius, paint);
        }
        paint.setColor(Color.WHITE);
        // Position 1 with offset 0.5 puts the bright dot 1.5 steps from the first, halfway between
        // dots two and three.
        canvas.drawCircle(startX + (currentIndex + offset) * (2 * radius + gap), y, radius, paint);
    }
}
