/*
 * Packs an EPUB chapter, given as a list of ChapterSegment items, into pages. setSource and
 * setPageItems must be called before paginate: the items drive the layout and the source supplies
 * image streams. buildPages counts work in units (one per character of a text segment, one per
 * image) and keeps opening pages until every unit is placed. Text segments are broken into
 * width-fitting lines with breakText and laid out through layoutTextLine. Image segments are sized
 * by computeImageRows and take a block of placeholder lines. A segment cut off by a full page
 * resumes on the next page where it stopped.
 */
package com.jaltelio.QDReader.readerengine.paging;

import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;

import com.jaltelio.QDReader.framework.core.bitmap.BitmapDecoder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.epub.ChapterSegment;
import com.jaltelio.QDReader.readerengine.entity.epub.EpubParser;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.PageLayout;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * EPUB paginator: walks the parsed segment list and packs it into pages.
 */
public class EpubPaginator extends BasePaginator {

    /**
     * Opened book; supplies image entry streams and the bookTitle used in image keys.
     */
    private EpubParser source;
    /**
     * Holds the chapter name passed to paginate; every page is labelled with it.
     */
    private String chapterId;
    /**
     * Set by setPageItems; buildPages walks this list by index.
     */
    private ArrayList<ChapterSegment> pageItems = new ArrayList<>();

    public EpubPaginator(int startPage, int totalPage) {
        super(startPage, totalPage);
    }

    @Override
    public Vector<PageInfo> paginate(ChapterContent2 pageData, long chapterId, String chapterName) {
        // Only chapterName is used; pageData and chapterId are ignored, and any exception during
        // layout returns null instead of a partial list.
        this.chapterId = chapterName;
        try {
            return buildPages();
        } catch (Exception e) {
            Logger.exception(e);
            return null;
        }
    }

