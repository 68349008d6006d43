/*
 * Draws the fixed header strip used in scroll reading mode: one line of book or chapter name over
 * a background that matches the top of the page background. Each onDraw checks the saved
 * brightness mode, background type and custom colour against the last values seen, and rebuilds
 * the background only on a change. Image backgrounds are loaded from resources, stretched or tiled
 * to full page size, then cropped to the header's height so the strip lines up with the page
 * below. Text comes from setters, and only setScrollOverChapterName redraws on its own.
 */
package com.jaltelio.QDReader.readerengine.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.core.text.DeviceUtil;
import com.jaltelio.QDReader.framework.core.bitmap.BitmapDecoder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.display.PageRenderer;

public class QDScrollHeaderView extends View {
    private static int headerTextSize;
    private PageRenderer renderer;
    private QDReaderUserSetting userSetting;
    private Paint paint;
    private String bookName;
    private float batteryPercent;
    private int width;
    private int height;
    private int headerHeight;
    private float marginTop;
    /**
     * The last values seen by checkBackgroundChanged. All start at 0.
     */
    private int lastNightMode;
    private int lastBgType;
    private int lastBgColor;
    private float hongBaoMarginTop;
    private String chapterName;
    private boolean isScrollOverChapterName;
    private float marginLeft;
    private float marginRight;
    private int hongBaoCenterX;
    private int hongBaoCenterY;
    private boolean canDrawHongBao = true;

    public QDScrollHeaderView(Context context, int width, int height, int headerHeight, ReaderLayoutConfig readerConfig) {
        super(context);
        renderer = new PageRenderer(readerConfig, false);
        userSetting = QDReaderUserSetting.getInstance();
        headerTextSize = dpToPx(18);
        this.width = width;
        this.height = height;
        this.headerHeight = headerHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        applyBackground();
        drawChapter(canvas);
    }

    private void drawChapter(Canvas canvas) {
        // 经验值 来计算书名/章节名
        String chapterName;
        if (TextUtils.isEmpty(bookName)) {
            chapterName = "";
        } else {
            chapterName = bookName;
        }
        // The chapter name replaces the book name only once isScrollOverChapterName is set and a
        // chapter name exists.
        if (!TextUtils.isEmpty(this.chapterName) && isScrollOverChapterName) {
            chapterName = this.chapterName;
        }
        // marginTop is used as the text's baseline y, whatever the local's name says. x is the
        // left margin plus 2dp.
        float startX = marginTop;
        float margin = marginLeft + dpToPx(2);
        int bookNameMaxLen;
        if (AppConfig.isLargeScreen(getContext())) {
            bookNameMaxLen = 10;
        } else {
            bookNameMaxLen = 20;
        }
        // Cut to 10 characters on large screens and 20 elsewhere, with "..." added. A 25-character
        // name on a phone shows its first 20 characters plus "...".
        if (chapterName.length() > bookNameMaxLen) {
            canvas.drawText(chapterName.substring(0, bookNameMaxLen) + "...", margin, startX, paint);
        } else {
            canvas.drawText(chapterName, margin, startX, paint);
        }
    }

    /**
     * Unlike the other setters, this one calls invalidate, so the title switch shows at once. The
     * others take effect on the next draw.
     */
    public void setScrollOverChapterName(boolean scrollOverChapterName) {
        isScrollOverChapterName = scrollOverChapterName;
        invalidate();
    }


    /**
     * Brightness mode 1 uses the config's default text colour as a flat background. Otherwise the
     * background type decides: -999 is the user's chosen colour, -1 is plain white, each listed
     * type maps to its drawable, and any other value falls back to readbg1.
     */
    private void applyBackground() {
        if (checkBackgroundChanged()) {
            if (userSetting.getBrightnessMode() == 1) {
                setBackgroundColor(ReaderLayoutConfig.getInstance().getDefaultTextColor());
            } else {
                int backImage = userSetting.getBackImage();
                switch (backImage) {
                    case -999:
                        setBackgroundColor(userSetting.getBackColor());
                        break;
                    case 1:
                        setBackgroundDrawable(createBackgroundDrawable(ReaderResources.DrawableIds.readbg1));
                        break;
                    case 3:
                        setBackgroundDrawable(createBackgroundDrawable(ReaderResources.DrawableIds.readbg4));
                        break;
                    case 4:
                        setBackgroundDrawable(createBackgroundDrawable(ReaderResources.DrawableIds.readbg5));
                        break;
                    case 6:
                        setBackgroundDrawable(createBackgroundDrawable(ReaderResources.DrawableIds.readbg7));
                        break;
                    case 7:
                        setBackgroundDrawable(createBackgroundDrawable(ReaderResources.DrawableIds.readbg8));
                        break;
                    case 8:
                        setBackgroundDrawable(createBackgroundDrawable(ReaderResources.DrawableIds.readbg9));
                        break;
                    case 9:
                        setBackgroundDrawable(createBackgroundDrawable(ReaderResources.DrawableIds.readbg10));
                        break;
                    case -1:
                        setBackgroundColor(Color.parseColor("#ffffff"));
                        break;
                    default:
                        setBackgroundDrawable(createBackgroundDrawable(ReaderResources.DrawableIds.readbg1));
                        break;
                }
            }
        }
    }

