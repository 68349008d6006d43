/*
 * TextView that draws the builder's text itself, centered with its own Paint, and places itself by
 * margins inside a FrameLayout so it is centered over an anchor view plus the builder's offsets.
 * Nothing is drawn until it has been both measured and positioned. Positioning runs from onMeasure
 * once an anchor is set, or from a one-shot global-layout listener if the anchor arrives before
 * measuring. attachToAnchor also builds the optional path measure and attaches the builder's
 * animation, which can read that measure through getPathMeasure.
 */
package com.jaltelio.QDReader.framework.widget.floattextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.floattextview.animation.FloatingPathProvider;

public class FloatingTextView extends AppCompatTextView {
    private Paint paint;
    private FloatTextView.Builder builder;
    private View anchorView;

    private PathMeasure pathMeasure;
    /**
     * Both must be true before anything draws; isPositioned is never cleared, so the position is
     * computed only once.
     */
    private boolean isMeasured, isPositioned;

    public FloatingTextView(Context context) {
        this(context, null);
    }

    public FloatingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        // Starting values only; setFloatingTextBuilder replaces size and color with the builder's.
        paint.setTextSize(100);
        paint.setColor(Color.RED);
    }

    public FloatingTextView(Context context, AttributeSet defStyleAttr, int defStyleRes) {
        super(context, defStyleAttr, defStyleRes);
    }

    public void setFloatingTextBuilder(FloatTextView.Builder builder) {
        this.builder = builder;
        applyTextStyle();
        applyBackground();
    }

    private void applyTextStyle() {
        if (builder != null) {
            // The builder's size goes straight to the Paint as pixels; a builder with no size set
            // gives 0.
            paint.setTextSize(builder.getTextSize());
            paint.setColor(builder.getTextColor());
        }
    }

    private void applyBackground() {
        if (builder != null && builder.hasBackground()) {
            setBackgroundResource(builder.getBackgroundResId());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (builder == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Background-only mode: setBackground(id, 120, 60) measures exactly 120×60, while the -1
        // defaults fall back to TextView measuring.
        if (builder.getText().isEmpty() && builder.hasBackground()) {
            if (builder.getBackgroundWidth() >= 0 && builder.getBackgroundHeight() >= 0) {
                setMeasuredDimension(builder.getBackgroundWidth(), builder.getBackgroundHeight());
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            int textWidth, textHeight;

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // With wrap-content in both directions, width is text width plus horizontal padding
            // (80 + 10 + 10 = 100) and height is the font's top-to-bottom span without vertical
            // padding.
            if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
                textWidth = (int) measureTextWidth(paint);
                Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
                textHeight = metricsInt.bottom - metricsInt.top;
                setMeasuredDimension(textWidth + getPaddingLeft() + getPaddingRight(), textHeight);
            } else if (widthMode == MeasureSpec.AT_MOST) {
                setMeasuredDimension((int) measureTextWidth(paint) + getPaddingLeft() + getPaddingRight(), heightSize);
            } else if (heightMode == MeasureSpec.AT_MOST) {
                Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
                textHeight = metricsInt.bottom - metricsInt.top;
                // Exact width still gets horizontal padding added on top.
                setMeasuredDimension(widthSize + getPaddingLeft() + getPaddingRight(), textHeight);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // Runs after the measured size is set, because centering over the anchor uses it.
        positionNearAnchor();
        isMeasured = true;
    }

    @Override
    public void draw(Canvas canvas) {
        // The whole view, background included, stays invisible until measured and positioned, so
        // it never appears at its initial spot.
        if (isMeasured && isPositioned) {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isMeasured && isPositioned) {
            super.onDraw(canvas);

            // The text is only drawn once an anchor is attached.
            if (builder == null || anchorView == null || builder.getText().isEmpty()) return;

            float x = (float) (getWidth() / 2.0);
            float metricsHeight = getHeight();
            float y = (float) (metricsHeight / 2.0);
            Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
            // top is negative and bottom positive, so this centers the glyph box on y. Example:
            // top -90 and bottom 20 put the baseline 35 px below center.
            float baselineY = (float) (y - (metricsInt.top / 2.0 + metricsInt.bottom / 2.0));
            canvas.drawText(builder.getText(), x, baselineY, paint);
        }
    }

    private float measureTextWidth(Paint paint) {
        return paint.measureText(builder.getText());
    }

    private void positionNearAnchor() {
        if (anchorView != null) {
            if (!isPositioned) {
                // Converts the anchor's on-screen visible rectangle into the parent's coordinates
                // by subtracting the parent's screen position.
                int[] location = new int[2];
                Rect rect = new Rect();
                anchorView.getGlobalVisibleRect(rect);
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null)
                    parent.getLocationOnScreen(location);
                if(location[1]==0) //获取的位置为0时改用固定值
                    location[1] = ScreenUtil.getStatusBarHeight();
                rect.offset(-location[0], -location[1]);
                // Example: an anchor at top 500 with height 100 and this view 40 tall gives y =
                // 500 + 30 = 530 before the offset.
                int y = rect.top + (anchorView.getHeight() - getMeasuredHeight()) / 2;
                y += builder.getOffsetY();
                int x = rect.left + (anchorView.getWidth() - getMeasuredWidth()) / 2;
                x += builder.getOffsetX();

                // The cast relies on the parent being a FrameLayout, as the wrapper that
                // FloatTextView adds this view to is.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.topMargin = y;
                params.leftMargin = x;
                setLayoutParams(params);
            }
            // Set even when positioning was skipped, so later measure passes keep the first
            // position.
            isPositioned = true;
        }
    }

    public void attachToAnchor(View anchorView) {
        if (anchorView != null) {
            this.anchorView = anchorView;
            // If already measured, it is placed now; otherwise the listener places it after the
            // first layout pass and removes itself so it runs once.
            if (isMeasured) {
                positionNearAnchor();
            } else {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Below API 16 only the older removal method exists.
                        if (Build.VERSION.SDK_INT < 16) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        positionNearAnchor();
                    }
                });
            }

            // Needs setFloatingTextBuilder to have run first; the path is built from this view at
            // attach time.
            FloatingPathProvider provider = builder.getPathProvider();
            if (provider != null) {
                pathMeasure = provider.createPath(this).createMeasure();
            }
            // The animation is attached on every call with a non-null anchor.
            builder.getAnimation().attach(this);
        }
    }

    public PathMeasure getPathMeasure() {
        return pathMeasure;
    }

    /**
     * Removes only this view; the shared wrapper stays in the Activity.
     */
    public void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
