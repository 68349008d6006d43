/*
 * Draws the reading page's top strip by hand, all on one baseline 30dp down and in one text paint:
 * the chapter name at the left, and a clock and battery outline at the right. onDraw draws the
 * battery, then the clock, then the name. The clock is placed from the battery's left edge, so its
 * text ends 2dp before the battery. setBatteryPercent and setChapterName store their value and
 * invalidate. The clock text comes from the current time on each draw, so it only changes when
 * something redraws the view.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jaltelio.QDReader.core.text.DeviceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReadTopView extends View {
    //右侧padding
    private float rightMargin;
    /**
     * The shared text baseline; the battery's bottom edge also sits on it.
     */
    private float baselineY ;
    private Paint paint;
    private String chapterName;
    private int cutoutWidth;
    private int screenWidth;
    private int barHeight;
    private float batteryPercent;

    public ReadTopView(Context context) {
        super(context);
        rightMargin = DensityUtil.dip2px(30);
        baselineY = DensityUtil.dip2px(30);
        initPaint();
    }

    public ReadTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightMargin = DensityUtil.dip2px(30);
        baselineY = DensityUtil.dip2px(30);
        initPaint();
    }

    public ReadTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        rightMargin = DensityUtil.dip2px(30);
        baselineY = DensityUtil.dip2px(30);
        initPaint();
    }

    /**
     * screenWidth is read only here, so every later draw uses the width from when the view was
     * built. The paint's colour is also copied into both battery paints.
     */
    private void initPaint() {
        screenWidth = ScreenUtil.getScreenWidth();
        barHeight = DensityUtil.dip2px(44);
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.parseColor("#664a351a"));
        paint.setTextSize(DensityUtil.dip2px(12));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制电量
        drawBattery(canvas);
        //绘制时间
        drawClock(canvas);
        //绘制左上角标题
        drawChapterName(canvas);
    }

    /**
     * 绘制左上角的标题
     * @param canvas
     */
    private void drawChapterName(Canvas canvas) {
        String tempStr = "";
        int leftMargin = DensityUtil.dip2px(20);
        // cutoutWidth is a field that is written only when a notch is reported with sizes, so once
        // set it keeps its value on later draws. A null or empty name is drawn as an empty string.
        if (DeviceUtil.isNotchScreen(AppContext.getContext())){
            int[] sizes = DeviceUtil.getNotchSize(AppContext.getContext());
            if (sizes!=null){
                cutoutWidth = sizes[0];
            }
        }
        if (!TextUtils.isEmpty(chapterName))
        {
            tempStr = chapterName;
        }

        float y_position = baselineY;
        if (cutoutWidth==0) {
            //绘制标题
            if (tempStr.length()>20)
            {
                canvas.drawText(tempStr.substring(0,20)+"...",leftMargin,y_position,paint);
            } else
            {
                canvas.drawText(tempStr,leftMargin,y_position,paint);
            }
        } else {
            //当前绘制的标题
            float draw_chapter_w = ToastUtil.getTextWidth(paint, tempStr);
            //一半屏幕
            int half_screen_w = (ScreenUtil.getUsableWidth()-cutoutWidth)/2;

            // With a cutout, the name must fit in half of the usable width left after taking out
            // the cutout. For example, a usable width of 1080px and a cutout of 200px give 440px.
            if (draw_chapter_w+leftMargin<half_screen_w) {
                canvas.drawText(tempStr,leftMargin,y_position,paint);
            } else {
                //下标靠前的，从头绘制
                int enable_draw_num = (int) ((half_screen_w-leftMargin)/ToastUtil.getTextWidth(paint, "字"));
                int tempSize = enable_draw_num>tempStr.length()?tempStr.length():enable_draw_num;
                canvas.drawText(tempStr.substring(0, tempSize)+"...",leftMargin,y_position,paint);
            }
        }
    }

    /**
     * 绘制时钟
     * @param canvas
     */
    private void drawClock(Canvas canvas) {
        // Formats the current time as 24-hour HH:mm on every draw. Its x is the battery's left
        // edge (screenWidth - rightMargin - 15dp) minus the text width, 1px and 2dp, so the text
        // ends just left of the battery.
        String now_time_str = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        float now_time_width = ToastUtil.getTextWidth(paint, now_time_str)+1;
        canvas.drawText(now_time_str,screenWidth-rightMargin-DensityUtil.dip2px(15)-now_time_width-DensityUtil.dip2px(2),
                baselineY, paint);
    }

    /**
     * 绘制电池轮廓
     * @param canvas
     */
    private void drawBattery(Canvas canvas) {
        //电池头部的宽度
        int battery_header_w = DensityUtil.dip2px(2);
        // The outline runs from the text's ascent plus 2dp down to the baseline, so its height
        // follows the text size. Ascent is negative, which puts the top above the baseline.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        //电池上部的位置
        float topY = baselineY + fontMetrics.ascent+DensityUtil.dip2px(2);
        //电池右侧的位置
        float rightX = screenWidth - rightMargin;
        // The body is 15dp wide and ends rightMargin from the screen's right edge. The 2dp head is
        // drawn outside it on the right, inset 2dp at top and bottom.
        float leftX = rightX - DensityUtil.dip2px(15);

        float bottomY = baselineY ;

        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(paint.getColor());
        //外框
        canvas.drawRect(leftX, topY,rightX,bottomY, rectPaint);

        //头
        canvas.drawRect(rightX,
                topY+battery_header_w,
                rightX+battery_header_w,
                baselineY-battery_header_w,
                rectPaint);

        //内部的电量显示
        Paint rectPaint2 = new Paint();

        rectPaint2.setColor(paint.getColor());
        rectPaint2.setStyle(Paint.Style.FILL);
        float fillLeftX = leftX+3;
        float fillTopY = topY+2;
        float fillBottomY = bottomY-2;

        // The fill grows with batteryPercent, read as 0 to 100, inside a 3px left inset and 2px
        // top and bottom insets. For a body 30px wide, 50 gives a right edge of leftX+2+(15-4) =
        // leftX+13, and 100 gives leftX+28, 2px inside the outline.
        float fillRightX = leftX+2+ (batteryPercent*1.0f/100*(rightX-leftX)-4);

        canvas.drawRect(fillLeftX, fillTopY,fillRightX,fillBottomY, rectPaint2);
    }

    /**
     * Expects a percentage from 0 to 100, not a fraction from 0 to 1; the fill width is worked out
     * from it on the next draw.
     */
    public void setBatteryPercent(float batteryPercent) {
        this.batteryPercent = batteryPercent;
        invalidate();
    }


    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
        invalidate();
    }

}
