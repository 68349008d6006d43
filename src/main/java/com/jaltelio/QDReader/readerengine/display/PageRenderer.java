/*
 * Draws one reader page onto an Android Canvas: the paper background, the laid-out lines of a
 * PageInfo, and the header, footer, loading and retry screens around them. Callers set the page,
 * chapter text, page index and optional clip rectangle through the setters, then call
 * drawBackground, drawPage, drawHeader and drawFooter. The background, page, header, footer,
 * loading and retry methods save the canvas, clip to clipRect when one is set and restore
 * afterwards. drawPage routes each line by its page type to a text, cover, comment, activity or
 * red-packet drawer, which take glyph positions from the line's PageMetrics and paints and sizes
 * from the shared ReaderLayoutConfig. Several drawers write rectangles back into the page or line,
 * and the selection, highlight and marker helpers return rectangles to the caller.
 */
package com.jaltelio.QDReader.readerengine.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.cache.ImageCache;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.readerengine.ReaderResources;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLayout;
import com.jaltelio.QDReader.readerengine.entity.qd.PageMetrics;
import com.jaltelio.QDReader.readerengine.entity.qd.ParaItem;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.entity.span.CircleBitmapSpan;
import com.jaltelio.QDReader.readerengine.entity.span.MarkLineSpan;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds per-render state and is reused across pages through the setters; showTitle, nightMode and
 * underlineRects are refreshed at the start of each drawPage call.
 */
public class PageRenderer {
    protected ReaderLayoutConfig readerStyle;
    protected ChapterContent2 text;
    /**
     * drawPage returns at once while this is null, and drawHeader and drawFooter fall back to
     * default page numbers.
     */
    protected PageInfo page;
    /**
     * Passed to page.inRange together with a line index to decide whether a line gets an
     * underline.
     */
    protected int pageIndex;
    /**
     * When true, drawBackground wipes the canvas to transparent with PorterDuff CLEAR before
     * painting the paper.
     */
    protected boolean clearBackground;
    protected Rect clipRect;
    /**
     * Chooses one drawText call per char instead of a single drawPosText call.
     */
    protected boolean legacyTextDraw;
    /**
     * Both are copied from the user settings at the start of each drawPage; drawSelectionRects and
     * drawHighlights, called outside drawPage, see the values left by the most recent drawPage
     * call.
     */
    protected boolean showTitle;
    protected boolean nightMode;
    /**
     * Starts at the device screen width and only grows when drawPage receives a larger width;
     * drawNumberBadge keeps badges inside it.
     */
    protected int screenWidth = ScreenUtil.getScreenWidth();
    private ArrayList<Rect> underlineRects = new ArrayList();

    /**
     * clear decides whether drawBackground erases the canvas first; the style supplies every
     * paint, size and margin used by the drawers.
     */
    public PageRenderer(ReaderLayoutConfig style, boolean clear) {
        this.readerStyle = style;
        // Only API level 15 takes the per-character path; every other level uses drawPosText.
        if(Build.VERSION.SDK_INT == 15) {
            this.legacyTextDraw = true;
        } else {
            this.legacyTextDraw = false;
        }

        this.clearBackground = clear;
    }

