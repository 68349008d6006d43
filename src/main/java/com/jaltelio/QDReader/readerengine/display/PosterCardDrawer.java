package com.jaltelio.QDReader.readerengine.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.TextConverter;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.qd.BookDetail;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;

import java.util.ArrayList;

/**
 * Keeps a fixed canvas size, layout config and a text converter chosen at construction; per-draw
 * state lives in currentY and contentLeft.
 */
public class PosterCardDrawer {
    private Context context;
    /**
     * width and height are raw canvas pixels, and the 480, 800 and 854 breakpoints used by the
     * layouts compare against these pixel values, not dp.
     */
    private int width;
    private int height;
    /**
     * Caller-owned Paint that every text step mutates; fake bold and typeface are restored, but
     * text size, colour and alpha are left as the last step set them.
     */
    private Paint paint;
    /**
     * Vertical cursor in pixels: most steps read it as the top they start from and write the
     * baseline or bottom they ended at.
     */
    private int currentY;
    private int textColor;
    private BookDetail info;
    private ReaderLayoutConfig config;
    private TextConverter converter;
    /**
     * Decided once by initConverter; when true, the fixed labels go through converter before
     * drawing.
     */
    private boolean chineseConvert;
    /**
     * Left edge of the wide layout's text column, computed on first use while still 0 and then
     * reused; width is only set in the constructor, so the cached value matches it.
     */
    private int contentLeft;

