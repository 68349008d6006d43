/*
 * Paints a cover-style chapter page onto a Canvas: a double-line frame, a centred volume icon, the
 * footer text of the PageInfo, and every text line at the positions held in its PageMetrics. On
 * the first page it adds a header line with a short rule, and possibly a brand mark near the
 * bottom. setChapter must be called before drawPage, which picks an upper or lower layout for the
 * icon and subtitle. All text shares one Paint taken from the ReaderLayoutConfig, so each step
 * resets size and colour before drawing, and the titleOffset field carries the text height of the
 * last drawn line to the header placement after the loop.
 */
package com.jaltelio.QDReader.readerengine.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageMetrics;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;

import java.util.ArrayList;
import java.util.Arrays;

public class PageDecorator {
    private PageInfo chapter;
    private ReaderLayoutConfig config;
    private Context context;
    private Paint paint;
    /**
     * Text height of the paint as last set by drawLine; it is read after the line loop to place
     * the header below the last line.
     */
    private float titleOffset;
    /**
     * True only on Android API level 15; in that case glyphs are drawn one at a time with drawText
     * instead of a single drawPosText call.
     */
    private boolean useCharByChar;

    public PageDecorator(Context context, ReaderLayoutConfig config) {
        this.context = context;
        this.config = config;
        this.paint = config.getTitlePaint();
        if (Build.VERSION.SDK_INT == 15) {
            this.useCharByChar = true;
        } else {
            this.useCharByChar = false;
        }
    }

    /**
     * titled selects the layout with the icon at 80–92dp and the subtitle below 112dp. Otherwise
     * both sit 30dp higher and no brand mark is drawn.
     */
    public void drawPage(Canvas canvas, boolean titled, boolean mock) {
        if (titled) {
            drawContent(canvas, mock);
        } else {
            drawContentNoTitle(canvas, mock);
        }
    }

