/*
 * Draws the image drawable clipped to a circle or rounded rectangle through a BitmapShader, with
 * an optional border behind it. The shape type (default rounded corners) and corner radius
 * (default 2dp) come from the styleable attributes. Circle mode makes measurement square and sets
 * the radius in onMeasure; rounded mode builds its rectangles in onSizeChanged. onDraw rebuilds
 * the shader from the current drawable on every frame and scales the bitmap to cover the shape.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaltelio.QDReader.res.StyleableAttrs;
import com.jaltelio.QDReader.traditional.R;

// 自定义圆角类的ImageView
public class RoundImageView extends AppCompatImageView {

    private Paint bitmapPaint;
    private BitmapShader shader;
    /**
     * Set only in circle mode by onMeasure; updateShader scales the bitmap against it.
     */
    private int diameter;

    private static final int CORNER_TYPE_CIRCLE = 0;
    private static final int CORNER_TYPE_ROUND_CORNER = 1;
    private int shapeType;
    private RectF outerRect;
    private RectF innerRect;
    private int cornerRadius;

    private int borderColor;
    private int radius;
    private Paint borderPaint;
    private boolean hasBorder = true;    // 是否需要绘制边界
    private int borderWidth;
    private Matrix shaderMatrix;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderColor  = ContextCompat.getColor(context, R.color.color_1F000000);
        // One pixel, not converted from dp.
        borderWidth = 1;
        shaderMatrix = new Matrix();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);

        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundImageView);
        int defaultRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());
        cornerRadius = array.getDimensionPixelSize(0, defaultRadius);
        shapeType = array.getInt(1, CORNER_TYPE_ROUND_CORNER);
        array.recycle();
    }

    public RoundImageView(Context context) {
        this(context, null);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shapeType == CORNER_TYPE_CIRCLE) {
            // The smaller measured side becomes the square size; a 120 by 80 measurement gives 80
            // and radius 40.
            diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            radius = diameter / 2;
            setMeasuredDimension(diameter, diameter);
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        if (shapeType == CORNER_TYPE_CIRCLE) {
            int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Scales the bitmap's shorter side to the diameter; with diameter 80 and a 200 by 160
            // bitmap, scale is 0.5. The matrix has no translation, so any excess is cropped from
            // the right or bottom.
            scale = diameter * 1.0f / bSize;
        } else if (shapeType == CORNER_TYPE_ROUND_CORNER) {
            // The larger ratio makes the bitmap cover the whole view. For a 100 by 50 view and a
            // 200 by 200 bitmap it picks 0.5, showing a 100 by 100 image with its lower half
            // cropped.
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
        }

        shaderMatrix.setScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());

            // Uses intrinsic size; drawables without one, such as a plain color reporting -1,
            // are rasterized at the view's size instead.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable, nothing is drawn, not even the border.
        if (null == getDrawable()) {
            return;
        }
        updateShader();
        if (shapeType == CORNER_TYPE_ROUND_CORNER) {
            if (hasBorder) {
                // The border is a full-size filled rectangle, and the image is drawn over it inset
                // by borderWidth, so only a ring of border stays visible.
                canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, borderPaint);
            }
            canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, bitmapPaint);
        } else {
            if (hasBorder) {
                // Both circles share the same center and radius, with the border drawn first.
                canvas.drawCircle(radius, radius, radius, borderPaint);
            }
            canvas.drawCircle(radius, radius, radius, bitmapPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shapeType == CORNER_TYPE_ROUND_CORNER) {
            // These rects are built only on size changes, so border width changes apply after the
            // next size change; outerRect is always built so the border can be enabled later.
            innerRect = new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
            outerRect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    public void setHasBorder(boolean display) {
        hasBorder = display;
    }

    public void setBorderHeight(int height) {
        borderWidth = height;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        // The paint is updated as well, so the next draw uses the new color.
        borderPaint.setColor(color);
    }
}