    private Vector<PageInfo> buildPages() {
        // totalItems and count use the same units as getLineCount, so the outer loop ends once
        // every character and image has been counted as placed.
        int totalItems = getTotalLineCount();
        int maxLinesPerPage = this.settings.getLineCount();
        int lineWidth = this.settings.getContentWidth();
        float headerHeight = this.settings.getHeaderHeight();
        float bottomPadding = this.settings.getBottomBarHeight();
        float lineSpacing = this.settings.getLineAdvance();
        float paragraphGap = this.settings.getParagraphScale();
        Paint bodyPaint = this.settings.getBodyPaint();

        Vector<PageInfo> pages = new Vector<>();
        // Running byte offset of placed text in charset, plus 1 per image; each page records it at
        // its start and end.
        int offsetPtr = 0;
        // 1 when the previous line closed a segment, which makes the next line use the paragraph
        // gap.
        int followup = 0;
        int count = 0;
        // Index into pageItems of the segment being placed.
        int index = 0;
        // Characters of the current text segment not yet placed on a page
        int remainingLen = 0;
        int pageCount = 0;
        // Text carried from one page into the next page's setText.
        String overflow = "";

        while (count < totalItems) {
            PageInfo page = new PageInfo();
            page.setChapterName(this.chapterId);
            page.setPageIndex(pageCount);
            page.setParagraphIndex(offsetPtr);
            page.setPageType(QDRichPageType.PAGE_TYPE_CONTENT);
            page.setCategory(QDPageCategory.PAGE_CATEGORY_EPUB);
            // The previous page's overflow becomes this page's text, then is cleared so it is used
            // once.
            page.setText(overflow);
            overflow = "";
            boolean pageFull = false;
            int linesOnPage = 0;
            // Baseline y of the next line, starting below the header.
            float textY = headerHeight;

            // A page ends at the line limit, when a line would pass the bottom bar, or when an
            // image does not fit.
            while (count < totalItems && page.getLines().size() < maxLinesPerPage && !pageFull) {
                ChapterSegment item = getPageItem(index);
                int lineCount = getLineCount(item);
                String content = item.content;

                // Resuming a cut segment skips the chars already placed and counts only the rest:
                // a 50-char segment with 20 left starts at substring(30) and adds 20 to count.
                if (remainingLen > 0) {
                    content = item.content.substring(lineCount - remainingLen);
                    count += content.length();
                } else {
                    count += lineCount;
                }

                if (item == null) {
                    continue;
                }
                if (item.index != 1) {
                    int length = content.length();
                    remainingLen = length;
                    int consumed = 0;
                    String remaining = content;
                    while (remainingLen > 0) {
                        // breakText gives how many leading chars of remaining fit in lineWidth.
                        // Example: 50 chars with fits of 20, 20 and 10 give lines [0,20), [20,40)
                        // and [40,50). remainingLen goes 30, 10, 0, and only the last line sets
                        // lastLine to 1.
                        int cutLen = bodyPaint.breakText(remaining, true, lineWidth, null);
                        if (remainingLen <= 0) {
                            break;
                        }
                        int breakAt = remainingLen > cutLen ? consumed + cutLen : length;
                        String sub = content.substring(consumed, breakAt);
                        int lastLine;
                        if (!TextUtils.isEmpty(sub)) {
                            lastLine = breakAt == length ? 1 : 0;
                            // The first line on a page moves down by the body text height; later
                            // lines move by the line advance, times the paragraph scale after a
                            // segment's last line.
                            if (linesOnPage == 0) {
                                textY += ToastUtil.getTextHeight(this.settings.getBodyPaint());
                            } else {
                                textY += followup != 0 ? lineSpacing * paragraphGap : lineSpacing;
                            }
                            // A line whose baseline would fall below screen height minus the
                            // bottom bar is not added, and the page closes with the segment partly
                            // unplaced.
                            if (textY > this.settings.getScreenHeight() - (int) bottomPadding) {
                                pageFull = true;
                                break;
                            }
                            ReadPage readPage = new ReadPage();
                            readPage.setText(sub);
                            readPage.setOffsetY(textY);
                            readPage.setPageType(1);
                            layoutTextLine(readPage);
                            page.addLine(readPage);
                            linesOnPage++;
                            try {
                                // Byte length depends on charset; with UTF-8 a CJK character adds
                                // 3.
                                offsetPtr += sub.getBytes(this.charset).length;
                            } catch (UnsupportedEncodingException e2) {
                                Logger.exception(e2);
                            }
                        } else {
                            // An empty piece keeps the previous paragraph flag.
                            lastLine = followup;
                        }
                        // remainingLen becomes the count of chars after breakAt, matching the new
                        // remaining.
                        remainingLen = remaining.length() - cutLen;
                        remaining = content.substring(breakAt);
                        followup = lastLine;
                        if (page.getLines().size() >= maxLinesPerPage) {
                            break;
                        }
                        consumed = breakAt;
                    }
                    // The rest up to its first punctuation mark becomes the next page's text
                    int i = 0;
                    while (i < remaining.length()) {
                        char ch = remaining.charAt(i);
                        // The marks checked are the fullwidth comma, ideographic full stop,
                        // fullwidth colon, fullwidth question mark and fullwidth exclamation mark;
                        // with none present, overflow stays empty.
                        if (ch == '\uff0c' || ch == '\u3002' || ch == '\uff1a' || ch == '\uff1f' || ch == '\uff01') {
                            try {
                                overflow = remaining.substring(0, i + 1);
                            } catch (Exception e2) {
                                Logger.exception(e2);
                            }
                            break;
                        }
                        i++;
                    }
                    // Unplaced chars are taken back off count so the next page counts them again;
                    // the page is full, so the inner loop ends with index still on this segment.
                    if (remainingLen > 0) {
                        count -= remaining.length();
                        continue;
                    }
                    // The whole segment is placed, so move to the next one and clear the resume
                    // length.
                    index++;
                    remainingLen = 0;
                    continue;
                } else {
                    // An image counts as one unit but takes computeImageRows lines.
                    int imageLines = computeImageRows(item);
                    // An image that would overflow a page already holding lines is uncounted and
                    // left for the next page; on an empty page it is placed even if taller than
                    // the limit.
                    if (linesOnPage > 0 && linesOnPage + imageLines > maxLinesPerPage) {
                        count -= lineCount;
                        break;
                    }
                    for (int i = 0; i < imageLines; i++) {
                        ReadPage imgPage = new ReadPage();
                        imgPage.setPageType(2);
                        // Only the first row carries the PageLayout with the image key, row count,
                        // sample size and fitted size; the other rows are empty placeholders
                        // spaced by the line advance.
                        if (i == 0) {
                            textY += lineSpacing;
                            linesOnPage++;
                            PageLayout layout = new PageLayout();
                            layout.setChapterName(this.source.bookTitle + item.hrefTarget);
                            String filename = item.hrefTarget.substring(item.hrefTarget.lastIndexOf("/") + 1);
                            layout.setContent(this.source.bookTitle + "_" + filename);
                            layout.setLineNumber(imageLines);
                            layout.setPageWidth(item.level);
                            layout.setStartOffset(item.startLength);
                            layout.setEndOffset(item.endLength);
                            imgPage.setLayout(layout);
                        }
                        imgPage.setOffsetY(textY);
                        page.addLine(imgPage);
                        linesOnPage++;
                        textY += lineSpacing;
                    }
                    // The image is decoded at the sample size from computeImageRows and handed to
                    // BitmapDecoder under the same bookTitle + hrefTarget key given to the
                    // layout's chapter name.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = item.level;
                    if (!TextUtils.isEmpty(item.hrefTarget)) {
                        try {
                            InputStream is = this.source.openEntry(item.hrefTarget);
                            if (is != null) {
                                String key = this.source.bookTitle + item.hrefTarget;
                                BitmapDecoder.loadStreamBitmap(null, key, is, opts);
                                is.close();
                            }
                        } catch (IOException e3) {
                            Logger.exception(e3);
                        }
                    }
                    index++;
                    // An image adds 1 to the byte offset.
                    offsetPtr += lineCount;
                }
            }
            // Byte offset after the page's last placed text.
            page.setCharOffset(offsetPtr);
            pages.add(page);
            pageCount++;
        }
        return pages;
    }

