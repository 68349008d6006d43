/*
 * Draws a frame over an image being cropped: a translucent black shade over the whole view, with a
 * clear circular hole and a white circle outline on the hole's edge. Each onDraw first builds the
 * shade in an offscreen bitmap, then erases a centered disc from it with a CLEAR-mode paint. It
 * then copies that bitmap onto the view canvas and strokes the border on top. The circle's radius
 * is half the view width minus horizontalPadding.
 */
package com.jaltelio.QDReader.framework.widget.customerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View {

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    /**
     * 水平方向与View的边距
     */
    private int horizontalPadding = 0;
    /**
     * 边框宽度
     */
    private int borderWidth = 1;
    private Paint shadePaint;
    private Paint clearPaint;
    private Paint borderPaint;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Rect bitmapRect;

    /**
     * Takes pixels, while the constructor converts its default from dp. No redraw is requested;
     * the value applies on the next onDraw.
     */
    public void setHorizontalPadding(int padding) {
        horizontalPadding = padding;
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast truncates. At density 3, the 1dp border becomes 3 px.
        horizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources()
                        .getDisplayMetrics());
        borderWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
                        .getDisplayMetrics());
        shadePaint = new Paint();
        shadePaint.setColor(Color.parseColor("#000000"));
        // Alpha 112 of 255 makes the shade about 44% opaque black.
        shadePaint.setARGB(112,0,0,0);
        shadePaint.setAlpha(112);
        clearPaint = new Paint();
        clearPaint.setStrokeWidth((getWidth() - horizontalPadding * 2) / 2);
        clearPaint.setARGB(255, 0, 0, 0);
        // CLEAR mode sets every pixel this paint covers to transparent. Its default fill style
        // makes it erase a full disc from the shade, not just a ring.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The mask bitmap is reallocated only on the first draw or after a size change; other
        // frames reuse it.
        if (maskBitmap == null || maskBitmap.getWidth() != this.getWidth() || maskBitmap.getHeight() != this.getHeight()) {
            maskBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            bitmapRect = new Rect(0, 0, this.getWidth(), this.getHeight());
        }
        // Wipes the previous frame's mask so the shade and hole are rebuilt from scratch.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawRect(bitmapRect,shadePaint);
        // For a 600 px wide view with 50 px padding, the hole has a radius of 250 px around the
        // point (300, height/2).
        maskCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - horizontalPadding,
                clearPaint);

        // The hole is cut in the offscreen mask, not on the view canvas, so clearing only makes
        // the mask transparent and leaves whatever lies beneath the view visible through it.
        canvas.drawBitmap(maskBitmap, null, bitmapRect, new Paint());

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - horizontalPadding,
                borderPaint);
    }
}
