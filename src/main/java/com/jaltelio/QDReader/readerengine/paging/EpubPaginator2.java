/*
 * Lays out one chapter of an EPUB book into pages and wraps them as PageInfo objects for the
 * reader. paginate calls buildPages and logs any exception, in which case it returns null.
 * buildPages calls paginateChapter, which reads the chapter's packed start and end points. It
 * places a text cursor at the start and runs a PageProcessor chained to a LayoutProcessor once per
 * page, each new page starting where the previous one ended. The last applied text size is kept in
 * styleVersion so the base font size and cursor cache are reset only when that size changes.
 * paginateChapter is synchronized, so calls on one instance run one at a time.
 */
package com.jaltelio.QDReader.readerengine.paging;

import com.jaltelio.QDReader.component.entity.qdepub.EpubChapterItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.epubengine.core.EpubBook;
import com.jaltelio.QDReader.framework.epubengine.model.EpubPosition;
import com.jaltelio.QDReader.framework.epubengine.model.EpubPositionImpl;
import com.jaltelio.QDReader.readerengine.config.EpubChapterManager;
import com.jaltelio.QDReader.readerengine.config.ReaderLayoutConfig;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.EpubPage;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.epubsupport.layout.PageLayout;

import format.epub.view.CursorCache;
import format.epub.view.ElementList;
import format.epub.view.LayoutProcessor;
import format.epub.view.PageProcessor;
import format.epub.view.TextPosition;
import format.epub.view.style.StyleCollection;

import java.util.List;
import java.util.Vector;

/**
 * epub分页器
 */
public class EpubPaginator2 extends BasePaginator {

    /**
     * Selects which EpubChapterManager instance supplies chapters and the book source; setBookId
     * must be called before paginating, otherwise the default 0 is used.
     */
    private long bookId;
    /**
     * Text size last pushed into the shared base style; it starts at 0, so the first call with a
     * nonzero size always applies that size.
     */
    private int styleVersion;