    /**
     * Builds the background at full page size first, then crops its top headerHeight rows, so the
     * header shows the same strip as the top of the page. readbg1 and readbg5 are stretched to
     * width × height, and every other image is tiled. The keys given to BitmapDecoder include the
     * drawable id and the size, so each size gets its own key.
     */
    private Drawable createBackgroundDrawable(int drawableId) {
        String bgKey = String.format("reader_bg_source_%1$s", drawableId);
        Bitmap srcBitmap = BitmapDecoder.loadResourceBitmap(this.getResources(), bgKey, drawableId);
        Bitmap bgBitmap = null;
        if (drawableId == ReaderResources.DrawableIds.readbg1 || drawableId == ReaderResources.DrawableIds.readbg5) {
            String tempBgKey = String.format("reader_bg_%1$s_%2$s_%3$s", drawableId, width, height);
            bgBitmap = BitmapDecoder.scaleBitmap(tempBgKey, srcBitmap, width, height, false);
        } else {
            bgBitmap = createRepeatBitmap(drawableId, srcBitmap);
        }
        String tempBgKey = String.format("reader_scroll_header_%1$s_%2$s_%3$s", drawableId, width, height);
        bgBitmap = BitmapDecoder.cropBitmap(tempBgKey, bgBitmap, 0, 0, width, headerHeight);
        Drawable drawable = new BitmapDrawable(bgBitmap);
        return drawable;
    }

    /**
     * Returns null for a missing or zero-sized source. Tile counts round up so the last row and
     * column reach the edge: a 1080-wide view with 256 px tiles needs (1080 + 255) / 256 = 5
     * columns, and the canvas clips what hangs past the edge. On OutOfMemoryError the error is
     * logged and result is returned as it stands, which can be null.
     */
    private Bitmap createRepeatBitmap(int drawableId, Bitmap srcBitmap) {
        if (srcBitmap == null || srcBitmap.getWidth() <= 0 || srcBitmap.getHeight() <= 0) {
            return null;
        }
        int horizontalCount = (width + srcBitmap.getWidth() - 1) / srcBitmap.getWidth();
        int verticalCount = (height + srcBitmap.getHeight() - 1) / srcBitmap.getHeight();
        String tempBgKey = String.format("reader_repeat_bg_%1$s_%2$s_%3$s", drawableId, width, height);
        Bitmap result = null;
        try {
            result = BitmapDecoder.createEmptyBitmap(tempBgKey, width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            for (int r = 0; r < verticalCount; ++r) {
                for (int c = 0; c < horizontalCount; ++c) {
                    canvas.drawBitmap(srcBitmap, srcBitmap.getWidth() * c, srcBitmap.getHeight() * r, null);
                }
            }
        } catch (OutOfMemoryError e) {
            Logger.exception(e);
        }
        return result;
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

    public void setBatteryPercent(float percent) {
        this.batteryPercent = percent;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setHongBaoMarginTop(float hongBaoMarginTop) {
        this.hongBaoMarginTop = hongBaoMarginTop;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    public void setIsCanDrawHongBao(boolean isCanDrawHongBao) {
        this.canDrawHongBao = isCanDrawHongBao;
    }

    public int getHongBaoCenterX() {
        return hongBaoCenterX;
    }

    public int getHongBaoCenterY() {
        return hongBaoCenterY;
    }

    /**
     * Checks in two stages. A change of brightness mode reports a change and records only the
     * mode. Background type and colour are compared, and recorded, on a later call where the mode
     * is unchanged. For type -999 a colour change also counts; for image types the colour is
     * ignored.
     */
    private boolean checkBackgroundChanged() {
        boolean isChanged = false;
        int currentNightMode = userSetting.getBrightnessMode();
        if (currentNightMode != lastNightMode) {
            isChanged = true;
            lastNightMode = currentNightMode;// 记录
        } else {
            int currentBgType = userSetting.getBackImage();
            int currentBgColor = userSetting.getBackColor();
            // -999: custom background color
            if (currentBgType != lastBgType || (lastBgType == -999 && currentBgColor != lastBgColor)) {
                isChanged = true;
                lastBgType = currentBgType;// 记录
                lastBgColor = currentBgColor;
            }
        }
        return isChanged;
    }

    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
