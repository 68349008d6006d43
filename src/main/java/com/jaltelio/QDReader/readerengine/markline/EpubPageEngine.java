/*
 * Pages an EPUB book chapter by chapter for the reader. position3 holds the chapter index, and
 * itemIndex picks a page from that chapter's page list, which is read from PageCache on every call
 * rather than kept here. Navigation methods set position3 and call seekTo to have the
 * BookContentLoader load that chapter; they then choose a page index, refresh currentPage and
 * recompute the first, last, chapter-start and chapter-end flags through updateFlags. The inner
 * EpubPageListener receives the loader's callbacks: on load start it restores or clamps the page
 * index, and on text or error it replaces currentPage with a placeholder page. Chapter lists and
 * counts come from the EpubChapterManager instance for bookId.
 */
package com.jaltelio.QDReader.readerengine.markline;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.qdepub.EpubChapterItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.epubengine.layout.EpubPage;
import com.jaltelio.QDReader.framework.epubengine.model.ContentElement;
import com.jaltelio.QDReader.framework.epubengine.model.TextElement;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.callback.LoadCallback;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.loader.BookContentLoader;
import com.jaltelio.QDReader.readerengine.config.EpubChapterManager;
import com.jaltelio.QDReader.readerengine.paging.EpubChapterPreloader;