    public EpubPaginator2(int pageWidth, int pageHeight) {
        super(pageWidth, pageHeight);
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    /**
     * The content argument is not read; the pages come only from the chapter looked up by
     * chapterId.
     */
    @Override
    public Vector<PageInfo> paginate(ChapterContent2 content, long chapterId, String chapterName) {
        Vector<PageInfo> pages = null;
        try {
            pages = buildPages(chapterId, chapterName);
        } catch (Exception e) {
            Logger.exception(e);
        }
        return pages;
    }

    /**
     * 对一个章节内容进行分页
     */
    private Vector<PageInfo> buildPages(long chapterId, String chapterName) {
        Vector<PageInfo> result = new Vector<PageInfo>();
        List<com.jaltelio.QDReader.framework.epubengine.layout.EpubPage> pages = paginateChapter(chapterId);
        if (pages.size() > 0) {
            for (int i = 0; i < pages.size(); i++) {
                com.jaltelio.QDReader.framework.epubengine.layout.EpubPage page = pages.get(i);
                // Each engine page is wrapped as-is; the paragraph index comes from its start
                // position and the char offset field holds the end position's paragraph index.
                PageInfo bp = new EpubPage(page);
                bp.setPageIndex(i);
                bp.setParagraphIndex(page.getStartPosition() == null ? 0 : page.getStartPosition().getParagraphIndex());
                bp.setCharOffset(page.getEndPosition() == null ? 0 : page.getEndPosition().getParagraphIndex());
                // Only the first page of chapter id 0 is typed as a cover; every other page is
                // content.
                if (chapterId == 0 && i == 0) {
                    bp.setPageType(QDRichPageType.PAGE_TYPE_COVER);
                } else {
                    bp.setPageType(QDRichPageType.PAGE_TYPE_CONTENT);
                }
                bp.setCategory(QDPageCategory.PAGE_CATEGORY_QD_EPUB);
                bp.setChapterName(chapterName);
                result.add(bp);

            }
        }

        return result;
    }

    /**
     * 页面排版
     *
     * @param chapterId 章节ID
     */
    public synchronized List<com.jaltelio.QDReader.framework.epubengine.layout.EpubPage> paginateChapter(long chapterId) {
        Vector<com.jaltelio.QDReader.framework.epubengine.layout.EpubPage> pages = new Vector<com.jaltelio.QDReader.framework.epubengine.layout.EpubPage>();

        PageProcessor processor = new PageProcessor();

        int screenWidth = ReaderLayoutConfig.getInstance().getScreenWidth();
        int screenHeight = ReaderLayoutConfig.getInstance().getScreenHeight();

        // Content width and height come from the getters below, and the full screen size from
        // ReaderLayoutConfig, so a layout change is picked up on the next call.
        PageLayout layout = new PageLayout(getContentWidth(), getContentHeight(), 0, screenWidth, screenHeight, getLeftMargin(), getRightMargin());
        processor.setNextProcessor(new LayoutProcessor(layout));

        // 字号变化时更新基础样式并清空缓存
        int styleChange = ReaderLayoutConfig.getInstance().getTextSize();
        // The style collection and cursor cache are shared statics, so they are reset only when
        // the configured text size differs from the one last applied.
        if (styleChange != styleVersion) {
            StyleCollection.getInstance().getBaseStyle().fontSize.setValue(styleChange);
            CursorCache.clear();
            styleVersion = styleChange;
        }

        EpubChapterItem chapter = EpubChapterManager.getInstance(bookId).getChapter((int) chapterId);
        if (chapter == null) {
            return pages;
        }

        long startPoint = chapter.getStartPoint();
        long endPoint = chapter.getEndPoint();

        // A chapter with no href yields an empty list rather than a failure, as does a missing
        // chapter or book source.
        if (FormatUtils.isBlank(chapter.getHref())) {
            return pages;
        }

        // Each point packs three fields into one long, 32, 24 and 8 bits wide from high to low,
        // passed to EpubPositionImpl in that order. For example, 0x0000000500000302 decodes to 5,
        // 3 and 2, so the middle field is capped at 16777215 and the last at 255.
        EpubPosition start = new EpubPositionImpl((int) ((startPoint >> 32) & 4294967295L), (int) ((startPoint >> 8) & 16777215L), (int) (startPoint & 255L));
        EpubPositionImpl end = new EpubPositionImpl((int) ((endPoint >> 32) & 4294967295L), (int) ((endPoint >> 8) & 16777215L), (int) (endPoint & 255L));
        EpubBook source = EpubChapterManager.getInstance(bookId).getEpubSource();
        if (source == null) {
            return pages;
        }

        com.jaltelio.QDReader.framework.epubengine.layout.EpubPage tmppage = new com.jaltelio.QDReader.framework.epubengine.layout.EpubPage();
        // The cursor is built over the paragraph of the start position and then moved to the
        // element and char inside it, so the first page begins mid-paragraph when the chapter
        // does.
        ElementList bl = ElementList.create(source.getModel(), start.getParagraphIndex());
        TextPosition ed = new TextPosition(bl);
        ed.moveTo(start.getElementIndex(), start.getCharIndex());
        tmppage.getStartPosition().set(ed);

        // The bound only stops a runaway loop; in practice the loop ends on the engine's last
        // page, on reaching the chapter end, or on a layout exception.
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            try {
                // A failed layout is printed and ends the chapter; pages laid out before it are
                // kept.
                processor.process(tmppage);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

            pages.add(tmppage);
            if (tmppage.isLastPage())
                break;

            // 页尾已到达章节结束位置
            if (tmppage.getEndPosition().compareTo(end) >= 0) {
                break;
            }

            com.jaltelio.QDReader.framework.epubengine.layout.EpubPage new_page = new com.jaltelio.QDReader.framework.epubengine.layout.EpubPage();
            // The next page starts exactly where this one ended, so the pages are contiguous with
            // no gap and no overlap.
            new_page.getStartPosition().set(tmppage.getEndPosition());
            tmppage = new_page;
        }

        return pages;
    }

    public int getRightMargin() {
        return (int) ReaderLayoutConfig.getInstance().getTopMargin();
    }

    public int getLeftMargin() {
        return (int) ReaderLayoutConfig.getInstance().getTopMargin();
    }

    /**
     * Header and footer take fixed 40 dp and 30 dp bands, converted to pixels for the current
     * screen density.
     */
    public int getHeaderHeight() {
        return DensityUtil.dip2px(40.0F);
    }

    public int getFooterHeight() {
        return DensityUtil.dip2px(30.0F);
    }

    /**
     * For example, on a 1920 px screen at density 2 this is 1920 - 80 - 60 = 1780 px.
     */
    public int getContentHeight() {
        return ReaderLayoutConfig.getInstance().getScreenHeight() - getHeaderHeight() - getFooterHeight();
    }

    /**
     * Screen width less the left and right margins, passed to PageLayout as the text width.
     */
    public int getContentWidth() {
        return ReaderLayoutConfig.getInstance().getScreenWidth() - this.getLeftMargin() - this.getRightMargin();
    }


}
