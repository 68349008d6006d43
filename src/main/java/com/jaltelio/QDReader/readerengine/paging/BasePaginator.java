/*
 * Turns one text line (a ReadPage) into drawable glyph geometry, and gives subclasses
 * page-building hooks that return null here. layoutTextLine strips inline bracket tags, picks a
 * paint by line kind and works out a per-gap letter spacing, then hands off to layoutGlyphs.
 * layoutGlyphs records an x/y position and a hit rectangle for each glyph and stores them as a
 * PageMetrics on the same line. Both read the shared ReaderLayoutConfig held in settings, so its
 * paints and sizes must be set before any line is laid out.
 */
package com.jaltelio.QDReader.readerengine.paging;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageMetrics;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;

import java.util.Vector;

abstract public class BasePaginator {
    /**
     * Encoding that subclasses use to turn laid-out text into byte offsets; setCharset replaces
     * it.
     */
    protected String charset = "UTF-8";
    protected ReaderLayoutConfig settings;

    /**
     * Only the shared layout config is taken; startPage and totalPage are not stored.
     */
    public BasePaginator(int startPage, int totalPage) {
        this.settings = ReaderLayoutConfig.getInstance();
    }

    /**
     * The four page-building hooks return null unless a subclass overrides them, as EpubPaginator
     * does for paginate.
     */
    public PageInfo createPage(boolean empty) {
        return null;
    }

    public ChapterContent2 createPageData(ChapterContentItem item, String extra) {
        return null;
    }

    public Vector<PageInfo> paginate(ChapterContent2 pageData, long chapterId, String chapterName) {
        return null;
    }

    public Vector<PageInfo> paginateChapter(long bookId, String content) {
        return null;
    }

    protected void layoutTextLine(ReadPage line) {
        // Each pattern removes a whole bracket tag non-greedily, so two tags on one line are
        // removed separately, and [\s\S] lets a tag value span line breaks.
        String text = line.getText()
                .replaceAll("\\[authorImg=([\\s\\S]+?)\\]", "")
                .replaceAll("\\[auhtorCommentImgTag=([\\s\\S]+?)\\]", "")
                .replaceAll("\\[chapterCommentAuthorImg=([\\s\\S]+?)\\]", "")
                .replaceAll("\\[chapterCommentCountTag=([\\s\\S]+?)\\]", "")
                .replaceAll("\\[chapterActivityTag=([\\s\\S]+?)\\]", "");
        // Spacing is measured on the unconverted text; the converted text is what gets laid out
        String displayText = this.settings.isPageFlipEnabled() ? this.settings.getImageHelper().convert(text) : text;
        // Lines whose isLoaded() is true are laid out as titles with the bold title paint; page
        // types 3 to 7 use the page-number paint and every other type uses the body paint.
        boolean isTitle = line.isLoaded();
        boolean isSpecial = line.getPageType() == 3;
        boolean isPageNum = line.getPageType() == 4;
        boolean isInfo = line.getPageType() == 7;
        boolean isPageContent = line.getPageType() == 5;
        boolean isExt1 = line.getPageType() == 6;
        TextPaint paint = isTitle ? this.settings.getBoldTitlePaint()
                : (isSpecial || isInfo || isPageNum || isPageContent || isExt1) ? this.settings.getPageNumberPaint()
                : this.settings.getBodyPaint();

        int width = this.settings.getContentWidth();
        float advance;
        float textWidth = ToastUtil.getTextWidth(paint, text);
        // Spacing is 0 when the text leaves enough slack: the title scale times the text size for
        // titles, the info margin for types 3, 4, 5 and 6, and the text size otherwise. Without
        // that slack, the gap (width - textWidth) is spread over the length - 1 gaps between
        // glyphs. That stretches a nearly full line to the edge or, when the gap is negative,
        // squeezes an overlong one. Example: body line, width 1000, textWidth 960, textSize 48;
        // 1000 is not above 1008, so 21 chars give 40 / 20 = 2.0 px per gap.
        if (isTitle) {
            if (width > textWidth + this.settings.getTitleScale() * this.settings.getTextSize()) {
                if ((width - textWidth) / 2.0F < 0.0F) {
                    advance = (width - textWidth) / (text.length() - 1);
                } else {
                    advance = 0.0F;
                }
            } else {
                advance = (width - textWidth) / (text.length() - 1);
            }
        } else if (width > textWidth + ((isSpecial || isPageNum || isPageContent || isExt1)
                ? this.settings.getInfoMargin()
                : this.settings.getTextSize())) {
            advance = 0.0F;
        } else {
            advance = (width - textWidth) / (text.length() - 1);
        }

        // indent is passed as 0, so the title-indent step in layoutGlyphs is never taken from this
        // call.
        layoutGlyphs(displayText, line.getOffsetY(), paint, advance, isTitle, 0.0F, line);
    }

