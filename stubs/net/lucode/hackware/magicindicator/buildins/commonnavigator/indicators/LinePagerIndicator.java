/*
 * Slides a rounded line under the selected title as the pager scrolls.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MagicIndicator library (not on Maven Central): a line under the selected
 * title that slides with the pager. Mode 0 spans the whole title, 1 the title's padded content,
 * 2 a line of the set width centred on the title.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    private int mode;
    private float lineWidth;
    private float lineHeight;
    private float yOffset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<View> titleViews = new ArrayList<>();

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setColors(Integer... colors) {
        if (colors != null && colors.length > 0) {
            // The library blends the given colours from page to page; this stub uses only the
            // first.
            paint.setColor(colors[0]);
        }
    }

    @Override
    public void setTitleViews(List<View> titleViews) {
        this.titleViews = titleViews;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleViews == null || position < 0 || position >= titleViews.size()) {
            return;
        }
        View current = titleViews.get(position);
        View next = titleViews.get(Math.min(position + 1, titleViews.size() - 1));
        float left = left(current) + (left(next) - left(current)) * positionOffset;
        float right = right(current) + (right(next) - right(current)) * positionOffset;
        lineRect.set(left, getHeight() - lineHeight - yOffset, right, getHeight() - yOffset);
        invalidate();
    }

    private float left(View view) {
        if (mode == 2) {
            return view.getLeft() + (view.getWidth() - lineWidth) / 2f;
        }
        return mode == 1 ? view.getLeft() + view.getPaddingLeft() : view.getLeft();
    }

    private float right(View view) {
        if (mode == 2) {
            return view.getLeft() + (view.getWidth() + lineWidth) / 2f;
        }
        return mode == 1 ? view.getRight() - view.getPaddingRight() : view.getRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The library's corner radius is set separately and defaults to 0; here it is half the
        // line height.
        canvas.drawRoundRect(lineRect, lineHeight / 2f, lineHeight / 2f, paint);
    }
}