    public void drawBackground(Canvas canvas, int alpha) {
        if(canvas != null) {
            canvas.save();
            if(this.clipRect != null) {
                canvas.clipRect(this.clipRect);
            }

            if(this.clearBackground) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }

            Bitmap background = this.readerStyle.getBackgroundBitmap();
            // The paper color is painted when the back-image setting equals -999 or the bitmap is
            // null or recycled, since drawing a recycled bitmap throws.
            if(QDReaderUserSetting.getInstance().getBackImage() == -999 || background == null || background.isRecycled()) {
                canvas.drawColor(this.readerStyle.getPaperColor());
            } else {
                // The whole bitmap (null source rectangle) is scaled into the rectangle from (0,
                // alpha) to the bitmap's own width and height, so alpha acts as a top offset: 0
                // draws it at native size from the top-left corner, and a larger value moves its
                // top edge down and squeezes it vertically.
                Rect src = new Rect(0, alpha, background.getWidth(), background.getHeight());
                canvas.drawBitmap(background, (Rect)null, src, (Paint)null);
            }

            canvas.restore();
        }
    }

    /**
     * The screenWidth argument can raise the stored width but never lower it. With forCache true,
     * lines are placed at their progress value instead of offsetY, and the selection boxes and
     * replacement spans are skipped.
     */
    public void drawPage(Canvas canvas, int screenWidth, boolean checkRange, boolean forCache) {
        if(canvas != null && this.page != null) {
            if(this.screenWidth < screenWidth) {
                this.screenWidth = screenWidth;
            }

            // Nothing is drawn when the page has no line list; the canvas is not saved in that
            // case either, so no restore is needed.
            ArrayList lines = this.page.getLines();
            if(lines != null) {
                // Read before drawSelectionBoxes runs, so the box alpha follows the current
                // brightness mode.
                this.showTitle = QDReaderUserSetting.getInstance().getShowChapterComment() == 1;
                this.nightMode = QDReaderUserSetting.getInstance().getBrightnessMode() == 1;
                this.underlineRects = new ArrayList();
                canvas.save();
                if(this.clipRect != null) {
                    canvas.clipRect(this.clipRect);
                }

                // Boxes go down first so the text of the lines lands on top of them.
                if(!forCache) {
                    this.drawSelectionBoxes(canvas);
                }

                for(int i = 0; i < lines.size(); ++i) {
                    ReadPage line = (ReadPage)lines.get(i);
                    if(line != null) {
                        float x = line.getOffsetX();
                        float y;
                        if(forCache) {
                            y = line.getProgress();
                        } else {
                            y = line.getOffsetY();
                        }

                        int chapterIndex = line.getChapterIndex();
                        if(i > 0) {
                            ++chapterIndex;
                        }

                        int pageIndex = line.getPageIndex();

                        try {
                            int lineType = line.getPageType();
                            // Type 1 goes to drawLineText, 2 to drawCover, 3, 4 and 7 to
                            // drawLineByKind, 5 to drawCommentCount and 6 to drawRedPacket; any
                            // other type draws nothing.
                            if(lineType == 1) {
                                // Arguments are positional: drawLineText receives checkRange in
                                // its isLastLine slot and forCache in its checkRange slot.
                                this.drawLineText(line, canvas, y, i, checkRange, forCache);
                            } else if(lineType == 2) {
                                this.drawCover(canvas, line, y, screenWidth);
                            } else if(lineType == 3) {
                                // drawLineByKind gets whether this is the last line in its
                                // forCache slot, false as activityTag and drawPage's forCache as
                                // useBold.
                                this.drawLineByKind(canvas, line, y, i, i == lines.size() - 1, false, forCache);
                            } else if(lineType == 7) {
                                this.drawLineByKind(canvas, line, y, i, i == lines.size() - 1, false, forCache);
                            } else if(lineType == 4) {
                                this.drawLineByKind(canvas, line, y, i, i == lines.size() - 1, false, forCache);
                            } else if(lineType == 5) {
                                // drawCommentCount and drawRedPacket get false as their fifth
                                // argument and drawPage's forCache as their sixth.
                                this.drawCommentCount(canvas, line, y, i, false, forCache);
                            } else if(lineType == 6) {
                                this.drawRedPacket(canvas, line, y, i, false, forCache);
                            }
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }
                }

                // Mark-line spans are painted over the text, and only for selected pages that are
                // not drawn for the cache.
                if(this.page.isSelected() && !forCache) {
                    this.drawReplacementSpans(canvas);
                }

                canvas.restore();
            }
        }
    }

    public void drawHeader(Canvas canvas, String bookName, String chapterName) {
        canvas.save();
        if(this.clipRect != null) {
            canvas.clipRect(this.clipRect);
        }

        float textSize = this.readerStyle.getInfoTextSize();
        float padding = this.readerStyle.getTopMargin();
        TextPaint infoPaint = this.readerStyle.getInfoPaint();
        // Without a page, index 0 is used, so drawTitleLine shows the book name rather than the
        // chapter name.
        int pageIndex = this.page == null?0:this.page.getPageIndex();
        // The info text size goes into drawTitleLine's top parameter, which adds the text height
        // to it to get the baseline; the top margin serves as the left padding.
        this.drawTitleLine(canvas, bookName, chapterName, pageIndex, padding, textSize, infoPaint);
        canvas.restore();
    }

    public void drawFooter(Canvas canvas, int totalPages, float percent, float batteryLevel) {
        canvas.save();
        if(this.clipRect != null) {
            canvas.clipRect(this.clipRect);
        }

        int screenWidth = this.readerStyle.getScreenWidth();
        int screenHeight = this.readerStyle.getScreenHeight();
        float padding = this.readerStyle.getTopMargin();
        float textSize = this.readerStyle.getFooterTextSize();
        TextPaint infoPaint = this.readerStyle.getInfoPaint();
        // Shown numbers are 1-based except on the last page: index 4 of 10 pages shows "5/10",
        // while a last page with index 9 shows "9/9" because the total also drops by one. Without
        // a page, "1/" plus totalPages is shown.
        int pageIndex = this.page == null?1:(this.page.isLastPage()?this.page.getPageIndex():this.page.getPageIndex() + 1);
        int realPageCount = this.page != null && this.page.isLastPage()?totalPages-1:totalPages;
        String pageText = pageIndex + "/" + realPageCount;
        // Only the two QD categories draw the counter, but drawPercent still offsets the
        // percentage by the width of pageText, so the space is left either way.
        if(this.page != null && (this.page.getCategory() == QDPageCategory.PAGE_CATEGORY_QD || this.page.getCategory() == QDPageCategory.PAGE_CATEGORY_QD_EPUB)) {
            this.drawPageCounter(canvas, pageText, percent, padding, screenHeight, textSize, infoPaint);
        }

        this.drawPercent(canvas, pageText, percent, padding, screenHeight, textSize, infoPaint);
        // Clock and battery share the right side; drawClock ends its text just left of the battery
        // body.
        this.drawClock(canvas, padding, screenWidth, screenHeight, textSize, infoPaint);
        this.drawBattery(canvas, screenWidth, screenHeight, textSize, padding, batteryLevel, infoPaint);
        canvas.restore();
    }

    /**
     * Draws a text line from per-char x,y pairs in the line's metrics. When called from drawPage,
     * startX carries the line's y value.
     */
    private void drawLineText(ReadPage line, Canvas canvas, float startX, int index, boolean isLastLine, boolean checkRange) {
        String text;
        if(this.readerStyle.isPageFlipEnabled()) {
            text = this.readerStyle.getImageHelper().convert(line.getText());
        } else {
            text = line.getText();
        }

        // isLoaded picks the bold title paint; other lines use the body paint.
        boolean bold = line.isLoaded();
        TextPaint paint;
        if(bold) {
            paint = this.readerStyle.getBoldTitlePaint();
        } else {
            paint = this.readerStyle.getBodyPaint();
        }

        PageMetrics metrics = line.getMetrics();
        if(metrics != null) {
            float[] offsets = metrics.getCharWidths();
            // The copy leaves the metrics array unchanged while every y (odd index) is set to
            // startX; offsets {10,500,30,500} with startX 820 become {10,820,30,820}.
            if(checkRange) {
                float[] resetOffsets = Arrays.copyOf(offsets, offsets.length);

                for(int j = 0; j < resetOffsets.length / 2; ++j) {
                    resetOffsets[j * 2 + 1] = startX;
                }

                this.drawTextRun(canvas, paint, text, startX, resetOffsets, bold, false, false);
            } else {
                // The underline is drawn only when isLastLine is set and the page reports this
                // line index in range for pageIndex.
                this.drawTextRun(canvas, paint, text, startX, offsets, bold, isLastLine && this.page.inRange(index, this.pageIndex), false);
                if(this.page.isSelected()) {
                    // A comment badge needs the chapter-comment setting on, a highlighted line and
                    // a comment count above zero; its rectangle is stored on the line, and
                    // otherwise the line's bounds are set to null so it holds no badge area.
                    if(this.showTitle) {
                        if(line.isHighlighted() && line.getAnnotation() != null && line.getAnnotation().getCommentCount() > 0) {
                            RectF lastCharRect = this.drawNumberBadge(line, line.getAnnotation().getCommentCount(), canvas, paint, offsets);
                            line.setBounds(new RectF(lastCharRect.left, lastCharRect.top, lastCharRect.right, lastCharRect.bottom));
                        } else {
                            line.setBounds((RectF) null);
                        }
                    }
                }
            }
        }

    }

    /**
     * Glyph positions come entirely from forPosText, which holds an x,y pair for each char; yPos
     * is used only to place the underline.
     */
    private void drawTextRun(Canvas canvas, Paint paint, String text, float yPos, float[] forPosText, boolean bold, boolean underLine, boolean textMode) {
        try {
            if (!TextUtils.isEmpty(text)) {
                // The underline rectangle is painted before the text so the glyphs sit on top of
                // it.
                if (underLine) {
                    this.drawTextUnderline(canvas, paint, text, yPos, forPosText, textMode);
                }

                if (this.legacyTextDraw) {
                    char[] chars = text.toCharArray();
                    int count = text.length();
                    this.drawCharByChar(canvas, paint, chars, count, 0, forPosText);
                } else {
                    canvas.drawPosText(text, forPosText, paint);
                }
            }
        }
        catch(Exception e) {
            // Any exception from drawing is logged and swallowed, leaving this run undrawn while
            // the caller carries on.
            Logger.exception(e);
        }
    }

    /**
     * Draws chars index to index+count-1 one at a time at the matching x,y pair; forPosText is
     * read from 0 whatever index is, so it needs at least 2*count entries.
     */
    private void drawCharByChar(Canvas canvas, Paint paint, char[] chars, int count, int index, float[] forPosText) {
        for(int i = 0; i < count; ++i) {
            canvas.drawText(chars, index + i, 1, forPosText[i * 2], forPosText[i * 2 + 1], paint);
        }

    }

    private void drawTextUnderline(Canvas canvas, Paint paint, String text, float yPos, float[] forPosText, boolean textMode) {
        int startIndex = 0;
        // Finds where the bar starts: at the first position whose char equals the first
        // non-whitespace char, so leading spaces are skipped. For "  ab" the loop stops at i=2 and
        // the bar starts at that glyph's x; for all-whitespace text it stays at 0.
        String textWithoutSpaces = text.replaceAll("\\s*", "");
        float[] widths = new float[text.length()];
        int textWidthLength = paint.getTextWidths(text, widths);

        for(int i = 0; i < textWidthLength; ++i) {
            if(textWithoutSpaces.length() > 0 && text.length() > 0 && textWithoutSpaces.charAt(0) == text.charAt(i)) {
                startIndex = (int)forPosText[i * 2 + 0];
                break;
            }
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        Rect bounds = new Rect();
        bounds.left = startIndex;
        // The right edge is the last glyph's x plus the measured width of the last char; the
        // bottom is the font descent below yPos and the height is one text height, so the bar is a
        // band behind the whole line.
        bounds.right = (int)(forPosText[forPosText.length - 2] + widths[widths.length - 1]);
        bounds.bottom = (int)(fontMetrics.descent + yPos);
        bounds.top = bounds.bottom - (int)this.textHeight(paint);
        canvas.drawRect(bounds, this.readerStyle.getBookmarkPaint());
    }

    /**
     * Draws a framed cover image for a line; the layout's startOffset is the slot width and its
     * endOffset the slot height.
     */
    public void drawCover(Canvas canvas, ReadPage line, float yPos, int screenWidth) {
        PageLayout pageLayout = line.getLayout();
        if(pageLayout != null) {
            String cover = pageLayout.getChapterName();
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.parseColor("#ff888888"));
            borderPaint.setStyle(Paint.Style.STROKE);
            Paint bgPaint = new Paint();
            bgPaint.setColor(-1);
            bgPaint.setStyle(Paint.Style.FILL);
            int top = (int)yPos;
            int bottom = top + pageLayout.getEndOffset();
            // The slot is centred horizontally: a 1080 px screen and a 300 px width give left 390
            // and right 690.
            int left = (screenWidth - pageLayout.getStartOffset()) / 2;
            int right = left + pageLayout.getStartOffset();
            int border = dp(2.0F);
            // Stores the slot rectangle on the layout before any drawing, without the dp(2) frame
            // added below.
            pageLayout.setPaddedBounds(left, top, right, bottom);
            // A gray stroke goes dp(2) outside the slot, then a white fill inset by one pixel
            // covers its inside so only the outline stays visible.
            Rect destRect = new Rect(left - border, top - border, right + border, bottom + border);
            canvas.drawRect(destRect, borderPaint);
            Rect bgRect = new Rect(destRect.left + 1, destRect.top + 1, destRect.right - 1, destRect.bottom - 1);
            canvas.drawRect(bgRect, bgPaint);
            Rect rect = new Rect(left, top, right, bottom);
            // Cover bitmaps are looked up in ImageCache by the layout's chapter name; on a miss or
            // a recycled bitmap the default cover drawable is stretched into the slot.
            Bitmap proto = ImageCache.get(cover);
            if(proto != null && !proto.isRecycled()) {
                // Crops only when the aspect ratios differ as integer quotients: a 1000x1000
                // bitmap gives 1 and a 300x400 slot gives 0, so it is cropped; a zero height makes
                // the flag false and the whole bitmap is drawn.
                pageLayout.setSelected(proto.getHeight() > 0 && pageLayout.getEndOffset() > 0 && proto.getWidth() / proto.getHeight() != pageLayout.getStartOffset() / pageLayout.getEndOffset());
                Rect protoRect;
                if(pageLayout.isSelected()) {
                    // crop the source to the slot's aspect ratio, centred
                    int nativeW = 0;
                    int nativeH = 0;
                    int w = proto.getWidth();
                    // Tries a full-width crop first: 1000x1000 into a 300x400 slot wants h =
                    // 400*1000/300 = 1333, too tall, so h becomes 1000 and w = 300*1000/400 = 750,
                    // centred with nativeW = 125, giving the source (125,0,875,1000).
                    int h = pageLayout.getEndOffset() * w / pageLayout.getStartOffset();
                    if(h > proto.getHeight()) {
                        h = proto.getHeight();
                        w = pageLayout.getStartOffset() * h / pageLayout.getEndOffset();
                        nativeW = (proto.getWidth() - w) / 2;
                    } else {
                        nativeH = (proto.getHeight() - h) / 2;
                    }

                    protoRect = new Rect(nativeW, nativeH, nativeW + w, nativeH + h);
                    canvas.drawBitmap(proto, protoRect, rect, (Paint)null);
                } else {
                    protoRect = new Rect(0, 0, proto.getWidth(), proto.getHeight());
                    canvas.drawBitmap(proto, protoRect, rect, (Paint)null);
                }
            } else {
                Drawable coverCard = AppContext.getInstance().getResources().getDrawable(ReaderResources.DrawableIds.defaultcover);
                coverCard.setBounds(rect);
                coverCard.draw(canvas);
            }
        }

    }

    /**
     * Draws frames around rectangles the page already computed; a top or bottom of -1 marks a
     * rectangle as unset, and night mode lowers the frame alpha from 127 to 38.
     */
    private void drawSelectionBoxes(Canvas canvas) {
        if(this.page.getLines() != null) {
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.parseColor("#e0e7f5"));
            borderPaint.setAlpha(this.nightMode?38:127);
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(1.0F);
            Paint bgPaint = new Paint();
            bgPaint.setColor(Color.parseColor("#ffffff"));
            bgPaint.setAlpha(51);
            bgPaint.setStyle(Paint.Style.FILL);
            RectF bound = this.page.getMarginRect();
            ArrayList lines = this.page.getLineRects();
            RectF titleRect = this.page.getHeaderRect();
            ArrayList titleAnchors = this.page.getFooterRects();
            float width;
            float height;
            if(bound != null && bound.top != -1.0F && bound.bottom != -1.0F) {
                // Fill and stroke use separate paths with a dp(4) corner radius; the fill is white
                // at alpha 51.
                Path color = new Path();
                Path radius = new Path();
                width = (float)dp(4.0F);
                height = (float)dp(4.0F);
                float[] floatRadius = new float[]{width, height, width, height, width, height, width, height};
                color.addRoundRect(bound, floatRadius, Path.Direction.CW);
                radius.addRoundRect(bound, floatRadius, Path.Direction.CW);
                canvas.drawPath(color, bgPaint);
                canvas.drawPath(radius, borderPaint);
                // Separator lines are drawn only when the main frame itself is drawn.
                if(lines != null) {
                    Iterator iterator = lines.iterator();

                    while(iterator.hasNext()) {
                        RectF r = (RectF)iterator.next();
                        canvas.drawLine(r.left, r.top, r.right, r.bottom, borderPaint);
                    }
                }
            }

            // The second frame uses a dp(2) radius; its paints are recoloured in place after the
            // first frame is already drawn, so the first frame keeps its colors.
            if(titleRect != null && titleRect.top != -1.0F && titleRect.bottom != -1.0F) {
                Path color = new Path();
                Path borderPath = new Path();
                width = (float)dp(2.0F);
                height = (float)dp(2.0F);
                float[] radii = new float[]{width, height, width, height, width, height, width, height};
                color.addRoundRect(titleRect, radii, Path.Direction.CW);
                borderPath.addRoundRect(titleRect, radii, Path.Direction.CW);
                bgPaint.setColor(Color.parseColor("#d0ba86"));
                bgPaint.setAlpha(51);
                canvas.drawPath(color, bgPaint);
                borderPaint.setColor(Color.parseColor("#d0ba86"));
                borderPaint.setAlpha(76);
                canvas.drawPath(borderPath, borderPaint);
                if(titleAnchors != null) {
                    Iterator anchorIterator = titleAnchors.iterator();

                    while(anchorIterator.hasNext()) {
                        RectF r1 = (RectF)anchorIterator.next();
                        canvas.drawLine(r1.left, r1.top, r1.right, r1.bottom, borderPaint);
                    }
                }

                // The title rectangle is stored on the page as its float bounds.
                this.page.setFloatBounds(titleRect);
            }

        }
    }

    /**
     * Builds two frames from scratch across several pages: one around lines of types 3, 4 and 6,
     * and one around type 6 lines only. Positions come from each line's progress, the value
     * drawPage uses as y when forCache is set.
     */
    public void drawSelectionRects(Canvas canvas, Vector<PageInfo> pages) {
        if(pages != null && pages.size() != 0) {
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.parseColor("#e0e7f5"));
            borderPaint.setAlpha(127);
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(1.0F);
            Paint bgPaint = new Paint();
            // nightMode here is the value left by the most recent drawPage call.
            bgPaint.setColor(this.nightMode?this.readerStyle.getDefaultTextColor():Color.parseColor("#ffffff"));
            bgPaint.setAlpha(51);
            bgPaint.setStyle(Paint.Style.FILL);
            RectF bound = new RectF(-1.0F, -1.0F, -1.0F, -1.0F);
            ArrayList<RectF> lines = new ArrayList<>();
            // The main frame spans from the top margin to the screen width minus the top margin;
            // the packet frame starts at the header bottom and stops dp(15)/2 further in on the
            // right.
            float left = this.readerStyle.getTopMargin();
            float right = (float)this.readerStyle.getScreenWidth() - this.readerStyle.getTopMargin();
            bound.left = left;
            bound.right = right;
            RectF packetRect = new RectF(-1.0F, -1.0F, -1.0F, -1.0F);
            ArrayList<RectF> packetLines = new ArrayList<>();
            float packetLeft = this.readerStyle.getHeaderBottomY();
            float packetRight = this.readerStyle.getScreenWidth() - this.readerStyle.getTopMargin() - dp(15.0F) / 2;
            packetRect.left = packetLeft;
            packetRect.right = packetRight;
            boolean anchor = false;
            float lastY = -1.0F;
            float lastPacketBottom = -1.0F;

            for(int pageNo = 0; pageNo < pages.size(); ++pageNo) {
                ArrayList<ReadPage> pageLines = pages.get(pageNo).getLines();
                if(pageLines != null && pageLines.size() != 0) {
                    for(int j = 0; j < pageLines.size(); ++j) {
                        ReadPage line = pageLines.get(j);
                        if(line != null) {
                            // anchor is overwritten by every non-null line, so after the loop it
                            // reflects only the last such line seen.
                            anchor = line.getPageType() == 3 || line.getPageType() == 6;
                            if(line.getPageType() == 3 || line.getPageType() == 6 || line.getPageType() == 4) {
                                float progress = line.getProgress();
                                // With progress 500 and dp(2) = 4, lineBottom is 504 and the
                                // separator y is 504 plus half the icon margin; lineTop subtracts
                                // the title offset, or the bottom padding for type 6, and a type 6
                                // line first on its page reaches a further 1.5 icon margins up.
                                float lineBottom = dp(2.0F) + progress;
                                float lineTop = lineBottom - this.readerStyle.getTitleOffset(line.isBlockedWithLabel());
                                if(line.getPageType() == 6) {
                                    lineTop = lineBottom - this.readerStyle.getBottomPadding();
                                    if(j == 0) {
                                        lineTop -= this.readerStyle.getIconMargin() + this.readerStyle.getIconMargin() / 2.0F;
                                    }

                                    lastPacketBottom = lineBottom;
                                }

                                lastY = lineBottom + this.readerStyle.getIconMargin() / 2.0F;
                                // The top comes only from the first dirty line and the bottom from
                                // the last pending or selected line; separators go under pending
                                // or selected lines that are not locked.
                                if(line.isDirty() && bound.top == -1.0F) {
                                    bound.top = lineTop;
                                }

                                if(line.isPending() || line.isSelected()) {
                                    bound.bottom = lastY;
                                }

                                if(line.isPending() && !line.isLocked() || line.isSelected() && !line.isLocked()) {
                                    lines.add(new RectF(left, lastY, right, lastY));
                                }
                            }

                            if(line.getPageType() == 6) {
                                float lineBottom = line.getProgress() + dp(2.0F);
                                float lineTop = lineBottom - this.readerStyle.getBottomPadding();
                                // The packet frame top is the first scrolled type 6 line's top
                                // minus one icon margin; unselected type 6 lines add a separator
                                // at their bottom.
                                if(line.isScrolled() && packetRect.top == -1.0F) {
                                    packetRect.top = lineTop - this.readerStyle.getIconMargin();
                                }

                                if(line.isSelected()) {
                                    packetRect.bottom = lineBottom;
                                }

                                if(!line.isSelected()) {
                                    packetLines.add(new RectF(packetLeft, lineBottom, packetRight, lineBottom));
                                }
                            }
                        }
                    }
                }
            }

            // When the last line seen is type 3 or 6, the frame is stretched to that line whatever
            // its state.
            if(anchor && lastY != -1.0F) {
                bound.bottom = lastY;
            }

            // Whenever any type 6 line was seen, the packet frame ends at the bottom of the last
            // one, replacing the bottom taken from selected lines.
            if(lastPacketBottom != -1.0F) {
                packetRect.bottom = lastPacketBottom;
            }

            // A frame is drawn only when both its top and bottom were set.
            if(bound.top != -1.0F && bound.bottom != -1.0F) {
                Path bgPath = new Path();
                Path borderPath = new Path();
                int radius = dp(4.0F);
                float[] floatRadius = new float[]{(float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius};
                bgPath.addRoundRect(bound, floatRadius, Path.Direction.CW);
                borderPath.addRoundRect(bound, floatRadius, Path.Direction.CW);
                canvas.drawPath(bgPath, bgPaint);
                canvas.drawPath(borderPath, borderPaint);
                for(RectF r : lines) {
                    canvas.drawLine(r.left, r.top, r.right, r.bottom, borderPaint);
                }
            }

            if(packetRect.top != -1.0F && packetRect.bottom != -1.0F) {
                Path bgPath = new Path();
                Path borderPath = new Path();
                int radius = dp(2.0F);
                float[] floatRadius = new float[]{(float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius, (float)radius};
                bgPath.addRoundRect(packetRect, floatRadius, Path.Direction.CW);
                borderPath.addRoundRect(packetRect, floatRadius, Path.Direction.CW);
                // By day the packet fill is the gold tone at alpha 51; at night it takes the
                // default text color.
                if(!this.nightMode) {
                    bgPaint.setColor(Color.parseColor("#d0ba86"));
                    bgPaint.setAlpha(51);
                } else {
                    bgPaint.setColor(this.readerStyle.getDefaultTextColor());
                }

                canvas.drawPath(bgPath, bgPaint);
                borderPaint.setColor(Color.parseColor("#d0ba86"));
                borderPaint.setAlpha(76);
                canvas.drawPath(borderPath, borderPaint);
                for(RectF r : packetLines) {
                    canvas.drawLine(r.left, r.top, r.right, r.bottom, borderPaint);
                }

                // Every page in the vector gets the same packet rectangle as its float bounds.
                for(int pageNo = 0; pageNo < pages.size(); ++pageNo) {
                    pages.get(pageNo).setFloatBounds(packetRect);
                }
            }

        }
    }

    /**
     * The label flags pick the drawer, and a line with none of the three draws nothing. Arguments
     * are positional, so each drawer's fifth parameter receives activityTag and its sixth receives
     * useBold.
     */
    private void drawLineByKind(Canvas canvas, ReadPage line, float startX, int toop, boolean forCache, boolean activityTag, boolean useBold) {
        if(line.isBlockedWithLabel()) {
            this.drawAuthorComment(canvas, line, startX, toop, activityTag, useBold);
        } else if(line.isBlockedWithoutLabel()) {
            this.drawPlainLine(canvas, line, startX, toop, activityTag, useBold);
        } else if(line.isCover()) {
            this.drawActivityTag(canvas, line, startX, toop, activityTag, useBold);
        }

    }

    private void drawAuthorComment(Canvas canvas, ReadPage line, float startX, int switchCount, boolean useBold, boolean forCache) {
        int len = this.text.length();
        // selectionStart is treated as a 1-based index into the chapter's CircleBitmapSpan array;
        // the span is drawn when the array is longer than that index.
        int authorImageIndex = line.getSelectionStart() - 1;
        CircleBitmapSpan[] imageSpan = this.text.getSpans(0, len, CircleBitmapSpan.class);
        if(imageSpan != null && imageSpan.length > authorImageIndex) {
            CircleBitmapSpan ranges = imageSpan[authorImageIndex];
            // The span gets x from the header top, its top at y minus the label index and its
            // baseline at y, where y is progress in cache mode and offsetY otherwise.
            int today = (int)(forCache?line.getProgress():line.getOffsetY());
            int bounds = today - line.getLabel().getIndex();
            ranges.draw(canvas, (CharSequence)null, 0, 0, this.readerStyle.getHeaderTop(), bounds, 0, today, (Paint)null);
        }

        // Strips four kinds of bracketed tags with non-greedy matches, so text between tags
        // survives: "a[authorImg=x]b" becomes "ab".
        String text = line.getText().replaceAll("\\[authorImg=([\\s\\S]+?)\\]", "").replaceAll("\\[auhtorCommentImgTag=([\\s\\S]+?)\\]", "").replaceAll("\\[chapterCommentAuthorImg=([\\s\\S]+?)\\]", "").replaceAll("\\[chapterCommentCountTag=([\\s\\S]+?)\\]", "");
        if(this.readerStyle.isPageFlipEnabled()) {
            text = this.readerStyle.getImageHelper().convert(text);
        }

        TextPaint timePaint = this.readerStyle.getPageNumberPaint();
        // The shared page-number paint is recoloured in place when the accent color is 0 and set
        // to a second gray after drawing, so it stays changed for later users of that paint.
        if(this.readerStyle.getAccentColor() == 0) {
            timePaint.setColor(Color.parseColor("#4e4e4d"));
        }

        // useBold here holds drawLineByKind's activityTag.
        boolean showUnderLine = useBold && this.page.inRange(switchCount, this.pageIndex);
        PageMetrics metrics = line.getMetrics();
        if(metrics != null) {
            float[] offsets = metrics.getCharWidths();
            if(forCache) {
                float[] resetOffsets = Arrays.copyOf(offsets, offsets.length);

                // In cache mode every glyph's y is moved to dp(5) above startX; startX - dp(11) is
                // passed on as yPos, which only the underline uses.
                for(int j = 0; j < resetOffsets.length / 2; ++j) {
                    resetOffsets[j * 2 + 1] = startX - (float)dp(5.0F);
                }

                this.drawTextRun(canvas, timePaint, text, startX - (float)dp(11.0F), resetOffsets, false, showUnderLine, true);
            } else {
                this.drawTextRun(canvas, timePaint, text, startX - (float)dp(11.0F), offsets, false, showUnderLine, true);
            }
        }

        if(this.readerStyle.getAccentColor() == 0) {
            timePaint.setColor(Color.parseColor("#7a7a7a"));
        }

        // Only type 3 labelled lines get the dp(120) by dp(80) author image, right-aligned at the
        // screen width minus the header top, with its bottom half an icon margin below the line's
        // y.
        if(line.isBlockedWithLabel() && line.getPageType() == 3) {
            Bitmap countIcon = this.loadResBitmap(ReaderResources.DrawableIds.v650_author_text);
            if(countIcon == null || countIcon.isRecycled()) {
                return;
            }

            int iconWidth = this.dp(120.0F);
            int iconHeight = this.dp(80.0F);
            int bottom = (int)(forCache?line.getProgress():line.getOffsetY());
            int padding = bottom + (int)(this.readerStyle.getIconMargin() / 2.0F);
            int startLeft = (int)((float)this.readerStyle.getScreenWidth() - this.readerStyle.getHeaderTop() - (float)iconWidth);
            Rect startRc = new Rect(startLeft, padding - iconHeight, startLeft + iconWidth, padding);
            canvas.drawBitmap(countIcon, new Rect(0, 0, countIcon.getWidth(), countIcon.getHeight()), startRc, (Paint)null);
        }

    }

    /**
     * Reached from drawLineByKind with forCache false and useBold set to drawPage's forCache;
     * useBold decides whether every glyph's y is reset to startX.
     */
    private void drawPlainLine(Canvas canvas, ReadPage line, float startX, int toop, boolean forCache, boolean useBold) {
        String text;
        if(this.readerStyle.isPageFlipEnabled()) {
            text = this.readerStyle.getImageHelper().convert(line.getText());
        } else {
            text = line.getText();
        }

        TextPaint paint = this.readerStyle.getPageNumberPaint();
        boolean showUnderLine = forCache && this.page.inRange(toop, this.pageIndex);
        PageMetrics metrics = line.getMetrics();
        if(metrics != null) {
            float[] offsets = metrics.getCharWidths();
            if(useBold) {
                float[] resetOffsets = Arrays.copyOf(offsets, offsets.length);

                for(int j = 0; j < resetOffsets.length / 2; ++j) {
                    resetOffsets[j * 2 + 1] = startX;
                }

                this.drawTextRun(canvas, paint, text, startX - (float)dp(11.0F), resetOffsets, false, showUnderLine, true);
            } else {
                this.drawTextRun(canvas, paint, text, startX - (float)dp(11.0F), offsets, false, showUnderLine, true);
            }
        }

    }

    /**
     * Draws the text with a single drawText at the line's offsetX and baseline startX in the link
     * color at alpha 204; the per-char positions are not used for drawing.
     */
    private void drawCommentCount(Canvas canvas, ReadPage pageLine, float startX, int toop, boolean forCache, boolean useBold) {
        this.page.getStartLine();
        TextPaint timePaint = this.readerStyle.getPageNumberPaint();
        Paint countPaint = new Paint(timePaint);
        countPaint.setColor(this.readerStyle.getLinkColor());
        countPaint.setAlpha(204);
        String text = pageLine.getText().replaceAll("\\[chapterCommentCountTag=([\\s\\S]+?)\\]", "");
        if(this.readerStyle.isPageFlipEnabled()) {
            text = this.readerStyle.getImageHelper().convert(text);
        }

        boolean showUnderLine = forCache && this.page.inRange(toop, this.pageIndex);
        PageMetrics metrics = pageLine.getMetrics();
        if(metrics != null) {
            float[] offsets = metrics.getCharWidths();
            if(useBold) {
                float[] resetOffsets = Arrays.copyOf(offsets, offsets.length);

                for(int j = 0; j < resetOffsets.length / 2; ++j) {
                    resetOffsets[j * 2 + 1] = startX;
                }

                canvas.drawText(text, pageLine.getOffsetX(), startX, countPaint);
            } else {
                canvas.drawText(text, pageLine.getOffsetX(), startX, countPaint);
            }

            // The rectangle runs from one line advance above the baseline to dp(10) below it, as
            // wide as the measured text, and is handed to the page as its content bounds.
            Rect bounds = new Rect((int)pageLine.getOffsetX(), (int)(startX - this.readerStyle.getLineAdvance()), (int)(pageLine.getOffsetX() + this.measureText(countPaint, text)), (int)(startX + (float)this.dp(10.0F)));
            this.page.setContentBounds(bounds);
        }

    }

    /**
     * Draws like drawCommentCount, but strips the activity tag and collects its rectangle into
     * underlineRects.
     */
    private void drawActivityTag(Canvas canvas, ReadPage pageLine, float startX, int toop, boolean forCache, boolean useBold) {
        this.page.getStartLine();
        TextPaint timePaint = this.readerStyle.getPageNumberPaint();
        Paint countPaint = new Paint(timePaint);
        countPaint.setColor(this.readerStyle.getLinkColor());
        countPaint.setAlpha(204);
        String text = pageLine.getText().replaceAll("\\[chapterActivityTag=([\\s\\S]+?)\\]", "");
        if(this.readerStyle.isPageFlipEnabled()) {
            text = this.readerStyle.getImageHelper().convert(text);
        }

        boolean showUnderLine = forCache && this.page.inRange(toop, this.pageIndex);
        PageMetrics metrics = pageLine.getMetrics();
        if(metrics != null) {
            float[] offsets = metrics.getCharWidths();
            if(useBold) {
                float[] resetOffsets = Arrays.copyOf(offsets, offsets.length);

                for(int j = 0; j < resetOffsets.length / 2; ++j) {
                    resetOffsets[j * 2 + 1] = startX;
                }

                canvas.drawText(text, pageLine.getOffsetX(), startX, countPaint);
            } else {
                canvas.drawText(text, pageLine.getOffsetX(), startX, countPaint);
            }

            // The bounds are appended to a list the renderer keeps, and the whole list is handed
            // to the page. The list is started afresh for each drawPage call.
            Rect bounds = new Rect((int)pageLine.getOffsetX(), (int)(startX - this.readerStyle.getTitleTopMargin()), (int)(pageLine.getOffsetX() + this.measureText(countPaint, text)), (int)(startX + (float)this.dp(20.0F)));
            // The rectangle reaches the title top margin above the baseline and dp(20) below it,
            // as wide as the measured text.
            this.underlineRects.add(bounds);
            this.page.setLineBounds(this.underlineRects);
        }

    }

    private void drawRedPacket(Canvas canvas, ReadPage pageLine, float startX, int switchCount, boolean forCache, boolean chapterName) {
        Paint redpacketPaint = new Paint(this.readerStyle.getPageNumberPaint());
        redpacketPaint.setAlpha(255);
        // The remaining text is split on '|' into fields that are placed separately below.
        String text = pageLine.getText().replaceAll("\\[passwordRedPacketTag=([\\s\\S]+?)\\]", "");
        if(this.readerStyle.isPageFlipEnabled()) {
            text = this.readerStyle.getImageHelper().convert(text);
        }

        // The baseline sits half the bottom padding above startX.
        int t = (int)(startX - this.readerStyle.getBottomPadding() / 2.0F);
        PageMetrics metrics = pageLine.getMetrics();
        if(metrics != null) {
            // Scrolled lines show a dp(28) icon at the title top margin, an arrow near the right
            // edge and the first two fields in red; other lines show a title that may wrap onto
            // two lines and a status field.
            if(pageLine.isScrolled()) {
                Bitmap packetIcon = this.loadResBitmap(ReaderResources.DrawableIds.v660_red_packet2);
                if(packetIcon != null && !packetIcon.isRecycled()) {
                    int iconWidth = this.dp(28.0F);
                    int iconHeight = this.dp(28.0F);
                    // Centres the icon in the band: startX 1000, dp(2) = 4, padding 80, margin 40
                    // and icon height 56 give 1004 - (80+40-56)/2 = 972.
                    int iconBottom = (int)(this.dp(2.0F) + startX - (this.readerStyle.getBottomPadding() + this.readerStyle.getIconMargin() - iconHeight) / 2.0F);
                    int iconLeft = (int)this.readerStyle.getTitleTopMargin();
                    Rect iconRect = new Rect(iconLeft, iconBottom - iconHeight, iconLeft + iconWidth, iconBottom);
                    canvas.drawBitmap(packetIcon, new Rect(0, 0, packetIcon.getWidth(), packetIcon.getHeight()), iconRect, (Paint)null);
                }

                Bitmap arrowIcon = this.loadResBitmap(ReaderResources.DrawableIds.v660_arrow_icon);
                if(arrowIcon != null && !arrowIcon.isRecycled()) {
                    int arrowWidth = this.dp(7.0F);
                    int arrowHeight = this.dp(14.0F);
                    int arrowLeft = (int)(this.readerStyle.getScreenWidth() - this.readerStyle.getTopMargin() - this.dp(15.0F) / 2 - this.dp(10.0F) - arrowWidth);
                    int arrowBottom = (int)(this.dp(2.0F) + startX - (this.readerStyle.getBottomPadding() + this.readerStyle.getIconMargin() - arrowHeight) / 2.0F);
                    Rect arrowRect = new Rect(arrowLeft, arrowBottom - arrowHeight, arrowLeft + arrowWidth, arrowBottom);
                    canvas.drawBitmap(arrowIcon, new Rect(0, 0, arrowIcon.getWidth(), arrowIcon.getHeight()), arrowRect, (Paint)null);
                }

                redpacketPaint.setColor(Color.parseColor("#f76063"));
                // split drops trailing empty fields, so "a|" yields one field and no right-hand
                // text is drawn.
                String[] texts2 = text.split("\\|");
                if(texts2.length > 0) {
                    canvas.drawText(texts2[0], pageLine.getOffsetX() + this.dp(36.0F), (float)t, redpacketPaint);
                }

                if(texts2.length > 1) {
                    // The right-hand text starts dp(20) left of the arrow's left edge.
                    int rightTextLeft = (int)(this.readerStyle.getScreenWidth() - this.readerStyle.getTopMargin() - this.dp(15.0F) / 2 - this.dp(7.0F) - this.dp(10.0F)) - this.dp(20.0F);
                    canvas.drawText(texts2[1], (float)rightTextLeft, (float)t, redpacketPaint);
                }
            } else {
                String[] texts = text.split("\\|");
                if(texts.length > 0) {
                    String title = texts[0];
                    if(title != null) {
                        // breakText counts how many chars fit in the available width minus dp(55);
                        // a longer title is cut there and drawn as two lines, half a text height
                        // above and below the baseline.
                        int breakIndex = this.readerStyle.getPageNumberPaint().breakText(title, true, this.readerStyle.getAvailableWidth() - this.dp(10.0F) - this.dp(45.0F), (float[])null);
                        if(breakIndex < title.length()) {
                            String firstPart = title.substring(0, breakIndex);
                            String secondPart = title.substring(breakIndex);
                            canvas.drawText(firstPart, pageLine.getOffsetX(), (float)t - this.textHeight(redpacketPaint) / 2.0F, redpacketPaint);
                            canvas.drawText(secondPart, pageLine.getOffsetX(), (float)t + this.textHeight(redpacketPaint) / 2.0F, redpacketPaint);
                        } else {
                            canvas.drawText(title, pageLine.getOffsetX(), (float)t, redpacketPaint);
                        }
                    }
                }

                // The status (third field) is drawn near the right edge and turns gray unless the
                // second field is exactly "2".
                if(texts.length > 2) {
                    String status = texts[2];
                    int statusLeft = (int)(this.readerStyle.getScreenWidth() - this.readerStyle.getTopMargin() - this.dp(15.0F) / 2 - this.dp(10.0F) - this.dp(45.0F));
                    if(!"2".equals(texts[1])) {
                        redpacketPaint.setColor(Color.parseColor("#9b9b9b"));
                    }

                    canvas.drawText(status, (float)statusLeft, (float)t, redpacketPaint);
                }
            }

        }
    }

    /**
     * Only MarkLineSpan instances between the page's start and end line are drawn; each is cast to
     * ReplacementSpan and given null text and zero for every coordinate. Nothing is drawn while no
     * chapter text is set.
     */
    private void drawReplacementSpans(Canvas canvas) {
        if(this.page != null && this.text != null) {
            int firstLine = this.page.getStartLine();
            int lastLine = this.page.getEndLine();
            CharacterStyle[] markLineSpans = this.text.getSpans(firstLine, lastLine, MarkLineSpan.class);
            if(markLineSpans != null) {
                CharacterStyle[] styles = markLineSpans;
                int count = markLineSpans.length;

                for(int i = 0; i < count; ++i) {
                    CharacterStyle style = styles[i];
                    ReplacementSpan span = (ReplacementSpan)style;
                    span.draw(canvas, (CharSequence)null, 0, 0, 0.0F, 0, 0, 0, (Paint)null);
                }
            }
        }

    }

    /**
     * percent is a 0..1 fraction formatted with one decimal, so 0.4567 becomes "45.7%"; it is
     * placed dp(5) after the page counter's width, measured from the left padding.
     */
    private void drawPercent(Canvas canvas, String pageNO, float percent, float padding, int screenHeight, float textSize, Paint paint) {
        int pageWidth = (int)ToastUtil.measureText(paint, TextUtils.isEmpty(pageNO)?"0/0":pageNO);
        DecimalFormat format1 = new DecimalFormat("#0.0");
        String result1 = format1.format(percent * 100.0F) + "%";
        canvas.drawText(result1, pageWidth + padding + (float)this.dp(5.0F), (float)screenHeight - textSize, paint);
    }

    private void drawPageCounter(Canvas canvas, String pageNO, float percent, float padding, int screenHeight, float textSize, Paint paint) {
        // Empty page text shows "0/0"; the baseline is the screen height minus the text size, as
        // for the other footer items.
        canvas.drawText(TextUtils.isEmpty(pageNO)?"0/0":pageNO, padding, (float)screenHeight - textSize, paint);
    }

    /**
     * The time's right edge ends dp(2) left of the battery body, which fills the last dp(15)
     * before the right padding; the measured width gets one extra pixel.
     */
    private void drawClock(Canvas canvas, float padding, int screenWidth, int screenHeight, float textSize, Paint paint) {
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date now = new Date();
        String timeText = format1.format(now);
        float timeWidth = 1.0F + ToastUtil.measureText(paint, timeText);
        float left = (float)screenWidth - padding - (float)this.dp(15.0F) - timeWidth - (float)this.dp(2.0F);
        canvas.drawText(timeText, left, (float)screenHeight - textSize, paint);
    }

    private void drawBattery(Canvas canvas, int screenWidth, int screenHeight, float textSize, float padding, float batteryLevel, Paint paint) {
        float pad = (float)this.dp(2.0F);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float bottom = (float)screenHeight - textSize;
        // The top is one ascent above the baseline, lowered by dp(2).
        float top = bottom + fm.ascent + pad;
        float right = (float)screenWidth - padding;
        float left = right - (float)this.dp(15.0F);
        Paint framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(paint.getColor());
        canvas.drawRect(left, top, right, bottom, framePaint);
        // A nub one pad wide sticks out to the right of the frame, inset by one pad at top and
        // bottom.
        canvas.drawRect(right, top + pad, right + pad, bottom - pad, framePaint);
        Paint fillPaint = new Paint();
        fillPaint.setColor(paint.getColor());
        fillPaint.setStyle(Paint.Style.FILL);
        // The level is on a 0..100 scale: level 50 with a 30 px frame gives 15 - 4 = 11, filling
        // from left+3 to left+13.
        float progressWidth = batteryLevel * 1.0F / 100.0F * (right - left) - 4.0F;
        canvas.drawRect(left + 3.0F, top + 2.0F, left + 2.0F + progressWidth, bottom - 2.0F, fillPaint);
    }

    /**
     * From the second page on (pageIndex > 0) the chapter name replaces the book name; names
     * longer than 20 chars are cut to 20 plus "...".
     */
    private void drawTitleLine(Canvas canvas, String bookName, String chapterName, int pageIndex, float padding, float top, Paint paint) {
        if(!TextUtils.isEmpty(chapterName) && pageIndex > 0) {
            bookName = chapterName;
        }

        float textHeight = top + ToastUtil.getTextHeight(paint);
        if(bookName.length() > 20) {
            canvas.drawText(bookName.substring(0, 20) + "...", padding, textHeight, paint);
        } else {
            canvas.drawText(bookName, padding, textHeight, paint);
        }

    }

    /**
     * Centres the text block vertically: with a chapter name, the title goes one padding above the
     * centre and the loading text one text height plus padding below it.
     */
    public void drawLoading(Canvas canvas, String chapterName, int screenHeight, int screenWidth, Paint infoPaint) {
        canvas.save();
        if(this.clipRect != null) {
            canvas.clipRect(this.clipRect);
        }

        int padding = this.dp(5.0F);
        float textHeight = ToastUtil.getTextHeight(infoPaint);
        float top = ((float)screenHeight - textHeight) / 2.0F;
        if(!TextUtils.isEmpty(chapterName)) {
            Object title = chapterName;
            top -= (float)padding;
            if(chapterName.length() > 20) {
                title = chapterName.substring(0, 20) + "...";
            }

            float titleWidth = ToastUtil.measureText(infoPaint, (String)title);
            float left = ((float)screenWidth - titleWidth) / 2.0F;
            canvas.drawText((String)title, left, top, infoPaint);
            top += textHeight + (float)padding;
        }

        String indicatorText = "正在加载...";
        float indicatorWidth = ToastUtil.measureText(infoPaint, indicatorText);
        canvas.drawText(indicatorText, ((float)screenWidth - indicatorWidth) / 2.0F, top, infoPaint);
        canvas.restore();
    }

    /**
     * Stacks the optional chapter title, the error message and a dp(90) by dp(40) button, each
     * centred horizontally, starting dp(15) above the vertical centre, and returns the drawn
     * button rectangle.
     */
    public Rect drawRetryButton(Canvas canvas, int state, String errorMessage, String chapterName, int screenWidth, int screenHeight, Paint infoPaint, Paint buttonPaint, Paint textPaint) {
        canvas.save();
        if(this.clipRect != null) {
            canvas.clipRect(this.clipRect);
        }

        float textHeight = this.textHeight(infoPaint);
        float top = ((float)screenHeight - textHeight) / 2.0F;
        int headOffset = this.dp(15.0F);
        top -= (float)headOffset;
        if(!TextUtils.isEmpty(chapterName)) {
            Object textWidth = chapterName;
            if(chapterName.length() > 20) {
                textWidth = chapterName.substring(0, 20) + "...";
            }

            top -= (float)this.dp(5.0F);
            float w2 = this.measureText(infoPaint, (String)textWidth);
            float left1 = ((float)screenWidth - w2) / 2.0F;
            canvas.drawText((String)textWidth, left1, top, infoPaint);
            top += textHeight + (float)this.dp(5.0F);
        }

        float textWidth1 = this.measureText(infoPaint, errorMessage);
        float w21 = ((float)screenWidth - textWidth1) / 2.0F;
        canvas.drawText(errorMessage, w21, top, infoPaint);
        top += (float)this.dp(5.0F);
        float buttonWidth = (float)this.dp(90.0F);
        float buttonHeight = (float)this.dp(40.0F);
        float left = ((float)screenWidth - buttonWidth) / 2.0F;
        top += (float)this.dp(10.0F);
        Rect bounds = new Rect((int)left, (int)top, (int)(left + buttonWidth), (int)(top + buttonHeight));
        canvas.drawRect(bounds, buttonPaint);
        String text = "重试";
        float textWidth2 = this.measureText(textPaint, text);
        float w22 = ((float)screenWidth - textWidth2) / 2.0F;
        // The label baseline is one text height below the button top plus a third of the spare
        // button height, minus dp(2).
        top += textHeight + (buttonHeight - this.textHeight(textPaint)) / 3.0F - (float)this.dp(2.0F);
        canvas.drawText(text, w22, top, textPaint);
        canvas.restore();
        return bounds;
    }

    /**
     * Each non-empty rect becomes a band one text height tall whose bottom is dp(2) above the
     * rect's bottom plus the font descent; the shared selection paint is recoloured for the
     * current night mode first.
     */
    public void drawHighlights(Canvas canvas, ArrayList<Rect> rects, boolean bold) {
        TextPaint paint;
        if(bold) {
            paint = this.readerStyle.getBoldTitlePaint();
        } else {
            paint = this.readerStyle.getBodyPaint();
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int baseOfSpaceTop = (int)ToastUtil.getTextHeight(paint);
        int baseOfSpaceBottom = 0;
        baseOfSpaceBottom += (int)fontMetrics.descent;
        Paint highlightPaint = this.readerStyle.getSelectionPaint();
        if(this.nightMode) {
            highlightPaint.setColor(Color.parseColor("#26ffffff"));
        } else {
            highlightPaint.setColor(Color.parseColor("#26323032"));
        }

        if(rects != null) {
            Iterator<Rect> iterator = rects.iterator();

            while(iterator.hasNext()) {
                Rect pressedRect = iterator.next();
                if(pressedRect != null && !pressedRect.isEmpty()) {
                    int left = pressedRect.left;
                    int right = pressedRect.right;
                    int bottom = pressedRect.bottom - this.dp(2.0F) + baseOfSpaceBottom;
                    int top = bottom - baseOfSpaceTop;
                    Rect highlightRect = new Rect(left, top, right, bottom);
                    if(canvas != null) {
                        canvas.drawRect(highlightRect, highlightPaint);
                    }
                }
            }
        }

    }

    /**
     * Draws a dp(2) bar along the left of the region with a dp(5)-radius knob centred over the
     * bar, dp(5) above it; returns the bar grown by dp(10) on each side, or null without a region
     * or canvas.
     */
    public Rect drawLeftMarker(Canvas canvas, Rect region) {
        Rect handleRect = null;
        if(region != null && canvas != null) {
            TextPaint bodyPaint = this.readerStyle.getBodyPaint();
            Paint.FontMetrics fontMetrics = bodyPaint.getFontMetrics();
            int baseOfSpaceTop = 0;
            baseOfSpaceTop = (int)ToastUtil.getTextHeight(bodyPaint);
            int baseOfSpaceBottom = 0;
            baseOfSpaceBottom += (int)fontMetrics.descent;
            int width = this.dp(10.0F);
            int markerX = region.left;
            int bottom = region.bottom - this.dp(2.0F) + baseOfSpaceBottom;
            int top = bottom - baseOfSpaceTop;
            int left = markerX - this.dp(2.0F);
            int right = markerX;
            int radius = this.dp(5.0F);
            Rect marker = new Rect(left, top, right, bottom);
            canvas.drawRect(marker, this.readerStyle.getDividerPaint());
            canvas.drawCircle((float)(markerX - marker.width() / 2), (float)(top - this.dp(5.0F)), (float)radius, this.readerStyle.getDividerPaint());
            handleRect = new Rect(left - width, top - width, right + width, bottom + width);
        }

        return handleRect;
    }

    /**
     * Mirrors drawLeftMarker on the right edge, with the knob dp(5) below the bar.
     */
    public Rect drawRightMarker(Canvas canvas, Rect region) {
        Rect handleRect = null;
        if(region != null && canvas != null) {
            TextPaint bodyPaint = this.readerStyle.getBodyPaint();
            Paint.FontMetrics fontMetrics = bodyPaint.getFontMetrics();
            int baseOfSpaceTop = 0;
            baseOfSpaceTop = (int)ToastUtil.getTextHeight(bodyPaint);
            int baseOfSpaceBottom = 0;
            baseOfSpaceBottom += (int)fontMetrics.descent;
            int width = this.dp(10.0F);
            int markerX = region.right + this.dp(2.0F);
            int bottom = region.bottom - this.dp(2.0F) + baseOfSpaceBottom;
            int top = bottom - baseOfSpaceTop;
            int left = region.right;
            int right = markerX;
            int radius = this.dp(5.0F);
            Rect marker = new Rect(left, top, right, bottom);
            canvas.drawRect(marker, this.readerStyle.getDividerPaint());
            canvas.drawCircle((float)(markerX - marker.width() / 2), (float)(bottom + this.dp(5.0F)), (float)radius, this.readerStyle.getDividerPaint());
            handleRect = new Rect(left - width, top - width, right + width, bottom + width);
        }

        return handleRect;
    }

    public RectF drawNumberBadge(ReadPage pageLine, int num, Canvas canvas, Paint textPaint, float[] forPosText) {
        RectF border = null;
        if(forPosText == null || forPosText.length < 2) {
            return border;
        }

        // Clamped to 0..99, so the count never needs more than two digits.
        if(num > 99) {
            num = 99;
        } else if(num < 0) {
            num = 0;
        }

        Paint numberPaint = new Paint(this.readerStyle.getBodyPaint());
        numberPaint.setTextSize((float)this.dp(10.0F));
        int boxW = this.dp(20.0F);
        int boxH = this.dp(16.0F);
        int count = forPosText.length;
        String lineText = pageLine.getText();
        String lastStr = lineText.substring(lineText.length() - 1);
        // The box starts right after the last char, at its x plus its measured width, with its
        // bottom on that char's baseline; a last x of 900 and width 40 give left 940.
        float leftPos = forPosText[count - 2] + this.measureText(textPaint, lastStr);
        float topPos = forPosText[count - 1] - (float)boxH;
        float rightPos = leftPos + (float)boxW;
        float bottomPos = topPos + (float)boxH;
        // When the box would cross screenWidth, it is pulled back so its right edge sits dp(1)
        // inside.
        if(rightPos > (float)this.screenWidth) {
            rightPos = (float)this.screenWidth - (float)this.dp(1.0F);
            leftPos = rightPos - (float)boxW;
        }

        border = new RectF(leftPos, topPos, rightPos, bottomPos);
        int radius = this.dp(2.0F);
        Paint linePaint = new Paint(this.readerStyle.getBodyPaint());
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth((float)Math.max(this.dp(1.0F) / 2, 1));
        ParaItem anno = pageLine.getAnnotation();
        // When the annotation reports isContainSelf one color pair is used, otherwise another;
        // each pair has a day and a night value, and stroke and digits share the color.
        if(anno != null && anno.isContainSelf()) {
            int color = -6191522;
            if(this.nightMode) {
                color = -2250240;
            }

            linePaint.setColor(color);
            numberPaint.setColor(color);
        } else {
            int color = -10066330;
            if(this.nightMode) {
                color = -5987164;
            }

            linePaint.setColor(color);
            numberPaint.setColor(color);
        }

        Path borderPath = this.buildTagPath(border, radius);
        canvas.drawPath(borderPath, linePaint);
        Rect bounds = new Rect();
        numberPaint.getTextBounds(String.valueOf(num), 0, String.valueOf(num).length(), bounds);
        String text = String.valueOf(num);
        // The digits are centred in the box using their measured bounds, nudged dp(1) to the
        // right.
        float x = border.left + (border.right - border.left) / 2.0F - (float)(bounds.width() / 2) + (float)this.dp(1.0F);
        float y = border.bottom - (border.bottom - border.top) / 2.0F + (float)(bounds.height() / 2);
        canvas.drawText(text, x, y, numberPaint);
        return border;
    }

    /**
     * Outlines a box with rounded right corners whose left side comes to a point: the body starts
     * a quarter of the height in from leftX, and the point reaches leftX at mid-height from flanks
     * at one third and two thirds of the height. A 32 px tall box gets an 8 px inset and its point
     * at 16 px.
     */
    private Path buildTagPath(RectF rect, int r) {
        float leftX = rect.left;
        float topY = rect.top;
        float rightX = rect.right;
        float bottomY = rect.bottom;
        float coreHeight = bottomY - topY;
        Path p = new Path();
        double barbOffset = coreHeight / 4.0F;
        p.moveTo((float)(leftX + barbOffset + r), topY);
        p.lineTo(rightX - (float)r, topY);
        RectF rightTop = new RectF(rightX - r * 2, topY, rightX, r * 2 + topY);
        p.arcTo(rightTop, 270.0F, 90.0F);
        p.lineTo(rightX, bottomY - (float)r);
        RectF rightBottom = new RectF(rightX - r * 2, bottomY - r * 2, rightX, bottomY);
        p.arcTo(rightBottom, 0.0F, 90.0F);
        p.lineTo((float)(leftX + barbOffset + r), bottomY);
        RectF bottomLeft = new RectF((float)(leftX + barbOffset), bottomY - r * 2, (float)(leftX + barbOffset + r * 2), bottomY);
        p.arcTo(bottomLeft, 90.0F, 90.0F);
        p.lineTo((float)(leftX + barbOffset), bottomY - coreHeight / 3.0F);
        p.lineTo(leftX, coreHeight / 2.0F + topY);
        p.lineTo((float)(leftX + barbOffset), coreHeight / 3.0F + topY);
        p.lineTo((float)(leftX + barbOffset), r + topY);
        RectF leftTop = new RectF((float)(leftX + barbOffset), topY, (float)(barbOffset + leftX + r * 2), r * 2 + topY);
        p.arcTo(leftTop, 180.0F, 90.0F);
        return p;
    }

    /**
     * Every dp size in the drawers goes through this conversion to pixels.
     */
    protected static int dp(float dip) {
        return DensityUtil.dp2px(dip);
    }

    private float measureText(Paint paint, String text) {
        return ToastUtil.measureText(paint, text);
    }

    private float textHeight(Paint paint) {
        return ToastUtil.getTextHeight(paint);
    }

    /**
     * Must be set before drawPage; the line drawers use page without their own null check and rely
     * on drawPage's guard.
     */
    public void setPage(PageInfo page) {
        this.page = page;
    }

    public void setText(ChapterContent2 text) {
        this.text = text;
    }

    /**
     * Used with page.inRange to decide underlines.
     */
    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    /**
     * After release, drawReplacementSpans skips, while drawAuthorComment fails on the null text
     * inside drawPage's per-line catch, so that line is logged and left undrawn.
     */
    public void releaseText() {
        this.text = null;
    }

    /**
     * null turns clipping off; the same Rect object is applied on each draw.
     */
    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }

    /**
     * Decoded resources are cached under "Res_" plus the id and decoded again when missing or
     * recycled; an OutOfMemoryError during decoding gives null, which both callers check before
     * drawing.
     */
    protected Bitmap loadResBitmap(int resId) {
        Bitmap b = null;

        try {
            String key = "Res_" + resId;
            b = ImageCache.get(key);
            if(b == null || b.isRecycled()) {
                b = BitmapFactory.decodeResource(AppContext.getInstance().getResources(), resId);
                ImageCache.put(key, b);
            }
        } catch (OutOfMemoryError e) {
            Logger.exception(e);
            b = null;
        }

        return b;
    }
}
