/*
 * Paints a pill-shaped switch from its current size and a single on/off flag. setToggleOn and
 * setToggleOff set the flag and request a redraw. onDraw fills the track with ON_COLOR or
 * OFF_COLOR and places a white knob at the right or left end. A touch never changes the state
 * here, so the owner has to flip it, e.g. in its own click handler.
 */
package com.jaltelio.QDReader.framework.widget.toggbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Switch drawn as a rounded track with a round knob: knob right on a coloured track when on, left
 * on a grey track when off. The owner sets the state; a click only reaches its click listener.
 */
public class ToggleButton extends View {
    private static final int ON_COLOR = Color.parseColor("#ED424B");
    private static final int OFF_COLOR = Color.parseColor("#DADADA");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * false until setToggleOn is called, so a new switch draws as off.
     */
    private boolean toggleOn;

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Before layout gives the view a size there is nothing to draw.
        if (width <= 0 || height <= 0) {
            return;
        }
        // A corner radius of half the height turns both ends of the track into semicircles, and
        // the knob's centre sits one such radius in from an end.
        float radius = height / 2f;
        rect.set(0, 0, width, height);
        paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob is inset by height/12; e.g. a height of 48 gives a track radius of 24 and a
        // knob radius of 20, leaving a ring of track 4px wide around it.
        float knobRadius = radius - height / 12f;
        // With width 96 and height 48, the knob's centre is at x 72 when on and at x 24 when off.
        float cx = toggleOn ? width - radius : radius;
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }
}