    /**
     * Returns null outside the list, including for negative indices.
     */
    public ChapterSegment getPageItem(int pageIndex) {
        return this.pageItems.size() > pageIndex && pageIndex >= 0 ? this.pageItems.get(pageIndex) : null;
    }

    /**
     * Units of a segment: its character count for text, 1 for an image (index 1), 0 for null.
     */
    public int getLineCount(ChapterSegment item) {
        if (item == null) {
            return 0;
        }
        return item.index != 1 ? item.content.length() : 1;
    }

    public int getTotalLineCount() {
        int total = 0;
        for (int i = 0; i < this.pageItems.size(); i++) {
            total += getLineCount(this.pageItems.get(i));
        }
        return total;
    }

    /**
     * Reads only the image bounds and fits them to the content box. The results are stored on
     * item: isLast true, startLength and endLength the fitted width and height, level the sample
     * size and flags the row count. Returns 0 on a missing entry or any failure.
     */
    private int computeImageRows(ChapterSegment item) {
        if (item == null) {
            return 0;
        }
        int pageWidth = this.settings.getContentWidth();
        int pageHeight = this.settings.getContentHeight();
        float lineHeight = this.settings.getLineAdvance();
        try {
            InputStream is = this.source.openEntry(item.hrefTarget);
            if (is == null) {
                return 0;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            is.close();
            int w = opts.outWidth;
            int h = opts.outHeight;
            int[] dimensions = new int[]{w, h};
            boolean scaled = false;
            // Images already at content width keep their size; a wider aspect than the box fits to
            // width, otherwise to height. Example: 2000x1000 in a 1000x1500 box, 2.0 > 0.67, so
            // 1000x500.
            if (w != pageWidth) {
                if ((float) w / h > (float) pageWidth / pageHeight) {
                    scaled = false;
                    dimensions = new int[]{pageWidth, h * pageWidth / w};
                } else {
                    scaled = true;
                    dimensions = new int[]{pageHeight * w / h, pageHeight};
                }
            }
            item.isLast = true;
            item.startLength = dimensions[0];
            item.endLength = dimensions[1];
            int level = 1;
            // The sample size doubles until the halved width drops below the page width: 2000
            // gives level 2 at width 1000, then level 4 at 500.
            while (w >= pageWidth) {
                level *= 2;
                w /= 2;
            }
            item.level = level;
            // Rows are the fitted height divided by the int line advance, plus one, and one fewer
            // for a height-fitted image: 500 / 60 + 1 = 9.
            int rowCount = dimensions[1] / (int) lineHeight + 1;
            if (scaled) {
                rowCount--;
            }
            item.flags = rowCount;
            return rowCount;
        } catch (Exception e) {
            Logger.exception(e);
            return 0;
        }
    }

    public void setSource(EpubParser source) {
        this.source = source;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setPageItems(ArrayList<ChapterSegment> items) {
        this.pageItems = items;
    }
}