    /**
     * initConverter reads the user setting here only, so a setting change after construction does
     * not affect this drawer.
     */
    public PosterCardDrawer(Context context, int width, int height, Paint paint, ReaderLayoutConfig config) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.paint = paint;
        this.config = config;
        initConverter();
    }

    /**
     * hasHGroup picks the centred vertical layout (true) or the side-by-side layout (false); with
     * no book detail nothing is drawn, not even the frame.
     */
    public void draw(Canvas canvas, Bitmap coverBitmap, boolean hasHGroup) {
        if (info != null) {
            drawFrame(canvas);
            if (hasHGroup) {
                drawLayout(canvas, coverBitmap);
            } else {
                drawBody(canvas, coverBitmap);
            }
        }
    }

    /**
     * Two overlapping rounded rectangles, one inset 10dp horizontally and 14dp vertically, the
     * other with the insets swapped, giving a crossed-corner frame. Example at density 3 on a 1080
     * wide canvas: insets 30 and 42, so the first spans x 30 to 1048 and the second x 42 to 1036.
     */
    private void drawFrame(Canvas canvas) {
        Paint framePaint = new Paint();
        framePaint.setColor(textColor);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.2f);
        // setAlpha comes after setColor because setColor also replaces the alpha with the colour's
        // own; 38 of 255 is roughly 15% opacity.
        framePaint.setAlpha(38);
        framePaint.setAntiAlias(true);

        int innerW = (int) toDp(10);
        int innerH = (int) toDp(14);

        int right = width - innerW - 2;
        int bottom = height - innerH - 2;
        // Each rectangle is skipped when the canvas is too small for its insets, which would give
        // a non-positive right or bottom edge.
        if (right > 0 && bottom > 0) {
            canvas.drawRoundRect(new RectF(innerW, innerH, right, bottom), 2, 2, framePaint);
        }

        right = width - innerH - 2;
        bottom = height - innerW - 2;
        if (right > 0 && bottom > 0) {
            canvas.drawRoundRect(new RectF(innerH, innerW, right, bottom), 2, 2, framePaint);
        }
    }

    private void drawLayout(Canvas canvas, Bitmap coverBitmap) {
        // The top margin scales with height: 15dp up to 800px, 30dp up to 854px, otherwise 9.5% of
        // the height, e.g. 2340px gives 222px.
        if (height <= 800) {
            currentY = (int) toDp(15);
        } else if (height <= 854) {
            currentY = (int) toDp(30);
        } else {
            currentY = (int) (height *0.095f);
        }

        int coverW = (int) toDp(130);
        // The 130dp-wide cover is centred horizontally; drawCoverImage then leaves currentY at the
        // cover's bottom for drawTitle.
        drawCoverImage(canvas, coverBitmap, currentY, (width - coverW) / 2);
        drawTitle(canvas);
        drawStats(canvas);
        // Short canvases of 480px or less skip the author note and tags. drawTags receives the
        // note's line count so it can tighten its top gap.
        if (height > 480) {
            drawTags(canvas, drawAuthorNote(canvas));
        }
        // drawQuote anchors itself to the bottom edge and does not depend on where currentY ended.
        drawQuote(canvas);
    }

    private void drawBody(Canvas canvas, Bitmap coverBitmap) {
        // Centres a 210dp-tall block vertically, e.g. height 1080 at density 2.75: 210dp is 577px,
        // so the top is (1080 - 577) / 2 = 251.
        currentY = (height - (int) toDp(210)) / 2;

        int coverTop = currentY;
        // The cover's left edge follows the same width breakpoints that drawAuthor uses, so the
        // book name stays centred under the cover.
        int coverLeft = (int) toDp(74);
        if (width <= 480) { // 小屏幕
            coverLeft = (int) toDp(27);
        } else if (width <= 854) {
            coverLeft = (int) toDp(54);
        }
        drawCoverImage(canvas, coverBitmap, coverTop, coverLeft);
        // drawAuthor resets currentY to 0, and the right-hand column steps that follow place
        // themselves at absolute offsets from the canvas top.
        drawAuthor(canvas);
        // The number of author-note lines (0 to 2) drives the vertical offsets of the stats,
        // summary and quote that follow.
        int authorWords = drawAuthorNoteCompact(canvas);
        drawStatsWide(canvas, authorWords);
        drawSummary(canvas, authorWords);
        drawQuoteCompact(canvas, authorWords);
    }

    /**
     * Draws a 130 by 170dp outline at (left, top) and stretches the whole bitmap into it inset 5dp
     * on every side, without keeping its aspect ratio.
     */
    private void drawCoverImage(Canvas c, Bitmap bitmap, int top, int left) {
        Paint framePaint = new Paint();
        framePaint.setColor(textColor);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1);
        framePaint.setAlpha(38);
        framePaint.setAntiAlias(true);

        Paint bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.STROKE);

        int bottom = (int) toDp(170) + top;
        int right = (int) toDp(130) + left;
        int border = (int) toDp(5);

        c.drawRoundRect(new RectF(left, top, right, bottom), 2, 2, framePaint);

        // A null or recycled bitmap is skipped, but the outline is still drawn and currentY still
        // advances.
        if (bitmap != null && !bitmap.isRecycled()) {
            c.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect(left + border, top + border, right - border, bottom - border), bitmapPaint);
        }
        currentY = bottom;
    }

    /**
     * Draws the book name centred between 18dp side margins, at 14dp plus one text height below
     * the cover, in fake-bold 20dp text.
     */
    private void drawTitle(Canvas c) {
        paint.setTextSize(toDp(20));
        paint.setColor(textColor);
        paint.setFakeBoldText(true);

        String title = info.getBookName();
        float titleWidth = ToastUtil.measureText(paint, title);
        float textHeight = ToastUtil.getTextHeight(paint);
        int h = (int) toDp(14);

        float margin = toDp(18);
        float printWidth = width - margin * 2;

        // When the title is too wide, breakText gives how many characters fit; the last fitting
        // one is dropped to make room for "...", e.g. 10 of 12 fitting gives the first 9 plus
        // "...".
        if (titleWidth > printWidth) {
            int length = paint.breakText(title, true, printWidth, null);
            // The guard keeps the full title when nothing fits, since a length of 0 would make
            // substring(0, -1) throw.
            if (length > 0 && length < title.length()) {
                title = title.substring(0, length - 1) + "...";
                titleWidth = ToastUtil.measureText(paint, title);
            }
        }

        float startPos = margin + (printWidth - titleWidth) / 2;
        currentY = (int) (textHeight + h + currentY);
        c.drawText(title, startPos, currentY, paint);
        paint.setFakeBoldText(false);
    }

    /**
     * Draws the book name in fake-bold 21dp text, centred across the 130dp cover width and 10dp
     * plus one text height below the cover bottom held in currentY.
     */
    private void drawAuthor(Canvas canvas) {
        paint.setTextSize(toDp(21));
        paint.setColor(textColor);
        paint.setFakeBoldText(true);

        float left = toDp(74);
        if (width <= 480) {
            left = toDp(27);
        } else if (width <= 854) {
            left = toDp(54);
        }

        String bookName = info.getBookName();
        // The value 8 is used as a maximum character count: an 11-character name becomes its first
        // 8 characters plus "...". This trims by characters, not by measured width.
        int bookNameHeight = 8;
        if (bookName.length() > bookNameHeight) {
            bookName = bookName.substring(0, bookNameHeight) + "...";
        }
        float bWidth = ToastUtil.measureText(paint, bookName);
        float textHeight = ToastUtil.getTextHeight(paint);
        float startPos = left + (toDp(130) - bWidth) / 2;
        int h = (int) toDp(10);

        canvas.drawText(bookName, startPos, currentY + h + textHeight, paint);
        paint.setFakeBoldText(false);
        // Resets the cursor to 0 because the following right-column steps use absolute offsets
        // from the top.
        currentY = 0;
    }

    /**
     * Draws three equal columns across the width less 10dp per side, with values on top (category,
     * punish time, word count) and smaller labels beneath at alpha 140.
     */
    private void drawStats(Canvas canvas) {
        float textSize = toDp(18);
        paint.setTextSize(textSize);
        paint.setColor(textColor);

        float edge = toDp(10);
        float printWidth = width - edge * 2;
        float itemWidth = printWidth / 3;
        float textHeight = ToastUtil.getTextHeight(paint);
        float h = toDp(27);
        // On canvases of 800px or less, the gap above the values drops from 27dp to 15dp when the
        // full-screen setting is 0.
        if (height <= 800) {// 小屏幕
            if (QDReaderUserSetting.getInstance().getFullScreen() == 0) {
                h = toDp(15);
            }
        }

        float length;
        float startPos;
        float valueY = h + currentY + textHeight;

        String category = info.getCategoryName();
        length = ToastUtil.measureText(paint, category);
        startPos = edge + (itemWidth - length) / 2;
        canvas.drawText(category, startPos, valueY, paint);

        String update = info.getPunishTime();
        length = ToastUtil.measureText(paint, update);
        startPos = edge + (itemWidth - length) / 2 + itemWidth;
        canvas.drawText(update, startPos, valueY, paint);

        // The word count must be empty or a decimal integer string, since Integer.valueOf throws
        // otherwise. Empty shows "0". Counts above 10000 are reformatted by NumberFormatUtil, and
        // their unit suffix is put in front of the unit label. Exactly 10000 is shown as is.
        String count, unitText = "字/";
        if (info.getWordsCount().length() == 0) {
            count = "0";
        } else {
            count = info.getWordsCount();
            int countInt = Integer.valueOf(info.getWordsCount());
            if (countInt > 10000) { // 大于10000显示单位
                count = NumberFormatUtil.formatCountWithUnit(countInt, false);
                unitText = String.format("%1$s%2$s", NumberFormatUtil.getUnitSuffix(countInt), unitText);
            }
        }
        length = ToastUtil.measureText(paint, count);
        paint.setTextSize(textSize);
        startPos = edge + (itemWidth - length) / 2 + itemWidth * 2;
        canvas.drawText(count, startPos, valueY, paint);

        paint.setTextSize(toDp(11));
        paint.setColor(textColor);
        paint.setAlpha(140);
        // The width w is measured on the unconverted first label and used to centre both of the
        // first two labels.
        float w = ToastUtil.measureText(paint, "类型");
        textHeight = ToastUtil.getTextHeight(paint);
        float labelY = textHeight + (toDp(12) + valueY);
        startPos = edge + (itemWidth - w) / 2;
        canvas.drawText(convertText("类型"), startPos, labelY, paint);
        startPos = edge + (itemWidth - w) / 2 + itemWidth;
        canvas.drawText(convertText("上架"), startPos, labelY, paint);

        // The third label is the converted unit text followed by the book status, centred in the
        // third column.
        String unitLabel = convertText(unitText) + info.getBookStatus();
        w = ToastUtil.measureText(paint, unitLabel);
        startPos = edge + itemWidth * 2 + (itemWidth - w) / 2;
        canvas.drawText(unitLabel, startPos, labelY, paint);
        // Leaves the cursor at the label baseline for the author note below.
        currentY = (int) labelY;
    }

    /**
     * Side-by-side stats: this ignores the incoming cursor and picks an absolute top of 45dp for
     * two note lines, 58dp for one and 95dp for none. That puts the stats above the note when
     * there is one.
     */
    private void drawStatsWide(Canvas canvas, int authorWords) {
        float textSize = toDp(17);
        paint.setTextSize(textSize);
        paint.setColor(textColor);

        int oldY = currentY;
        if (authorWords == 2) {
            currentY = (int) toDp(45);
        } else if (authorWords == 1) {
            currentY = (int) toDp(58);
        } else {
            currentY = (int) toDp(95);
        }

        float length;
        float startPos;

        float maxAreaWidth = toDp(324);
        // The first time through, the column starts at 250dp and gains half of any width left
        // after 250 + 324 + 28dp. Example at density 3 on 2400px: 2400 - 750 - 972 - 84 = 594,
        // giving 750 + 297 = 1047.
        if (contentLeft <= 0) {
            contentLeft = (int) toDp(250);
            int max = width - contentLeft - (int) maxAreaWidth;
            max -= (int) toDp(28);
            if (max > 0) {
                contentLeft += max / 2;
            }
        }
        // The computed contentLeft is only used above 854px; narrower canvases use a fixed 167dp
        // or 224dp start.
        float startX = contentLeft;
        if (width <= 480) {
            startX = toDp(167);
        } else if (width <= 854) {
            startX = (int) toDp(224);
        }
        // The 324dp column is split into three 108dp items; each value and label is centred within
        // its item.
        int itemWidth = (int) (maxAreaWidth / 3);

        float textHeight = ToastUtil.getTextHeight(paint);
        float valueY = currentY + textHeight;
        String category = info.getCategoryName();
        length = ToastUtil.measureText(paint, category);
        startPos = startX + (itemWidth - length) / 2;
        canvas.drawText(category, startPos, valueY, paint);

        // Only the category is drawn at 17dp; the punish time and word count that follow use 18dp,
        // because the size is changed here.
        paint.setTextSize(toDp(18));
        String copyright = info.getPunishTime();
        length = ToastUtil.measureText(paint, copyright);
        startPos = startX + (itemWidth - length) / 2 + itemWidth;
        canvas.drawText(copyright, startPos, valueY, paint);

        String count, unitText = "字/";
        if (info.getWordsCount().length() == 0) {
            count = "0";
        } else {
            count = info.getWordsCount();
            int countInt = Integer.valueOf(info.getWordsCount());
            if (countInt > 10000) { // 大于10000显示单位
                count = NumberFormatUtil.formatCountWithUnit(countInt, false);
                unitText = String.format("%1$s%2$s", NumberFormatUtil.getUnitSuffix(countInt), unitText);
            }
        }
        length = ToastUtil.measureText(paint, count);
        startPos = startX + (itemWidth - length) / 2 + itemWidth * 2;
        canvas.drawText(count, startPos, valueY, paint);

        // 小标
        paint.setTextSize(toDp(11));
        paint.setColor(textColor);
        paint.setAlpha(140);
        float w = ToastUtil.measureText(paint, "类型");
        textHeight = ToastUtil.getTextHeight(paint);
        float labelY = textHeight + (valueY + toDp(10));
        startPos = startX + (itemWidth - w) / 2;
        canvas.drawText(convertText("类型"), startPos, labelY, paint);
        startPos = startX + (itemWidth - w) / 2 + itemWidth;
        canvas.drawText(convertText("上架"), startPos, labelY, paint);

        String endStatus = info.getBookStatus();
        String unitText2 = convertText(unitText);
        w = ToastUtil.measureText(paint, unitText2 + endStatus);
        // The third label gets an extra 2dp shift to the right of its centred position.
        startPos = startX + itemWidth * 2 + (itemWidth - w) / 2 + toDp(2);
        canvas.drawText(unitText2 + endStatus, startPos, labelY, paint);
        // With an author note present, the cursor returns to where it was on entry, i.e. below the
        // note, so drawSummary continues under the note rather than under these stats.
        if (authorWords > 0) {
            currentY = oldY;
        } else {
            currentY = (int) labelY;
        }
    }

    /**
     * Returns how many note lines were drawn (0 to 2). Zero means the words are blank, layout
     * threw, or it produced no lines, and in that case nothing is drawn and currentY is left
     * untouched.
     */
    private int drawAuthorNote(Canvas canvas) {
        //作者说
        String authorsay = info == null ? "" : info.getAuthorWords();
        int authorWords = 0;
        if (!FormatUtils.isBlank(authorsay)) {
            float textSize = toDp(16.0f);
            paint.setTextSize(textSize);
            PageTextLayouter textLayouter = new PageTextLayouter(config);
            ArrayList<ReadPage> authorPageList = null;
            try {
                // PageTextLayouter breaks the note into lines using the 16dp paint; only the first
                // two lines are ever drawn.
                PageInfo pageInfo = textLayouter.paginateWithPaint(authorsay, "", width,
                        (int) toDp(48), 0, 0, paint);
                authorPageList = pageInfo == null ? null : pageInfo.getLines();
            } catch (Exception e3) {
                Logger.exception(e3);
            }
            if (authorPageList != null && authorPageList.size() != 0) {
                authorWords = Math.min(2, authorPageList.size());
                int dotStartY = currentY;

                paint.setTextSize(toDp(10));
                paint.setColor(textColor);
                paint.setAlpha(38);
                float textWidth = toDp(48);
                float left = textWidth;
                // The upper tilde rule sits 40dp below the cursor for a one-line note and 32dp for
                // a two-line note.
                float startY = dotStartY + (authorWords == 1 ? toDp(40) : toDp(32));
                float avgWidth = ToastUtil.measureText(paint, "~");
                float right = this.width - left;
                // Tildes are stamped one glyph-width apart from 48dp to 48dp short of the right
                // edge. With left 144, right 936 and glyph 30, they land at 144, 174, ... 924,
                // which is 27 tildes, and the last one may overhang the limit.
                for (float i = left; i < right; i += avgWidth) {
                    canvas.drawText("~", i, startY, paint);
                }
                paint.setTextSize(textSize);
                paint.setAlpha(255);

                // The caller's typeface is saved here and restored after the signature, so later
                // steps draw in the original font.
                Typeface tempFont = paint.getTypeface();
                paint.setTypeface(TypefaceManager.getInstance().getTypeface(Typeface.BOLD));

                startY = startY + toDp(4);

                // Blank lines are skipped without moving the baseline.
                for (int i = 0; i < authorWords; i++) {
                    String text = authorPageList.get(i) == null ? "" : authorPageList.get(i).getText();
                    if (!FormatUtils.isBlank(text)) {
                        startY += ToastUtil.getTextHeight(paint) + toDp(4);
                        canvas.drawText(text, textWidth, startY, paint);
                    }
                } // end for
                //作者签名
                String name = String.format("— %1$s", info.getAuthor());
                // The "— author" signature is right-aligned to the same 48dp margin as the rules,
                // 8dp plus one text height below the last line.
                textWidth = paint.measureText(name);
                float namePos = this.width - left - textWidth;
                startY += ToastUtil.getTextHeight(paint) + toDp(8);
                canvas.drawText(name, namePos, startY, paint);

                paint.setTypeface(tempFont);
                paint.setTextSize(toDp(10));
                paint.setAlpha(38);
                startY += toDp(18);
                for (float i = left; i < right; i += avgWidth) {
                    canvas.drawText("~", i, startY, paint);
                }
                // The cursor ends on the lower rule, 18dp under the signature, which drawTags uses
                // as its starting point.
                this.currentY = (int) startY;

                //上报事件
                UedasUidLoader.track("qd_P_authornote", false);
            }
        }
        return authorWords;
    }

    /**
     * Side-by-side author note, laid out in the 324dp column at absolute offsets: with no note the
     * cursor is set to 95dp and 0 is returned, which moves drawStatsWide down to that spot.
     */
    private int drawAuthorNoteCompact(Canvas canvas) {
        currentY = 0;
        //作者说
        String authorsay = info == null ? "" : info.getAuthorWords();
        int authorWords = 0;
        if (FormatUtils.isBlank(authorsay)) {
            currentY = (int) toDp(95);
        } else {
            int maxAreaWidth = (int) toDp(324);
            if (contentLeft <= 0) {
                contentLeft = (int) toDp(250);
                int max = width - contentLeft - maxAreaWidth - (int) toDp(28);
                if (max > 0) {
                    contentLeft += max / 2;
                }
            }
            // The column's left edge follows the same rules as in drawStatsWide: contentLeft above
            // 854px, otherwise a fixed 167dp or 224dp.
            float textWidth = contentLeft;
            if (width <= 480) { // 小屏幕
                textWidth = toDp(167);
            } else if (width <= 854) {
                textWidth = (int) toDp(224);
            }

            toDp(120);
            float textSize = (int) toDp(16);
            paint.setTextSize(textSize);
            PageTextLayouter textLayouter = new PageTextLayouter(config);
            ArrayList<ReadPage> authorPageList = null;
            try {
                PageInfo pageInfo = textLayouter.paginateWithPaint(authorsay, "", maxAreaWidth, 0, 0, 0, paint);
                authorPageList = pageInfo == null ? null : pageInfo.getLines();
                // If layout returns null, calling size() here throws and is caught, so authorWords
                // stays 0 and the 95dp branch below runs.
                authorWords = Math.min(2, authorPageList.size());
            } catch (Exception e3) {
                Logger.exception(e3);
            }
            if (authorPageList == null || authorPageList.size() < 1) {
                currentY = (int) toDp(95);
            } else {
                // The upper rule is placed at 125dp for a one-line note and 112dp for a two-line
                // note, so both end near the same height.
                if (authorWords == 1) {
                    currentY = (int) toDp(125);// 布局1行
                } else {
                    currentY = (int) toDp(112);// 布局2行
                }

                paint.setTextSize(toDp(10));
                paint.setColor(textColor);
                paint.setAlpha(38);
                float avgWidth = ToastUtil.measureText(paint, "~");
                // Tildes run across the 324dp column only, rather than the full canvas width.
                float right = textWidth + maxAreaWidth;
                for (float i = textWidth; i < right; i += avgWidth) {
                    canvas.drawText("~", i, currentY, paint);
                }

                paint.setTextSize(textSize);
                paint.setAlpha(255);
                Typeface tempFont = paint.getTypeface();
                paint.setTypeface(TypefaceManager.getInstance().getTypeface(Typeface.BOLD));

                currentY = (int) (currentY + toDp(6));

                for (int i = 0; i < authorWords; i++) {
                    String text = authorPageList.get(i) == null ? "" : authorPageList.get(i).getText();
                    if (!FormatUtils.isBlank(text)) {
                        currentY = (int) (currentY + (ToastUtil.getTextHeight(paint) + toDp(4)));
                        canvas.drawText(authorPageList.get(i).getText(), textWidth, currentY, paint);
                    }
                }
                //作者签名
                String authorName = String.format("— %1$s", info.getAuthor());
                // The signature's right edge lines up with the column's right edge at textWidth +
                // 324dp.
                float namePos = maxAreaWidth + textWidth - paint.measureText(authorName);

                currentY = (int) (currentY + (ToastUtil.getTextHeight(paint) + toDp(8)));
                canvas.drawText(authorName, namePos, currentY, paint);

                // The cursor ends on the lower rule; drawStatsWide restores this value after
                // drawing its stats.
                currentY = (int) (currentY + toDp(18));
                paint.setTextSize(toDp(10));
                paint.setAlpha(38);
                paint.setTypeface(tempFont);

                for (float i = textWidth; i < right; i += avgWidth) {
                    canvas.drawText("~", i, currentY, paint);
                }

                //上报事件
                UedasUidLoader.track("qd_P_authornote", false);
            }
        }
        return authorWords;
    }

    /**
     * Centres the welcome speech within the width less 28dp per side, then draws one centred row
     * of fan tags below it. Nothing is drawn and the cursor is unchanged when the speech is empty
     * or would land below height - 100dp - 2 text heights.
     */
    private void drawTags(Canvas canvas, int authorWords) {
        // 粉丝标签
        paint.setTextSize(toDp(12));
        paint.setColor(textColor);
        paint.setAlpha(140);

        int paddingTB = (int) toDp(28);
        int maxAreaWidth = width - paddingTB * 2;
        boolean hasv = false;
        String welcomeSpeech = info.getWelcomeSpeech();
        if (TextUtils.isEmpty(welcomeSpeech)) {
            return;
        }
        float textWidth = ToastUtil.measureText(paint, welcomeSpeech);
        float textHeight = ToastUtil.getTextHeight(paint);
        // The gap above the speech shrinks as the note grows: 78dp with no note, 28dp with one
        // line, 20dp with two.
        float h = toDp(78);
        if (authorWords == 1) {// 显示一行
            h = toDp(28);
        } else if (authorWords == 2) {// 显示两行
            h = toDp(20);
        }
        float titleHeight = h + currentY + textHeight;
        if (titleHeight > this.height - toDp(100) - 2 * textHeight) {
            return;
        }
        // When the speech is too wide, it is cut at the breakText count. The first part is raised
        // one text height and the remainder goes 8dp plus one text height lower, without being
        // measured again.
        if (textWidth > maxAreaWidth) {
            String text = welcomeSpeech.substring(0, paint.breakText(welcomeSpeech, true, maxAreaWidth, null));
            float mostRightPos = paddingTB + (maxAreaWidth - ToastUtil.measureText(paint, text)) / 2;
            titleHeight = titleHeight - textHeight;
            canvas.drawText(text, mostRightPos, titleHeight, paint);
            int last = welcomeSpeech.length() - text.length();
            if (last > 0) {
                String text2 = welcomeSpeech.substring(welcomeSpeech.length() - last);
                mostRightPos = paddingTB + (maxAreaWidth - ToastUtil.measureText(paint, text2)) / 2;
                titleHeight += toDp(8) + textHeight;
                canvas.drawText(text2, mostRightPos, titleHeight, paint);
                hasv = true;
            }
        } else {
            float mostRightPos = paddingTB + (maxAreaWidth - textWidth) / 2;
            canvas.drawText(welcomeSpeech, mostRightPos, titleHeight, paint);
        }
        // The fan row starts 7dp below the last speech line.
        currentY = (int) (titleHeight + textHeight + toDp(7));

        paint.setTextSize(toDp(12));
        paint.setColor(textColor);
        paint.setAlpha(140);
        int space = (int) toDp(10);
        int textH = (int) ToastUtil.getTextHeight(paint);

        float starPosX;
        int starPosY = currentY;
        // This local width holds the tag row width and hides the field; centring uses this.width.
        int width, lineWidth = 0, index = 0;
        ArrayList<ArrayList<String>> lines = new ArrayList<ArrayList<String>>();
        int totalline = 1;
        ArrayList<String> fans = info.getFansList();
        // totalline is 1, so only one row is built. Tags are added while the running sum of width
        // plus 10dp gap stays under the limit, and the first tag that overflows ends the row.
        // Example with limit 900, gap 30 and tags 200, 300, 350: the sums are 230, 560, 910, so
        // the third is dropped.
        for (int line = 0; line < totalline; line++) {
            ArrayList<String> realLine = new ArrayList<String>();
            for (int i = index; i < fans.size(); i++) {
                String item = fans.get(i);
                lineWidth += (int) ToastUtil.measureText(paint, item) + space;
                if (lineWidth >= maxAreaWidth) {
                    lineWidth = 0;
                    break;
                }
                realLine.add(item);
                index++;
            }
            lines.add(realLine);
        }
        for (int reallIndex = 0; reallIndex < lines.size(); reallIndex++) {
            // 获取一行的宽度
            ArrayList<String> realline = lines.get(reallIndex);
            width = 0;
            for (int iindx = 0; iindx < realline.size(); iindx++) {
                String lineItem = realline.get(iindx);
                int itemwidth = (int) ToastUtil.measureText(paint, lineItem);
                // The last tag gets no trailing gap, so the row width used for centring is the
                // true extent: 200 + 30 + 300 = 530, drawn from (width - 530) / 2.
                if (iindx == realline.size() - 1) {
                    width += itemwidth;
                } else {
                    width += itemwidth + space;
                }
            }
            // 把一行的开始位置居中
            starPosX = (this.width - width) / 2;
            for (int iindx = 0; iindx < realline.size(); iindx++) {
                String text = realline.get(iindx);
                int itemwidth = (int) ToastUtil.measureText(paint, text);
                canvas.drawText(text, starPosX, starPosY, paint);
                if (iindx == realline.size() - 1) {
                    starPosX += itemwidth;
                } else {
                    starPosX += itemwidth + space;
                }
            }
            starPosY += ((int) toDp(7) + textH);
        }
        // When the speech was split, the cursor is pulled up by one speech text height from the
        // row's next baseline.
        if (hasv) {
            currentY = (int) (starPosY - textHeight);
        } else {
            currentY = starPosY;
        }
    }

    /**
     * Side-by-side welcome speech and fan-tag row, centred in the 324dp column, starting 30dp
     * below the cursor after a note or 40dp with none. Unlike drawTags, this has no early exit for
     * an empty speech or the bottom edge.
     */
    private void drawSummary(Canvas canvas, int authorWords) {
        paint.setTextSize(toDp(12));
        paint.setColor(textColor);
        paint.setAlpha(140);

        float mostRightPos = contentLeft;
        if (width <= 480) { // 小屏幕
            mostRightPos = toDp(167);
        } else if (width <= 854) {
            mostRightPos = (int) toDp(244);
        }
        int maxWidth = (int) toDp(324);

        String welcomeSpeech = info.getWelcomeSpeech();
        String text = welcomeSpeech;
        float startPos = ToastUtil.measureText(paint, text);
        float textHeight = ToastUtil.getTextHeight(paint);
        float textPos = currentY + (authorWords > 0 ? toDp(30) : toDp(40));
        if (startPos > maxWidth) {
            int length = paint.breakText(text, true, maxWidth, null);
            text = text.substring(0, length);
            float pos = mostRightPos + (maxWidth - ToastUtil.measureText(paint, text)) / 2;
            canvas.drawText(text, pos, textPos, paint);
            int last = welcomeSpeech.length() - text.length();
            if (last > 0) {
                text = welcomeSpeech.substring(welcomeSpeech.length() - last);
                pos = mostRightPos + (maxWidth - ToastUtil.measureText(paint, text)) / 2;
                textPos += toDp(8) + textHeight;
                canvas.drawText(text, pos, textPos, paint);
            }
        } else {
            float pos = mostRightPos + (maxWidth - startPos) / 2;
            canvas.drawText(text, pos, textPos, paint);
        }
        currentY = (int) (textPos + textHeight + toDp(6));

        int space = (int) toDp(10);
        int textH = (int) ToastUtil.getTextHeight(paint);

        float starPosX;
        int starPosY = currentY;
        int width, lineWidth = 0;
        ArrayList<ArrayList<String>> lines = new ArrayList<ArrayList<String>>();
        int totalline = 1;
        ArrayList<String> fans = info.getFansList();
        // One row only: tags are taken while the running width plus 10dp gaps stays under 324dp.
        for (int line = 0, index = 0; line < totalline; line++) {
            ArrayList<String> realLine = new ArrayList<String>();
            for (int i = index; i < fans.size(); i++) {
                String item = fans.get(i);
                lineWidth += (int) ToastUtil.measureText(paint, item) + space;
                if (lineWidth >= maxWidth) {
                    lineWidth = 0;
                    break;
                }
                realLine.add(item);
                index++;
            }
            lines.add(realLine);
        }
        for (int reallIndex = 0; reallIndex < lines.size(); reallIndex++) {
            // 获取一行的宽度
            ArrayList<String> realline = lines.get(reallIndex);
            width = 0;
            for (int iindx = 0; iindx < realline.size(); iindx++) {
                String lineItem = realline.get(iindx);
                int itemwidth = (int) ToastUtil.measureText(paint, lineItem);
                if (iindx == realline.size() - 1) {
                    width += itemwidth;
                } else {
                    width += itemwidth + space;
                }
            }
            // 把一行的开始位置居中
            starPosX = mostRightPos + (maxWidth - width) / 2;
            for (int iindx = 0; iindx < realline.size(); iindx++) {
                String text2 = realline.get(iindx);
                int itemwidth = (int) ToastUtil.measureText(paint, text2);
                // Tag positions are still advanced when the speech is empty, but the tags
                // themselves are only drawn when there is a speech.
                if (!TextUtils.isEmpty(welcomeSpeech)) {
                    canvas.drawText(text2, starPosX, starPosY, paint);
                }
                if (iindx == realline.size() - 1) {
                    starPosX += itemwidth;
                } else {
                    starPosX += itemwidth + space;
                }
            }
            starPosY += ((int) toDp(7) + textH);
        }
        currentY = starPosY;
    }

    private void drawQuoteCompact(Canvas canvas, int authorWords) {
        paint.setTextSize(toDp(12));
        paint.setColor(textColor);
        paint.setAlpha(140);

        float mostRightPos = contentLeft;
        if (width <= 480) { // 小屏幕
            mostRightPos = toDp(167);
        } else if (width <= 854) {
            mostRightPos = (int) toDp(224);
        }
        int maxWidth = (int) toDp(324);

        String text;

        String quote = info.getPunishInfo();
        float textHeight = ToastUtil.getTextHeight(paint);
        float pos = currentY + textHeight + (authorWords == 0 ? toDp(4) : 0); // 加4下面空格

        PageTextLayouter textLayouter = new PageTextLayouter(config);
        ArrayList<ReadPage> pageList = null;
        try {
            PageInfo pageInfo = textLayouter.paginateWithPaint(quote, "", maxWidth, 0, 0, 0, paint);
            pageList = pageInfo == null ? null : pageInfo.getLines();
        } catch (Exception e) {
            Logger.exception(e);
        }

        // If layout throws or yields nothing, the whole quote is drawn as a single unwrapped line.
        if (pageList == null || pageList.size() == 0) {
            // 异常报错就用默认的方案
            pageList = new ArrayList<ReadPage>();
            ReadPage page = new ReadPage();
            page.setText(quote);
            pageList.add(page);
        }
        for (int i = 0; i < pageList.size(); i++) {
            text = pageList.get(i) == null ? null : pageList.get(i).getText();
            if (!FormatUtils.isBlank(text)) {
                float startPos = ToastUtil.measureText(paint, text);
                float mostLeftPos = mostRightPos + (maxWidth - startPos) / 2;

                canvas.drawText(text, mostLeftPos, pos, paint);

                // Only the first non-empty line gets 2.5px-thick bars: one from 18dp to 5dp left
                // of the text, and a mirror of the same 13dp length starting 5dp right of it.
                if (i == 0) {
                    Paint linePaint = new Paint();
                    linePaint.setColor(textColor);
                    linePaint.setAlpha(140);
                    linePaint.setStrokeWidth(2.5f);

                    float lineY = pos - toDp(5);

                    float topLineStart = mostLeftPos - toDp(18);
                    float topLineStop = mostLeftPos - toDp(5);
                    float realTopLineWidth = topLineStop - topLineStart;
                    if (realTopLineWidth > 0) {
                        canvas.drawLine(topLineStart, lineY, topLineStop, lineY, linePaint);
                    }

                    float right = mostLeftPos + startPos + toDp(5);
                    float topLineStart2 = right;
                    float topLineStop2 = topLineStart2 + realTopLineWidth;
                    canvas.drawLine(topLineStart2, lineY, topLineStop2, lineY, linePaint);
                }

                pos += (toDp(7) + textHeight);
            }
        } // end for

        String copyright = info.getCopyright();
        float copyrightWidth = ToastUtil.measureText(paint, copyright);
        float copyrightPos = mostRightPos + (maxWidth - copyrightWidth) / 2;
        canvas.drawText(copyright, copyrightPos, pos, paint);
    }

    /**
     * 版权文字
     */
    private void drawQuote(Canvas canvas) {
        paint.setTextSize(toDp(12));
        paint.setColor(textColor);
        paint.setAlpha(140);

        float maxWidth = width - toDp(36) * 2;
        String text;

        String quote = info.getPunishInfo();
        PageTextLayouter textLayouter = new PageTextLayouter(config);
        ArrayList<ReadPage> pageList = null;
        try {
            PageInfo pageInfo = textLayouter.paginateWithPaint(quote, "", (int) maxWidth, 0, 0, 0, paint);
            pageList = pageInfo == null ? null : pageInfo.getLines();
        } catch (Exception e) {
            Logger.exception(e);
        }

        float textHeight = ToastUtil.getTextHeight(paint);
        float pos = height - toDp(85);

        // If pagination throws or returns nothing, the raw quote is drawn as a single line.
        if (pageList == null || pageList.size() == 0) {
            // 异常报错就用默认的方案
            pageList = new ArrayList<ReadPage>();
            ReadPage page = new ReadPage();
            page.setText(quote);
            pageList.add(page);
        }

        for (int i = 0; i < pageList.size(); i++) {
            text = pageList.get(i) == null ? "" : pageList.get(i).getText();
            if (!FormatUtils.isBlank(text)) {
                float startPos = ToastUtil.measureText(paint, text);
                float mostLeftPos = (maxWidth - startPos) / 2 + toDp(36);

                canvas.drawText(text, mostLeftPos, pos, paint);

                if (i == 0) {
                    Paint linePaint = new Paint();
                    linePaint.setColor(textColor);
                    linePaint.setAlpha(140);
                    linePaint.setStrokeWidth(2.5f);

                    // The first line's bars are 13dp long and 5dp away from the text, and they are
                    // kept at least 15dp inside the canvas edges.
                    float startWidth = toDp(13);
                    float min = toDp(14);
                    float lineY = pos - toDp(5);

                    float left = mostLeftPos - toDp(5);
                    float topLineStart = left - startWidth;
                    float topLineStop = left;
                    // The left bar starts at 15dp when it would begin under 14dp and is dropped
                    // when that leaves no length. Example at density 3: text at 40 gives a bar
                    // from -14 to 25, moved to start at 45, which is past 25, so no bar is drawn.
                    if (topLineStart < min) {
                        topLineStart = toDp(15);
                    }
                    if (topLineStop > topLineStart) {
                        canvas.drawLine(topLineStart, lineY, topLineStop, lineY, linePaint);
                    }

                    float right = mostLeftPos + startPos + toDp(5);
                    float topLineStart2 = right;
                    float topLineStop2 = topLineStart2 + startWidth;
                    // The right bar is clipped the same way at width - 15dp and is skipped if the
                    // clipping leaves it empty.
                    if (topLineStop2 > this.width - min) {
                        topLineStop2 = this.width - toDp(15);
                    }
                    if (topLineStart2 < topLineStop2) {
                        canvas.drawLine(topLineStart2, lineY, topLineStop2, lineY, linePaint);
                    }
                }

                pos += (toDp(4) + textHeight);
            }
        } // end for

        String copyright = info.getCopyright();
        float copyrightWidth = ToastUtil.measureText(paint, copyright);
        float maxAreaWidth = width - toDp(36) * 2;
        float copyrightPos = (maxAreaWidth - copyrightWidth) / 2 + toDp(36);
        canvas.drawText(copyright, copyrightPos, pos, paint);
    }

    /**
     * Required before draw, since every layout step reads fields of this detail. The reference is
     * stored as passed.
     */
    public void setBookDetail(BookDetail info) {
        this.info = info;
    }

    /**
     * Sets the base colour for frames, text and bars; labels and rules then override only its
     * alpha through setAlpha.
     */
    public void setTextColor(int color, int is_qdstore_default) {
        this.textColor = color;
    }

    /**
     * Converts dp to device pixels through DensityUtil; it is public so callers can size things on
     * the same scale as the card.
     */
    public float toDp(float value) {
        return DensityUtil.dipToPx(value);
    }

    /**
     * Applied only to the fixed labels; book data such as the category and status is drawn as
     * given.
     */
    private String convertText(String text) {
        return chineseConvert ? converter.convert(text) : text;
    }

    /**
     * Conversion is on only when the Big5 setting equals "1" (ignoring case) and
     * isFirstSwitchDefault is true; the converter is created only then, and convertText never
     * reads it otherwise.
     */
    private void initConverter() {
        String big5Type = QDReaderUserSetting.getInstance().getBig5Type();
        boolean isNowBig5 = big5Type != null ? big5Type.equalsIgnoreCase("1") : false;
        if (isNowBig5 && !QDReaderUserSetting.getInstance().isFirstSwitchDefault()) {
            chineseConvert = false;
        } else {
            chineseConvert = isNowBig5;
            if (chineseConvert) {
                if (converter == null) {
                    converter = new TextConverter(AppContext.getContext());
                }
            }
        }
    }
}
