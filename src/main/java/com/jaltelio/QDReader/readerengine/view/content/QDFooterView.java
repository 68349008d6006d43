/*
 * Draws the reader's bottom status line with one shared paint. The page count sits at the left
 * margin, the reading percentage just after it, and the clock and a battery outline at the right.
 * All values come from setters and show on the next onDraw, except the clock, which is read at
 * draw time. Every part shares the baseline viewHeight − marginBottom and reads paint, so setPaint
 * has to come before the first draw.
 */
package com.jaltelio.QDReader.readerengine.view.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QDFooterView extends View {
    private Paint paint;
    private float marginLeft, marginBottom;
    private String pagerCountStr;
    private int viewWidth;
    private int viewHeight;
    private float percent;
    private float batteryPercent;
    private boolean isShowPageCount = true;

    public QDFooterView(Context context, int viewWidth, int viewHeight) {
        super(context);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPageCount(canvas);
        drawPercent(canvas);
        drawTime(canvas);
        drawBattery(canvas);
    }

    /**
     * Starts after the page-count text plus 5dp, with "0/0" measured when no count was set.
     * percent is a 0–1 fraction shown with one decimal, so 0.1234 shows as 12.3%.
     */
    private void drawPercent(Canvas canvas) {
        if (TextUtils.isEmpty(pagerCountStr)) {
            pagerCountStr = "0/0";
        }
        int pagerCountWidth = (int) ToastUtil.measureText(paint, pagerCountStr);
        DecimalFormat df = new DecimalFormat("#0.0");
        String text = df.format(percent * 100) + "%";
        canvas.drawText(text, pagerCountWidth + marginLeft + dpToPx(5), viewHeight - marginBottom, paint);
    }

    private void drawPageCount(Canvas canvas) {
        if (isShowPageCount) {
            if (TextUtils.isEmpty(pagerCountStr)) {
                pagerCountStr = "0/0";
            }
            canvas.drawText(pagerCountStr, marginLeft, viewHeight - marginBottom, paint);
        }
    }

    /**
     * Right-aligns the time so it ends 2dp, plus 1 px of slack, left of the battery body, which
     * starts 15dp in from the right margin.
     */
    private void drawTime(Canvas canvas) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date curDate = new Date();
        String str = formatter.format(curDate);
        float strMiniWidth = ToastUtil.measureText(paint, str);
        strMiniWidth = strMiniWidth + 1;
        canvas.drawText(str, viewWidth - marginLeft - dpToPx(15) - strMiniWidth - dpToPx(2), viewHeight - marginBottom, paint);
    }

    /**
     * The body runs from 15dp inside the right margin to the margin, and from 2dp below the text's
     * ascent down to the baseline. A 2dp nub sticks out on the right, 2dp shorter at top and
     * bottom. batteryPercent is on a 0–100 scale.
     */
    private void drawBattery(Canvas canvas) {
        float batteryWidth = dpToPx(2);
        float batteryHeight = dpToPx(2);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.ascent + (viewHeight - marginBottom);
        float bottom = viewHeight - marginBottom;
        float left = viewWidth - marginLeft - dpToPx(15);
        float right = viewWidth - marginLeft;
        float top = textHeight + batteryHeight;
        float bright = right + batteryWidth;
        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setColor(paint.getColor());
        canvas.drawRect(left, top, right, bottom, paint1);

        canvas.drawRect(right, top + batteryHeight, bright, bottom - batteryHeight, paint1);

        Paint paint2 = new Paint();
        paint2.setColor(paint.getColor());
        paint2.setStyle(Paint.Style.FILL);
        // Example: a 45 px body at 50 gives addWidth 22.5, so the fill runs from left+3 to
        // left+20.5, about 2 px short of the right edge.
        float addWidth = 1.0f * batteryPercent / 100 * (right - left);
        //是矩形的左右上下都需要留空格
        canvas.drawRect(left + 3, top + 2, left + 2 + (addWidth - 4), bottom - 2, paint2);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setBatteryPercent(float percent) {
        this.batteryPercent = percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setPagerCountStr(String pagerCountStr) {
        this.pagerCountStr = pagerCountStr;
    }

    public void setIsShowPageCount(boolean isShowPageCount) {
        this.isShowPageCount = isShowPageCount;
    }

    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