    /**
     * Fills the line's PageMetrics: charPositions holds an x,y pair per glyph and rects holds one
     * hit box per glyph. The two rect edges and their midpoint go into the metrics' count and
     * index fields.
     */
    protected void layoutGlyphs(String glyphs, float baseline, Paint paint, float letterSpacing,
                                boolean isTitle, float indent, ReadPage line) {
        PageMetrics info = new PageMetrics();
        int pageType = line.getPageType();
        float[] charWidths = new float[glyphs.length()];
        // n is the count getTextWidths reports; the position and rect arrays are sized from it,
        // while charWidths keeps one slot per char of glyphs.
        int n = paint.getTextWidths(glyphs, charWidths);
        try {
            for (int i = 0; i < charWidths.length; ++i) {
                // Glyphs reported with zero width, and every 'f', are measured again on their own
                // so each keeps a usable advance; a failure here is logged and the earlier widths
                // stand.
                if (charWidths[i] == 0.0F || glyphs.charAt(i) == 'f') {
                    charWidths[i] = paint.measureText(String.valueOf(glyphs.charAt(i)));
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        float[] charPositions = new float[n * 2];
        float x;
        // Start x depends on page type: 3, 4 and 7 use the header-bottom value, 6 the footer-top
        // value, and others the top margin. Type 5 is centred as half the spare content width plus
        // the top margin, e.g. width 1000 and text 400 give 300 + top margin.
        if (pageType == 3) {
            x = this.settings.getHeaderBottomY();
        } else if (pageType == 7) {
            x = this.settings.getHeaderBottomY();
        } else if (pageType == 6) {
            x = this.settings.getFooterTop();
        } else if (pageType == 4) {
            x = this.settings.getHeaderBottomY();
        } else if (pageType == 5) {
            x = (this.settings.getContentWidth() - ToastUtil.getTextWidth(paint, glyphs)) / 2.0F
                    + this.settings.getTopMargin();
        } else {
            x = this.settings.getTopMargin();
        }
        if (isTitle && indent > 0.0F) {
            x += indent;
        }
        line.setOffsetX(x);

        Rect[] rects = new Rect[n];
        float lineAdvance = baseline;
        int top;
        int bottom;
        // top is the larger y (just below the baseline) and bottom is top minus a height. The
        // Rect(prevLeft, bottom, right, top) calls below therefore get bottom as their upper edge.
        // Labelled blocks sit 5 dp above the baseline and take the title offset as their height.
        if (line.isBlockedWithLabel()) {
            top = (int) (baseline - this.dpToPx(5.0F));
            bottom = top - (int) this.settings.getTitleOffset(true);
        } else if (pageType == 6) {
            top = (int) (this.dpToPx(2.0F) + baseline);
            bottom = top - (int) this.settings.getBottomPadding();
        } else if (pageType == 7) {
            top = (int) (this.dpToPx(30.0F) + baseline + this.settings.getTitleTopMargin());
            bottom = top - (int) this.settings.getTitleTopMargin();
        } else {
            top = (int) (this.dpToPx(2.0F) + baseline);
            if (isTitle) {
                bottom = (int) (top - ToastUtil.getTextHeight(paint));
            } else {
                float offset = line.isBlockedWithoutLabel() ? this.settings.getTitleOffset(false)
                        : this.settings.getLineAdvance();
                bottom = top - (int) offset;
            }
        }

        int primaryIdx = 0;
        for (int i = 0; i < n; ++i) {
            int prevLeft = (int) x;
            charPositions[i * 2] = x;
            if (line.isBlockedWithLabel()) {
                // Labelled block glyphs are drawn 5 dp above the baseline, matching their raised
                // rect.
                charPositions[i * 2 + 1] = lineAdvance - this.dpToPx(5.0F);
            } else {
                charPositions[i * 2 + 1] = lineAdvance - 0.0F;
            }
            // Each glyph advances by its own width plus the shared spacing; the int casts of x
            // before and after give the rect's left and right edges.
            x += charWidths[i] + letterSpacing;
            int right = (int) x;
            Rect rect;
            // Ideographic spaces get an empty rect, which leaves the header rect's left at 0, so
            // the next glyph replaces it. primaryIdx therefore ends at the first non-space glyph
            // whose left edge is not 0.
            if (glyphs.charAt(i) == '\u3000') {
                rect = new Rect(0, 0, 0, 0);
                if (info.getHeaderLeft() == 0) {
                    info.setHeaderRect(rect);
                }
            } else {
                rect = new Rect(prevLeft, bottom, right, top);
                if (info.getHeaderLeft() == 0) {
                    info.setHeaderRect(rect);
                    primaryIdx = i;
                }
            }
            rects[i] = rect;
        }

        info.setCharWidths(charPositions);
        info.setLineRects(rects);
        info.setLineCount(bottom);
        info.setCharCount(top);
        // + binds before >>, so this is the rounded-down midpoint of the two edges: bottom 100 and
        // top 150 give 125.
        info.setPageIndex(bottom + top >> 1);
        // A line with no glyphs has no rects, so its footer rect is null.
        Rect footer = rects.length == 0 ? null : rects[rects.length - 1];
        info.setFooterRect(footer);
        info.setSectionIndex(primaryIdx);
        line.setMetrics(info);
    }

    /**
     * Converts through DensityUtil; gives the fixed 2, 5 and 30 dp offsets used above.
     */
    protected float dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