import format.epub.view.ElementList;
import format.epub.view.PageRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EpubPageEngine extends ReaderModel {
    /**
     * Set only in open() from book.QDBookId; before that it keeps the default 0, and every
     * EpubChapterManager and PageCache lookup uses it.
     */
    private long bookId;
    /**
     * Page shown now; taken from the cached page list by updateCurrentItem and locateItem, or
     * replaced by placeholder pages in the load callbacks.
     */
    private PageInfo currentPage;
    /**
     * Index of the current page inside the page list of chapter position3.
     */
    private int itemIndex;
    /**
     * Target position inside the chapter; when above 0, onLoadStart finds the page by range
     * through locateItem instead of keeping itemIndex.
     */
    private int offset;

    /**
     * Current chapter index, also returned as the bookmark and chapter index and used as the
     * PageCache key for the page list.
     */
    private int position3;
    /**
     * Makes the first onLoadStart restore the saved book position; later calls only clamp or move
     * itemIndex.
     */
    private boolean firstLoad = true;

    public EpubPageEngine(Context context, BookItem book, int width,
                          int height) {
        super(context, book, width, height);
        loader = new BookContentLoader(book);
        EpubPageListener epubListener = new EpubPageListener();
        loader.setReaderListener(epubListener);
    }

    @Override
    public void open() {
        if (book != null) {
            bookId = book.QDBookId;
            loader.createPager(position, position2);
            // restorePosition runs before seekTo because it sets position3 from book.Position,
            // which seekTo then loads; its page matching only takes effect if that chapter's pages
            // are already cached.
            restorePosition(book.Position, book.Position2, book.Position3);
            // Loads the restored chapter's pages.
            seekTo(position3);
        }
    }

    @Override
    public void reloadChapter() {
        seekTo(position3);
    }

    @Override
    public void onPause() {
        // Clearing offset keeps the next onLoadStart from relocating to a stale target once the
        // cache and pending loads below are dropped.
        offset = 0;

        EpubChapterPreloader.getInstance().reset();
        PageCache.getInstance().resetCache();
        loader.cancelPendingLoads();

        EpubChapterManager.getInstance(bookId).release();
    }

    public boolean seekTo(long chapterIndex) {
        // onPageChanged fires only when the loader accepts the chapter, and the result is passed
        // back so callers skip page updates on failure.
        boolean isOk = loader.loadChapter(chapterIndex, false);
        if (isOk)
            onPageChanged();
        return isOk;
    }

    @Override
    public void loadChapter(long group, boolean chapterChanged) {
        // group and chapterChanged are not read; cached pages are dropped and the current chapter
        // is loaded again.
        PageCache.getInstance().resetCache();
        seekTo(position3);
    }

    @Override
    public void applyHighlight(Object page, int number, int notifyIndex) {
    }

    @Override
    public void setInterceptor(Class type) {
    }

    /**
     * Tells the callback a page is starting and clears needsRefresh; seekTo and onLoadError both
     * end here.
     */
    @Override
    public void onPageChanged() {
        if (callback != null)
            callback.onPageStart();

        needsRefresh = false;
    }

    @Override
    public boolean prevPage() throws Exception {
        // Crosses to the previous chapter's last page only when canMove(false) holds (page 0 or an
        // empty page list) and the previous index is not negative; otherwise it steps back one
        // page here. At chapter 0, page 0 nothing moves and updateFlags marks the first page.
        int newIndex = position3 - 1;
        if (canMove(false) && newIndex >= 0)
            return gotoChapterEnd(newIndex, 0);
        else {
            if (getPageCount() > 0) {
                if (itemIndex > 0) {
                    itemIndex--;
                    updateCurrentItem();
                }
            }

            updateFlags();
        }

        return true;
    }

    @Override
    public boolean nextPage() throws Exception {
        // Example: 5 chapters, chapter 2 with 10 pages; at itemIndex 9 canMove(true) holds and
        // gotoChapter(3) opens page 0 of chapter 3, while at itemIndex 4 the index just becomes 5.
        int newIndex = position3 + 1;
        if (canMove(true) && newIndex >= 0 && newIndex < getChapterCount()) {
            return gotoChapter(newIndex, 0);
        }

        int count = getPageCount();
        if (count > 0 && itemIndex < count - 1) {
            itemIndex++;
            updateCurrentItem();
        }

        updateFlags();

        return true;
    }

    public boolean gotoChapter(final int index, final long offset) {
        if (index >= 0) {
            // reverseMode false tells onLoadStart to keep or clamp itemIndex rather than jump to
            // the last page, and loadPending true makes onLoadText report onPageEnd. A negative
            // index changes nothing and returns false.
            reverseMode = false;
            loadPending = true;
            position3 = index;
            boolean ret = seekTo(index);
            if (ret) {
                // Page 0 is set only if seekTo succeeded and the chapter's pages are already
                // cached; otherwise placement is left to onLoadStart.
                if (getPageCount() > 0) {
                    itemIndex = 0;
                    updateCurrentItem();
                }
                updateFlags();
            }
            return ret;
        }

        return false;
    }

    public boolean gotoChapterEnd(final int index, final long offset) {
        if (index >= 0) {
            // reverseMode true makes onLoadStart put itemIndex on the last page of the loaded
            // list. Unlike gotoChapter, a negative index sets firstPage and returns true.
            reverseMode = true;
            loadPending = true;
            position3 = index;
            boolean ret = seekTo(index);
            if (ret) {
                // 恢复到最后一页浏览
                if (getPageCount() > 0) {
                    itemIndex = getPageCount() - 1;
                    updateCurrentItem();
                }
                updateFlags();
            }
            return ret;
        } else {
            firstPage = true;
        }

        return true;
    }

    private boolean canMove(boolean move) {
        // count is the chapter index here, and nTotalCount is 1 when no page list is cached
        // because getPageCount reports 1 in that case.
        int count = getChapterIndex();
        int nTotalCount = getPageCount();

        if (move) {
            int nLastChapterSum = 0;
            ArrayList<EpubChapterItem> chapterList = EpubChapterManager
                    .getInstance(bookId).getChapters();
            if (chapterList != null) {
                nLastChapterSum = chapterList.size();
            }
            // Forward move needs a chapter before the last one in the manager's list and either
            // the last page or an empty page list; example: 4 chapters, chapter 1, 6 pages,
            // itemIndex 5 gives 1 < 3 and !(5 > 5), so true.
            return count < nLastChapterSum - 1 && !(nTotalCount - 1 > itemIndex && nTotalCount != 0);
        } else {
            // Backward move needs page 0 or an empty page list; prevPage checks separately that
            // the previous index is not negative.
            return count >= 0 && (itemIndex == 0 || nTotalCount == 0);
        }
    }

    @Override
    public boolean hasNextPage() {
        // True only when the next chapter exists and its content is already in PageCache with at
        // least one page; an uncached next chapter gives false.
        boolean canNext = false;
        int positionNext = getChapterIndex() + 1;
        if (positionNext < EpubChapterManager.getInstance(bookId).getChapterCount()) { //有下一章
            ChapterContent chapter = PageCache.getInstance().getChapterContent(positionNext, bookId);
            if (null != chapter && chapter.getLines().size() > 0)
                canNext = true;
        }
        return canNext;
    }

    @Override
    public boolean hasPrevPage() {
        // Same cache test for chapter position3 - 1, without a chapter-count check.
        boolean canPrev = false;
        int positionPrev = getChapterIndex() - 1;
        ChapterContent chapter = PageCache.getInstance().getChapterContent(positionPrev, bookId);
        if (null != chapter && chapter.getLines().size() > 0)
            canPrev = true;
        return canPrev;
    }

    @Override
    public PageInfo getCurrentPage() {
        return currentPage;
    }

    @Override
    public int getPageIndex() {
        return itemIndex;
    }

    public void updateCurrentItem() {
        Vector<PageInfo> tmpPageList = getPages();
        // An out-of-range index or no cached list leaves currentPage as it was, which can be a
        // placeholder from the load callbacks.
        if (tmpPageList != null && itemIndex >= 0
                && itemIndex < tmpPageList.size()) {
            currentPage = tmpPageList.get(itemIndex);
        }
    }

    @Override
    public void setPageIndex(int index) {

        if (index >= 0 && index < getPageCount()) {
            itemIndex = index;
            updateCurrentItem();
            updateFlags();
        }
    }

    public void updateFlags() {
        Vector<PageInfo> vector = getPages();
        // With no cached list every flag keeps its old value.
        if (vector == null)
            return;

        int currentPosition = getChapterIndex();
        int nCount = vector.size();
        // chapterEnd is true only on the last page of the last chapter, lastPage on the last page
        // of any chapter; with an empty list both compare itemIndex with 0. Example: 3 chapters,
        // chapter 2, 5 pages, itemIndex 4 sets both.
        if (nCount > 0) {
            chapterEnd = currentPosition >= getChapterCount() - 1
                    && itemIndex == nCount - 1;
            lastPage = itemIndex == nCount - 1;
        } else {
            chapterEnd = currentPosition >= getChapterCount() - 1
                    && itemIndex == nCount;
            lastPage = itemIndex == nCount;
        }

        firstPage = getChapterIndex() == 0 && itemIndex == 0;
        chapterStart = itemIndex == 0;
    }

    @Override
    public void refresh() {
        updateCurrentItem();
        updateFlags();
    }

    @Override
    public void restorePosition(long paragraph, int page, int count) {
        // paragraph is the chapter index, clamped to at least 0; page is a position matched
        // against each page's range [getParagraphIndex, getCharOffset), and count is not read.
        position3 = (int) (paragraph < 0 ? 0 : paragraph);

        Vector<PageInfo> tmpPageList = getPages();
        if (tmpPageList != null) {
            int nPageCount = tmpPageList.size();
            if (nPageCount > 0) {
                for (int i = 0; i < nPageCount; i++) {
                    PageInfo tmp = tmpPageList.get(i);
                    // Example: ranges [0,120) and [120,260) with page 150 select itemIndex 1 and
                    // store 150 in offset, which lets onLoadStart relocate through locateItem.
                    if (tmp.getParagraphIndex() <= page
                            && tmp.getCharOffset() > page) {
                        itemIndex = i;
                        this.offset = page;
                        updateCurrentItem();
                        break;
                    }
                }

                // Falls back to the last page only if nothing matched and there was no current
                // page before; an earlier currentPage is kept otherwise.
                if (currentPage == null) {
                    itemIndex = nPageCount - 1;
                    updateCurrentItem();
                }
            } else if (nPageCount == 0) {
                itemIndex = 0;
                updateCurrentItem();
            }

            updateFlags();
        }
    }

    @Override
    public int[] getHighlightRange() {
        // Null without a current page, {0, 0} when the chapter index is past the chapter count,
        // else the chapter index and the current page's starting paragraph index.
        if (currentPage == null)
            return null;

        if (getChapterCount() <= getChapterIndex()) {
            return new int[]{0, 0};
        } else {
            return new int[]{position3, currentPage.getParagraphIndex()};
        }
    }

    @Override
    public float getProgress() {
        int nCount = getChapterCount();
        if (nCount == 0)
            return 0;

        // Each chapter is an equal share of the bar and the page index splits that share; example:
        // 10 chapters, chapter 3, page 5 of 20 gives 0.3 + 0.1 × 0.25 = 0.325.
        float base = (float) getChapterIndex() / (float) nCount;
        float part = 0;
        if (getPageCount() > 0)
            part = (float) 1 / nCount
                    * ((float) itemIndex / getPageCount());
        return base + part;
    }

    @Override
    public void jumpToChapter(long position) {
        // Both load flags are reset, so a loading placeholder reports onPageError through
        // onLoadText and onLoadStart keeps page 0 instead of moving to the last page.
        loadPending = false;
        reverseMode = false;
        position3 = (int) position;
        itemIndex = 0;
        if (seekTo(position)) {
            updateCurrentItem();
            updateFlags();
        }
    }

    @Override
    public void jumpToOffset(long position, int offset, int length) {
        loadPending = false;
        reverseMode = false;
        this.position3 = (int) position;
        // offset is kept so onLoadStart can place the page later; the loop below places it now if
        // the pages are cached, and with no matching range itemIndex keeps its earlier value.
        this.offset = offset;
        if (seekTo(position)) {
            Vector<PageInfo> list = getPages();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    PageInfo paragraph = list.get(i);
                    if (paragraph != null && paragraph.getParagraphIndex() <= offset && offset < paragraph.getCharOffset()) {
                        itemIndex = i;
                        break;
                    }
                }
            }
            updateCurrentItem();
            updateFlags();
        }
    }

    /**
     * 根据快排拖动过来百分比截取的值是个百分数值，比如截出来一个0.6262
     */
    @Override
    public void seekToProgress(float progress) {
        loadPending = false;
        reverseMode = false;

        ArrayList<EpubChapterItem> chapterList = EpubChapterManager.getInstance(bookId).getChapters();
        if (chapterList == null || chapterList.size() == 0)
            return;

        int count = chapterList.size() - 1;

        // The int cast truncates; example: 11 chapters and progress 0.55 give (int)(10 × 0.55) =
        // 5, and only progress 1 or more reaches the last chapter.
        int chapterIndex = (int) (count * progress);
        position3 = chapterIndex;
        int pageIndex = 0;
        itemIndex = pageIndex;
        if (seekTo(chapterIndex)) {
            updateCurrentItem();
            updateFlags();
        }
    }

    @Override
    public long getBookmark() {
        return position3;
    }

    @Override
    public int getChapterIndex() {
        return position3;
    }

    @Override
    public String getChapterName() {
        ArrayList<EpubChapterItem> chapterList = EpubChapterManager.getInstance(bookId).getChapters();
        if (chapterList != null && position3 >= 0 && position3 < chapterList.size()) {
            if (chapterList.get(position3) == null) {
                return null;
            }

            return chapterList.get(position3).ChapterName;
        } else {
            return null;
        }
    }

    @Override
    public String getChapterNameAt(float percent) {
        ArrayList<EpubChapterItem> chapterList = EpubChapterManager.getInstance(bookId).getChapters();
        if (chapterList == null || chapterList.size() == 0) {
            return "";
        }

        // Same index mapping as seekToProgress, so the name shown matches the chapter a drag to
        // that percent opens.
        int index = (int) ((chapterList.size() - 1) * percent);
        return chapterList.get(index).ChapterName;
    }

    @Override
    public ChapterItem getChapterItem() {
        ArrayList<EpubChapterItem> chapterList = EpubChapterManager.getInstance(bookId).getChapters();
        if (chapterList != null && position3 >= 0 && position3 < chapterList.size()) {
            return chapterList.get(position3);
        } else {
            return null;
        }
    }

    @Override
    public String getBookName() {
        return book.BookName;
    }

    @Override
    public long getBookId() {
        return bookId;
    }

    @Override
    public ChapterContent2 getPageInfo() {
        // Null when the current chapter is not in PageCache.
        ChapterContent temp = PageCache.getInstance().getChapterContent(position3, bookId);
        return temp == null ? null : temp.getContent();
    }

    @Override
    public int getChapterCount() {
        return EpubChapterManager.getInstance(bookId).getChapterCount();
    }

    @Override
    public void setPayload(Object object) {

    }

    @Override
    public Vector<PageInfo> getPages() {
        if (book != null) {
            ChapterContent temp = PageCache.getInstance().getChapterContent(position3, bookId);
            if (temp != null) {
                return temp.getLines();
            }
        }

        return null;
    }

    @Override
    public int getPageCount() {
        // Reports 1 when no page list is cached, so navigation sees one page before loading; an
        // empty cached list gives 0.
        return getPages() == null ? 1 : getPages().size();
    }

    @Override
    public String[] getChapterNames() {
        ArrayList<EpubChapterItem> chapterList = EpubChapterManager
                .getInstance(bookId).getChapters();
        if (chapterList == null) {
            return null;
        }

        int nCount = getChapterCount();
        // Sized by getChapterCount and filled by index from the manager's chapter list.
        String[] result = new String[nCount];
        for (int i = 0; i < nCount; i++) {
            result[i] = chapterList.get(i).ChapterName;
        }

        return result;
    }

    @Override
    public String getPageText(boolean isClip, boolean isShowIdeaInfo) {

        if (currentPage == null)
            return null;

        // The flags are not read; the text is what getExtra extracts, and null comes back only
        // when there is no current page.
        StringBuffer builder = new StringBuffer();
        builder.append(getExtra());
        return builder.toString();
    }

    @Override
    public String getExtra() {
        StringBuffer sb = new StringBuffer();

        try {
            // Only EpubPage entries carry layout data; placeholder PageInfo pages yield an empty
            // string.
            if (currentPage instanceof com.jaltelio.QDReader.readerengine.entity.qd.EpubPage) {
                EpubPage page = ((com.jaltelio.QDReader.readerengine.entity.qd.EpubPage) currentPage).getEpubItem();
                if (page == null)
                    return sb.toString();

                List<?> pageRanges = page.getPageRanges();
                if (pageRanges == null)
                    return sb.toString();

                for (int m = 0; m < pageRanges.size(); m++) {
                    PageRange pageRange = (PageRange) pageRanges.get(m);
                    ElementList elements = pageRange.elements;
                    int end = pageRange.endElementIndex;
                    int extra = pageRange.endCharIndex;

                    // Elements from startElementIndex up to but not including endElementIndex are
                    // visited, and only text elements add characters.
                    for (int i = pageRange.startElementIndex; i != end; ++i) {
                        ContentElement element = elements.getElement(i);

                        if (element instanceof TextElement) {
                            TextElement text = (TextElement) element;
                            sb.append(new String(text.data, text.offset, text.length));
                        }
                    }
                }

                // 没有文字的页面按图片页处理
                if (sb.length() == 0) {
                    sb.append("[图片]");
                }
            }
        } catch (Exception e) {
            // The exception is logged and whatever text was gathered so far is returned.
            Logger.exception(e);
        }

        return sb.toString();
    }

    @Override
    public boolean isLocked() {
        // These state checks compare the type of currentPage, which the load callbacks replace
        // with placeholders; each is false when there is no current page.
        return currentPage != null
                && currentPage.getPageType() == QDRichPageType.PAGE_TYPE_LOADING;
    }

    @Override
    public boolean isPayRequired() {
        return currentPage != null
                && currentPage.getPageType() == QDRichPageType.PAGE_TYPE_QD_EPUB_BUY;
    }

    @Override
    public boolean isCommentMode() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isPageTurnable() {
        return currentPage != null && currentPage.getPageType() == QDRichPageType.PAGE_TYPE_CONTENT;
    }

    @Override
    public boolean isEmptyChapter() {
        return currentPage != null
                && currentPage.getPageType() == QDRichPageType.PAGE_TYPE_ERROR;
    }

    @Override
    public boolean isDownloading() {
        return currentPage != null && currentPage.getPageType() == QDRichPageType.PAGE_TYPE_DOWNLOADING;
    }

    @Override
    public void refreshState() {
    }

    @Override
    public long getCurrentTime() {
        return 0;
    }

    /**
     * Same range match as jumpToOffset, but it sets currentPage directly and clears offset only on
     * a match, so an unmatched offset is tried again on the next onLoadStart.
     */
    private void locateItem(int index) {
        Vector<PageInfo> list = getPages();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PageInfo paragraph = list.get(i);
                if (paragraph != null && paragraph.getParagraphIndex() <= index && index < paragraph.getCharOffset()) {
                    itemIndex = i;
                    currentPage = list.get(itemIndex);
                    offset = 0;
                    break;
                }
            }
        }
    }

    private class EpubPageListener implements LoadCallback {
        @Override
        public void onLoadStart(long paragraphIndex) {
            // The first load restores the saved position with the chapter index the loader
            // reports; later loads put reverse navigation on the last page and clamp a forward
            // index, e.g. itemIndex 12 on an 8-page chapter becomes 7.
            if (firstLoad) {
                if (book != null) {
                    restorePosition(paragraphIndex, book.Position2,
                            book.Position3);
                }
                firstLoad = false;
            } else if (getPages() != null) {
                int totalCount = getPages().size();
                if (reverseMode) {
                    if (totalCount > 0) {
                        itemIndex = totalCount - 1;
                    }
                } else {
                    if (totalCount > 0) {
                        if (itemIndex > totalCount - 1) {
                            itemIndex = totalCount - 1;
                        }
                    } else if (itemIndex < 0) {
                        itemIndex = 0;
                    }
                }
            }

            // A pending offset overrides the index chosen above.
            if (offset > 0) {
                locateItem(offset);
            } else {
                updateCurrentItem();
            }

            updateFlags();
            onPageChanged();
        }

        @Override
        public void onLoadText(long paragraphIndex,
                               String name) {
            // Replaces the current page with a placeholder whose type is downloading for chapter
            // id -111 and loading otherwise; loadPending chooses between onPageEnd and onPageError
            // on the callback.
            itemIndex = 0;
            currentPage = new PageInfo();
            currentPage.setChapterName(name);
            currentPage.setChapterId(paragraphIndex);
            if (paragraphIndex == -111) {
                currentPage.setPageType(QDRichPageType.PAGE_TYPE_DOWNLOADING);
            } else {
                currentPage.setPageType(QDRichPageType.PAGE_TYPE_LOADING);
            }
            currentPage.setCategory(QDPageCategory.PAGE_CATEGORY_QD_EPUB);
            if (callback != null) {
                if (loadPending)
                    callback.onPageEnd();
                else
                    callback.onPageError();
            }
        }

        @Override
        public void onLoadError(String reason, int code,
                                long paragraphIndex, String name) {
            // The error page keeps the reason as its summary and the code in the word-count field,
            // and onPageChanged notifies the callback.
            itemIndex = 0;
            currentPage = new PageInfo();
            currentPage.setChapterName(name);
            currentPage.setChapterId(paragraphIndex);
            currentPage.setPageType(QDRichPageType.PAGE_TYPE_ERROR);
            currentPage
                    .setCategory(QDPageCategory.PAGE_CATEGORY_QD_EPUB);
            currentPage.setSummary(reason);
            currentPage.setWordCount(code);
            onPageChanged();
        }

    }
}