    private void drawContent(Canvas canvas, boolean mock) {
        if (this.chapter != null) {
            drawBorder(canvas);
            drawVolumeIcon(canvas);
            drawSubtitle(canvas);
            ArrayList<ReadPage> lines = this.chapter.getLines();
            if (lines != null && lines.size() > 0) {
                int i = 0;
                while (i < lines.size()) {
                    ReadPage line = lines.get(i);
                    if (line != null) {
                        PageMetrics mit = line.getMetrics();
                        if (mit != null) {
                            mit.setCharWidths(mit.getCharWidths());
                        }
                        // In mock mode the line's progress value, not its offset, becomes the y
                        // that drawLine forces on every glyph of that line.
                        float offset = mock ? line.getProgress() : line.getOffsetY();
                        try {
                            // A failure on one line is logged and the loop moves on, so the
                            // remaining lines still get drawn.
                            drawLine(line, canvas, offset, i, mock);
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                    i++;
                }
                // Header placement depends on titleOffset, which the loop above has just set from
                // the last line drawn.
                if (this.chapter.isFirstPage()) {
                    if (!(this.chapter == null || TextUtils.isEmpty(this.chapter.getHeaderText()))) {
                        this.paint.setTextSize(toPx(17.0f));
                        this.paint.setColor(this.config.getTextColor());
                        float textWidth = ToastUtil.getTextWidth(this.paint, this.chapter.getHeaderText());
                        float y = lines.get(lines.size() - 1).getOffsetY();
                        // The header is right-aligned 50dp from the right edge, at the last line's
                        // offset plus its text height plus 10dp. On a 1080px-wide screen at
                        // density 3, 50dp is 150px, so a 300px-wide header starts at x = 630.
                        canvas.drawText(this.chapter.getHeaderText(), (this.config.getScreenWidth() - toPx(50.0f)) - textWidth, (this.titleOffset + y) + toPx(10.0f), this.paint);
                        // The stroke width set here stays on the shared paint for later draws.
                        this.paint.setStrokeWidth(toPx(1.0f));
                        Paint xianPaint = new Paint();
                        xianPaint.setColor(this.config.getTextColor());
                        xianPaint.setStrokeWidth(toPx(1.0f));
                        // The rule runs from 35dp to 5dp left of the header start, 5dp above its
                        // baseline.
                        canvas.drawLine(((this.config.getScreenWidth() - toPx(50.0f)) - textWidth) - toPx(35.0f), ((this.titleOffset + y) + toPx(10.0f)) - toPx(5.0f), ((this.config.getScreenWidth() - toPx(50.0f)) - textWidth) - toPx(5.0f), ((y + this.titleOffset) + toPx(10.0f)) - toPx(5.0f), xianPaint);
                    }
                    // The brand mark is drawn only when more than 65dp remain between the rule and
                    // the screen bottom. Example at density 3: a last offset of 1500px and a
                    // titleOffset of 60px put the rule at 1500+60+30-15 = 1575px. On a 1920px
                    // screen 345px remain, which is more than 195px, so the brand is drawn.
                    if (this.config.getScreenHeight() - (((lines.get(lines.size() - 1).getOffsetY() + this.titleOffset) + toPx(10.0f)) - toPx(5.0f)) > toPx(65.0f)) {
                        drawBrand(canvas);
                    }
                }
            }
        }
    }

    private void drawSubtitle(Canvas canvas) {
        String tag;
        this.paint.setTextSize(toPx(16.0f));
        this.paint.setColor(this.config.getTextColor());
        if (TextUtils.isEmpty(this.chapter.getFooterText())) {
            tag = "";
        } else {
            tag = this.chapter.getFooterText();
        }
        // The text is centred horizontally with its baseline at 112dp plus the text height, just
        // below the icon whose bottom is at 92dp. A null or empty footer draws an empty string.
        canvas.drawText(tag, (this.config.getScreenWidth() - ToastUtil.getTextWidth(this.paint, tag)) / 2.0f, ToastUtil.getTextHeight(this.paint) + (toPx(92.0f) + toPx(20.0f)), this.paint);
    }

    private void drawVolumeIcon(Canvas canvas) {
        Bitmap iconVolume = loadResourceBitmap(ReaderResources.DrawableIds.v688_ic_volume);
        if (iconVolume != null && !iconVolume.isRecycled()) {
            // The whole bitmap is scaled into a 12dp square centred horizontally between 80dp and
            // 92dp. A bitmap that failed to load or was recycled is skipped.
            canvas.drawBitmap(iconVolume, new Rect(0, 0, iconVolume.getWidth(), iconVolume.getHeight()), new Rect((this.config.getScreenWidth() / 2) - ((int) toPx(6.0f)), (int) toPx(80.0f), (this.config.getScreenWidth() / 2) + ((int) toPx(6.0f)), (int) toPx(92.0f)), null);
        }
    }

    private void drawBrand(Canvas canvas) {
        this.paint.setTextSize(toPx(12.0f));
        this.paint.setColor(this.config.getTextColor());
        // Alpha 102 of 255 gives the brand text and its decorations 40% opacity.
        this.paint.setAlpha(102);
        String branding = this.config.isPageFlipEnabled() ? this.config.getImageHelper().convert("示例阅读") : "示例阅读";
        float textWidth = ToastUtil.getTextWidth(this.paint, "示例阅读");
        // startX centres the measured width on the screen; a 120px string on a 1080px screen
        // starts at 480px.
        float startX = (this.config.getScreenWidth() - textWidth) / 2.0f;
        float baselineY = this.config.getScreenHeight() - toPx(50.0f);
        canvas.drawText(branding, startX, baselineY, this.paint);
        Paint xianPaint = new Paint();
        xianPaint.setColor(this.config.getTextColor());
        xianPaint.setAlpha(102);
        xianPaint.setStrokeWidth(toPx(1.0f));
        // Two 20dp rules sit 20dp outside each end of the text, 5dp above the baseline.
        canvas.drawLine(startX - toPx(40.0f), baselineY - toPx(5.0f), startX - toPx(20.0f), baselineY - toPx(5.0f), xianPaint);
        canvas.drawLine(startX + textWidth + toPx(20.0f), baselineY - toPx(5.0f), startX + textWidth + toPx(40.0f), baselineY - toPx(5.0f), xianPaint);
        xianPaint.setColor(this.config.getTextColor());
        xianPaint.setAlpha(102);
        xianPaint.setStyle(Paint.Style.FILL);
        // small diamonds at the inner ends of both lines
        Path path = new Path();
        // The left diamond spans from 16dp to 11dp left of startX and is 5dp tall, centred 13.5dp
        // out, so it lies between the text and the left rule's inner end at 20dp.
        path.moveTo(startX - toPx(16.0f), baselineY - toPx(5.0f));
        path.lineTo(startX - toPx(13.5f), (baselineY - toPx(5.0f)) + toPx(2.5f));
        path.lineTo(startX - toPx(11.0f), baselineY - toPx(5.0f));
        path.lineTo(startX - toPx(13.5f), (baselineY - toPx(5.0f)) - toPx(2.5f));
        path.lineTo(startX - toPx(16.0f), baselineY - toPx(5.0f));
        canvas.drawPath(path, xianPaint);
        path = new Path();
        // The right diamond spans from 10dp to 15dp past the text end, centred 12.5dp out, which
        // leaves it 5dp short of where the right rule starts at 20dp.
        path.moveTo(((startX + textWidth) + toPx(20.0f)) - toPx(10.0f), baselineY - toPx(5.0f));
        path.lineTo(((startX + textWidth) + toPx(20.0f)) - toPx(7.5f), (baselineY - toPx(5.0f)) + toPx(2.5f));
        path.lineTo(((startX + textWidth) + toPx(20.0f)) - toPx(5.0f), baselineY - toPx(5.0f));
        path.lineTo(((startX + textWidth) + toPx(20.0f)) - toPx(7.5f), (baselineY - toPx(5.0f)) - toPx(2.5f));
        path.lineTo(((startX + textWidth) + toPx(20.0f)) - toPx(10.0f), baselineY - toPx(5.0f));
        canvas.drawPath(path, xianPaint);
    }

    private void drawBorder(Canvas canvas) {
        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setAntiAlias(true);
        // The stroke width is 1.2 raw pixels, not scaled by density, and alpha 100 keeps the frame
        // faint.
        border.setStrokeWidth(1.2f);
        border.setColor(this.config.getTextColor());
        border.setAlpha(100);
        // The two rectangles swap their 10dp and 14dp insets between the horizontal and vertical
        // edges, so each side shows two parallel lines and the lines cross near every corner.
        Rect rectangle = new Rect((int) toPx(10.0f), (int) toPx(14.0f), this.config.getScreenWidth() - ((int) toPx(10.0f)), this.config.getScreenHeight() - ((int) toPx(14.0f)));
        Rect juxing = new Rect((int) toPx(14.0f), (int) toPx(10.0f), this.config.getScreenWidth() - ((int) toPx(14.0f)), this.config.getScreenHeight() - ((int) toPx(10.0f)));
        canvas.drawRect(rectangle, border);
        canvas.drawRect(juxing, border);
    }

    /**
     * Works the same as drawContent, but with the icon and subtitle 30dp higher; it draws the
     * first-page header but never the brand mark.
     */
    private void drawContentNoTitle(Canvas canvas, boolean mock) {
        if (this.chapter != null) {
            drawBorder(canvas);
            drawVolumeIconLower(canvas);
            drawSubtitleLower(canvas);
            ArrayList<ReadPage> lines = this.chapter.getLines();
            if (lines != null && lines.size() > 0) {
                for (int i = 0; i < lines.size(); i++) {
                    ReadPage line = lines.get(i);
                    if (line != null) {
                        PageMetrics mit = line.getMetrics();
                        if (mit != null) {
                            mit.setCharWidths(mit.getCharWidths());
                        }
                        float offset = mock ? line.getProgress() : line.getOffsetY();
                        try {
                            drawLine(line, canvas, offset, i, mock);
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                }
                if (this.chapter.isFirstPage() && !(this.chapter == null || TextUtils.isEmpty(this.chapter.getHeaderText()))) {
                    this.paint.setTextSize(toPx(17.0f));
                    this.paint.setColor(this.config.getTextColor());
                    float textWidth = ToastUtil.getTextWidth(this.paint, this.chapter.getHeaderText());
                    float y = lines.get(lines.size() - 1).getOffsetY();
                    canvas.drawText(this.chapter.getHeaderText(), (this.config.getScreenWidth() - toPx(50.0f)) - textWidth, (this.titleOffset + y) + toPx(10.0f), this.paint);
                    this.paint.setStrokeWidth(toPx(1.0f));
                    Paint hxl = new Paint();
                    hxl.setColor(this.config.getTextColor());
                    hxl.setStrokeWidth(toPx(1.0f));
                    canvas.drawLine(((this.config.getScreenWidth() - toPx(50.0f)) - textWidth) - toPx(35.0f), ((this.titleOffset + y) + toPx(10.0f)) - toPx(5.0f), ((this.config.getScreenWidth() - toPx(50.0f)) - textWidth) - toPx(5.0f), ((y + this.titleOffset) + toPx(10.0f)) - toPx(5.0f), hxl);
                }
            }
        }
    }

    private void drawVolumeIconLower(Canvas canvas) {
        Bitmap iconVolume = loadResourceBitmap(ReaderResources.DrawableIds.v688_ic_volume);
        if (iconVolume != null && !iconVolume.isRecycled()) {
            // The same 12dp icon as drawVolumeIcon, placed between 50dp and 62dp.
            canvas.drawBitmap(iconVolume, new Rect(0, 0, iconVolume.getWidth(), iconVolume.getHeight()), new Rect((this.config.getScreenWidth() / 2) - ((int) toPx(6.0f)), (int) toPx(50.0f), (this.config.getScreenWidth() / 2) + ((int) toPx(6.0f)), (int) toPx(62.0f)), null);
        }
    }

    private void drawSubtitleLower(Canvas canvas) {
        String tag;
        this.paint.setTextSize(toPx(16.0f));
        this.paint.setColor(this.config.getTextColor());
        if (TextUtils.isEmpty(this.chapter.getFooterText())) {
            tag = "";
        } else {
            tag = this.chapter.getFooterText();
        }
        // The baseline is at 82dp plus the text height, below the raised icon.
        canvas.drawText(tag, (this.config.getScreenWidth() - ToastUtil.getTextWidth(this.paint, tag)) / 2.0f, ToastUtil.getTextHeight(this.paint) + (toPx(62.0f) + toPx(20.0f)), this.paint);
    }

    /**
     * Converts density-independent pixels to screen pixels; every layout offset in this class
     * passes through it.
     */
    public float toPx(float dpValue) {
        return DensityUtil.dip2px(dpValue);
    }

    private void drawLine(ReadPage lineString, Canvas canvas, float y, int nLine, boolean mock) {
        String text;
        // With page flip enabled, the text goes through the config's image helper convert before
        // drawing.
        if (this.config.isPageFlipEnabled()) {
            text = this.config.getImageHelper().convert(lineString.getText());
        } else {
            text = lineString.getText();
        }
        // Loaded lines are drawn at 27dp bold and others at 18dp regular. Either way titleOffset
        // becomes that paint's text height, so the last drawn line decides where the header goes.
        if (lineString.isLoaded()) {
            this.paint.setTextSize(DensityUtil.dip2px(27.0f));
            this.paint.setColor(this.config.getTextColor());
            this.paint.setFakeBoldText(true);
            this.titleOffset = ToastUtil.getTextHeight(this.paint);
        } else {
            this.paint.setTextSize(DensityUtil.dip2px(18.0f));
            this.paint.setColor(this.config.getTextColor());
            this.paint.setFakeBoldText(false);
            this.titleOffset = ToastUtil.getTextHeight(this.paint);
        }
        PageMetrics mit = lineString.getMetrics();
        // Without metrics nothing is drawn, though the paint and titleOffset have already changed.
        if (mit != null) {
            // The array holds one x,y pair per glyph, the layout drawPosText expects.
            float[] widths = mit.getCharWidths();
            if (mock) {
                // Mock mode works on a copy, so the stored metrics keep their coordinates, and
                // overwrites every y with the given one: [10, 200, 30, 200] with y = 50 becomes
                // [10, 50, 30, 50].
                float[] copy = Arrays.copyOf(widths, widths.length);
                for (int i = 0; i < copy.length / 2; i++) {
                    copy[(i * 2) + 1] = y;
                }
                drawTextAtPositions(canvas, this.paint, text, y, copy);
                return;
            }
            drawTextAtPositions(canvas, this.paint, text, y, widths);
        }
    }

    private void drawTextAtPositions(Canvas canvas, Paint paint, String text, float y, float[] widths) {
        try {
            // Null or empty text draws nothing, and any exception from drawing is logged rather
            // than thrown.
            if (!TextUtils.isEmpty(text)) {
                if (this.useCharByChar) {
                    drawCharsAtPositions(canvas, paint, text.toCharArray(), text.length(), 0, widths);
                } else {
                    canvas.drawPosText(text, widths, paint);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void drawCharsAtPositions(Canvas canvas, Paint paint, char[] buf, int count, int index, float[] widths) {
        for (int i = 0; i < count; i++) {
            // Glyph i goes to widths[2i], widths[2i+1], so widths must hold at least twice count
            // values.
            canvas.drawText(buf, index + i, 1, widths[i * 2], widths[(i * 2) + 1], paint);
        }
    }

    public void setChapter(PageInfo chapter) {
        // A null chapter makes drawPage draw nothing.
        this.chapter = chapter;
    }

    protected Bitmap loadResourceBitmap(int resId) {
        try {
            // Bitmaps are cached under "Res_" plus the resource id and reused until recycled. A
            // recycled bitmap is decoded again and stored back in the cache.
            String cacheKey = "Res_" + resId;
            Bitmap bitmap = ImageCache.get(cacheKey);
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
            bitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), resId);
            ImageCache.put(cacheKey, bitmap);
            return bitmap;
        } catch (OutOfMemoryError e) {
            Logger.exception(e);
            return null;
        }
    }
}
