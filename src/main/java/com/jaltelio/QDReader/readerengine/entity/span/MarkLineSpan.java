/*
 * Draws underline marks for a text selection. The span takes no width, and each draw strokes a
 * line under every rectangle the item supplies, ignoring the position arguments it is given. In
 * style 4 a note icon is drawn at the end of the last line, and its bounds are stored back on the
 * item as the touch area.
 */
package com.jaltelio.QDReader.readerengine.entity.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.jaltelio.QDReader.component.entity.QDMarkLineRectItem;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.readerengine.ReaderResources;

import java.util.ArrayList;

public class MarkLineSpan extends ReplacementSpan {

    private QDMarkLineRectItem item;
    /**
     * Used for every line; its color is overwritten on each segment, and the paint passed to draw
     * is not used.
     */
    private Paint paint;
    private int style;

    public MarkLineSpan(QDMarkLineRectItem item, Paint paint, int style) {
        this.item = item;
        this.paint = paint;
        this.style = style;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return 0;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int bottom, Paint paint) {

        // Coordinates come from the item's rectangles, not from x, top or bottom.
        drawMarkLines(canvas);
    }

    /**
     * 绘制划线
     * 
     * @param canvas
     */
    private void drawMarkLines(Canvas canvas) {
        if (item != null) {
            ArrayList<Rect> rectList = item.getMarkLineRectList();
            float x0, y0, x1, y1;
            for (int i = 0; i < rectList.size(); i++) {
                Rect rect = rectList.get(i);
                // Null or empty rectangles are skipped; if the last one is skipped, no note icon
                // is drawn.
                if (rect == null || rect.isEmpty()) {// 划线的Rect 为 Empty
                    continue;
                }
                x0 = rect.left;
                // The line sits 2dp below the rectangle's bottom edge.
                y0 = rect.bottom + dpToPx(2);
                x1 = rect.right;
                y1 = rect.bottom + dpToPx(2);

                paint.setColor(Color.parseColor("#a1865e"));
                // 使每段划线之间产生间隔
                if (i == rectList.size() - 1) {
                    // Only the outer ends are pulled in by 1dp; the inner segment ends stay flush.
                    x1 -= dpToPx(1);
                }
                if (i == 0) {
                    x0 = x0 + dpToPx(1);
                }
                canvas.drawLine(x0, y0, x1, y1, paint);
                if (style == 4 && i == rectList.size() - 1) {// 绘制一条段落划线的最后一段划线的时候需要绘制划线笔记

                    drawMarkNote(canvas, x1, y1);
                }
            }
        }
    }

    /**
     * 绘制划线笔记
     * 
     * @param canvas
     * @param x
     * @param y
     */
    private void drawMarkNote(Canvas canvas, float x, float y) {
        // The icon box runs from 5dp left to 10dp right of the line end, and from 7dp above to 6dp
        // below the line. That is 5dp above to 8dp below the rectangle's bottom, with x truncated
        // to whole pixels.
        int left = (int)(x - dpToPx(5));
        int right = left + dpToPx(15);
        int top = (int)(y - dpToPx(7));
        int bottom = top + dpToPx(13);

        Rect rect = new Rect(left, top, right, bottom);
        // The touch rectangle is stored even when the drawable can't be loaded.
        item.setMarkNoteTouchRect(rect);
        Drawable noteDrawable = getDrawable(ReaderResources.DrawableIds.v5_read_mark_note_1);
        if (noteDrawable != null) {
            noteDrawable.setBounds(rect);
            noteDrawable.draw(canvas);
        }
    }

    private int dpToPx(float dp) {
        return DensityUtil.dp2px(dp);
    }

    protected Drawable getDrawable(int id) {
        return AppContext.get().getResources().getDrawable(id);
    }
}
