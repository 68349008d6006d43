/*
 * Draws a square crop frame over whatever lies beneath the view. The square spans the full width
 * and is centred vertically, with a white outline and translucent black bands above and below it.
 * All geometry and the off-screen bitmap are built on the first onDraw from the size at that
 * moment, and later draws reuse them.
 */
package com.jaltelio.QDReader.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 用于画长方形， 遮盖等
 */
public class ClipImageRectBorderView extends View {

    /**
     * 画笔
     */
    private Paint borderPaint,transparentPaint,maskPaint;
    /**
     * 图片mask
     */
    private Bitmap maskBitmap;
    /**
     * 该view的整个区域
     */
    private RectF imageRect;
    /**
     * 加遮盖层的rect
     */
    private RectF topMaskRect,bottomMaskRect;

    private RectF cropRect;

    private Canvas maskCanvas;

    /**
     * 矩形边框的宽度. <br>
     * 单位为dp
     */
    private int borderWidth = 1;

    public ClipImageRectBorderView(Context context) {
        this(context, null);
    }

    public ClipImageRectBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageRectBorderView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);

        // Converts the 1 dp default into pixels once, so the stroke width scales with screen
        // density.
        borderWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
                        .getDisplayMetrics());
        transparentPaint = new Paint();
        transparentPaint.setColor(Color.parseColor("#000000"));
        transparentPaint.setARGB(0,0,0,0);
        transparentPaint.setAlpha(0);
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#000000"));
        // 112 out of 255 alpha gives a partly see-through black for the bands outside the crop
        // square.
        maskPaint.setARGB(112,0,0,0);
        maskPaint.setAlpha(112);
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
        // Built only once, so a later change in the view's size does not move the square or the
        // bands.
        if(maskBitmap ==null){
            maskBitmap =  Bitmap.createBitmap(getWidth(),getHeight(),Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            imageRect = new RectF(0,0,getWidth(),getHeight());
            // The offset is computed in integers. For a 1080 by 1920 view, (1920 - 1080) / 2 =
            // 420, so the square runs from y = 420 to y = 1500. The top band covers 0 to 420 and
            // the bottom band covers 1500 to 1920.
            cropRect = new RectF(0,(getHeight()-getWidth())/2,getWidth(),(getHeight()-getWidth())/2+getWidth());
            topMaskRect= new RectF(0,0,getWidth(),(getHeight()-getWidth())/2);
            bottomMaskRect= new RectF(0,(float) getWidth() +(getHeight()-getWidth())/2,getWidth(),getHeight());
        }
        maskCanvas.drawRect(imageRect,transparentPaint);
        canvas.drawBitmap(maskBitmap,null,imageRect,new Paint());
        // The border is stroked after the bitmap, so the outline stays on top.
        canvas.drawRect(cropRect,borderPaint);
        canvas.drawRect(topMaskRect,maskPaint);
        canvas.drawRect(bottomMaskRect,maskPaint);
    }


}
