/*
 * Draws one line at the top of a page. It shows the book name, or the chapter name once pagerIndex
 * is above 0 and a chapter name is set. The text is cut to 20 characters, or, on a large screen in
 * portrait that reports a notch, to what fits in half the screen left of the notch. The baseline
 * sits marginTop plus the paint's text height below the top.
 */
package com.jaltelio.QDReader.readerengine.view.content;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.core.text.DeviceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;

public class QDHeaderView extends View {

    private Paint paint;
    private String bookName;
    private float marginTop;
    private float marginLeft;
    private String chapterName;
    private int pagerIndex;
    private int statusBarOffset;

    public QDHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawHeader(canvas);
    }

    private void drawHeader(Canvas canvas) {
        String head;
        if (TextUtils.isEmpty(bookName)) {
            head = "";
        } else {
            head = bookName;
        }
        // A notch width found here stays in statusBarOffset for later draws.
        int screenOrientation = QDReaderUserSetting.getInstance().getScreenOrientation();
        if (AppConfig.isLargeScreen(AppContext.getContext()) && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            int[] result = DeviceUtil.getNotchSize(AppContext.getContext());
            if (result != null) {
                this.statusBarOffset = result[0];
            }
        }
        if (!TextUtils.isEmpty(chapterName) && pagerIndex > 0) {
            head = chapterName;
        }
        float _fontSize = marginTop;
        float textHeight = ToastUtil.textHeight(paint);
        textHeight = _fontSize + textHeight;
        if (statusBarOffset == 0) {
            if (head.length() > 20) {
                head = head.substring(0, 20) + "...";
                canvas.drawText(head, marginLeft, textHeight, paint);
            } else {
                canvas.drawText(head, marginLeft, textHeight, paint);
            }
        } else {
            // Fits the text into half of (screen width − notch width). Example: a 1080 px screen
            // with an 80 px notch gives 500. With marginLeft 40 and the sample full-width
            // character 40 px wide, 460 / 40 = 11 characters are kept, then "..." is added.
            float measureWidth = ToastUtil.measureText(paint, head) + marginLeft;
            int screenWidth = (ScreenUtil.getScreenWidth() - statusBarOffset) / 2;
            if (measureWidth < screenWidth) {
                canvas.drawText(head, marginLeft, textHeight, paint);
            } else {
                float widthMay = screenWidth - marginLeft;
                int chineseLen = (int) (widthMay / ToastUtil.measureText(paint, "字"));
                String sub = head.substring(0, chineseLen > head.length() ? head.length() : chineseLen);
                canvas.drawText(sub + "...", marginLeft, textHeight, paint);
            }
        }
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }
}
