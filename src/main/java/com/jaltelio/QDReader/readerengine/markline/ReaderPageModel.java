/*
 * Pages an EPUB-style book one chapter at a time. The chapter list and chapter count come from
 * ChapterContentLoader for the book id, and the laid-out pages of the current chapter come from
 * the shared PageCache, keyed by chapter index and book id. A ChapterLoader fetches chapters and
 * reports back through the inner PageLoadListener. That listener either clamps the page index,
 * picks the current page and recomputes the flags, or puts in a loading or error placeholder page.
 * Turning a page moves pageIndex inside the cached chapter; at a chapter boundary it opens the
 * neighbouring chapter at its first or last page. The model's position is the pair chapterIndex
 * and pageIndex, and after either one changes, currentPage is normally read again from the cache
 * and updateFlags derives the first, last, chapter-start and chapter-end flags.
 */
package com.jaltelio.QDReader.readerengine.markline;

import android.content.Context;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.readerengine.callback.LoadCallback;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.config.ChapterContentLoader;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.epub.EpubNavPoint;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.loader.ChapterLoader;

import java.util.ArrayList;
import java.util.Vector;

/**
 * EPUB格式书籍页面加载模式。
 */
public class ReaderPageModel extends ReaderModel {
    /**
     * Copied from the book in open and 0 until then; every ChapterContentLoader and PageCache
     * lookup is keyed by it.
     */
    private long bookId;

    /**
     * The page on show: either an entry of the cached chapter's page list or a loading or error
     * placeholder built by the listener. It is null until first set.
     */
    private PageInfo currentPage;
    private int chapterIndex;
    private int pageIndex;
    /**
     * True until the first onLoadStart, which restores the saved book position instead of clamping
     * the page index.
     */
    private boolean firstLoad = true;

    /**
     * The loader is built and wired to the listener here, so open can call createPager on it.
     */
    public ReaderPageModel(Context context, BookItem book, int position, int position2) {
        super(context, book, position, position2);

        loader = new ChapterLoader(book);
        loader.setReaderListener(new PageLoadListener());
    }

    @Override
    public void open() {
        // With no book nothing is opened and bookId stays 0. The saved position is restored here
        // and again on the first onLoadStart, so it is applied whether or not the chapter's pages
        // are already in the cache.
        if (book != null) {
            bookId = book.QDBookId;

            loader.createPager(position, position2);
            restorePosition(book.Position, book.Position2, book.Position3);
        }
    }

    @Override
    public void reloadChapter() {
        // Passes chapterIndex where loadPageAt takes an id; this model treats chapter ids and
        // indices as the same numbers, as restorePosition's cast also shows.
        loadPageAt(chapterIndex);
    }

    @Override
    public void onPause() {
        // Clears the shared page cache, then cancels loads still queued on the loader.
        PageCache.getInstance().resetCache();
        loader.cancelPendingLoads();
    }

    @Override
    public void loadChapter(long chapterId, boolean forceNetwork) {
        // Neither argument is read; the cache is cleared and the current chapterIndex is loaded
        // again.
        PageCache.getInstance().resetCache();
        loadPageAt(chapterIndex);
    }

    private class PageLoadListener implements LoadCallback {

        @Override
        public void onLoadStart(long chapterId) {
            // On the first callback, the saved book position is restored. On later callbacks,
            // pageIndex is kept inside the new page list. In reverse mode it jumps to the last
            // page. Otherwise an index past the end is clamped to the last page, and with an empty
            // list a negative index is raised to 0. Example: 3 pages with pageIndex 7 gives
            // pageIndex 2.
            if (firstLoad) {
                if (book != null) {
                    restorePosition(book.Position, book.Position2, book.Position3);
                }
                firstLoad = false;
            } else {
                if (getPages() != null) {
                    int pageCount = getPages().size();
                    if (reverseMode) {
                        if (pageCount > 0) {
                            pageIndex = pageCount - 1;
                        }
                    } else {
                        if (pageCount > 0) {
                            if (pageIndex > pageCount - 1) {
                                pageIndex = pageCount - 1;
                            }
                        } else {
                            if (pageIndex < 0) {
                                pageIndex = 0;
                            }
                        }
                    }
                }
            }

            // The page is picked from the adjusted index and the flags are recomputed from it;
            // onPageStart fires last, so listeners see the updated state.
            updateCurrentPage();

            updateFlags();

            onPageChanged();
        }

        @Override
        public void onLoadText(long chapterId, String chapterText) {
            // While a chapter loads, a loading placeholder replaces the current page and pageIndex
            // goes back to 0. loadPending, which page-turn opens set and jumps clear, decides
            // whether the callback gets onPageEnd or onPageError.
            pageIndex = 0;
            currentPage = new PageInfo();
            currentPage.setChapterName(chapterText);
            currentPage.setChapterId(chapterId);
            currentPage.setPageType(QDRichPageType.PAGE_TYPE_LOADING);
            currentPage.setCategory(QDPageCategory.PAGE_CATEGORY_EPUB);
            if (callback != null) {
                if (loadPending) {
                    callback.onPageEnd();
                } else {
                    callback.onPageError();
                }
            }
        }

        @Override
        public void onLoadError(String text, int type, long chapterId, String chapter) {
            // Error placeholder: the status text goes into the summary, and the status type is
            // stored in PageInfo's word-count slot, so code that draws the page reads the type
            // from there.
            pageIndex = 0;
            currentPage = new PageInfo();
            currentPage.setChapterName(chapter);
            currentPage.setChapterId(chapterId);
            currentPage.setPageType(QDRichPageType.PAGE_TYPE_ERROR);
            currentPage.setCategory(QDPageCategory.PAGE_CATEGORY_EPUB);
            currentPage.setSummary(text);
            currentPage.setWordCount(type);
            onPageChanged();
        }
    }

    /**
     * Returns whether the loader accepted the request; listeners get onPageStart only in that
     * case.
     */
    public boolean loadPageAt(long chapterId) {
        boolean result = loader.loadChapter(chapterId, false);
        if (result) {
            onPageChanged();
        }

        return result;
    }

    @Override
    public void onPageChanged() {
        if (callback != null) {
            callback.onPageStart();
        }
    }

    @Override
    public boolean prevPage() throws Exception {
        // On the first page of a chapter, or in a chapter with an empty page list, this steps into
        // the previous chapter and lands on its last page. Chapter 0 has no previous chapter, so
        // the call falls through without moving. Otherwise it goes back one page. The result is
        // true unless opening the previous chapter fails.
        if (canMove(false)) {
            int chapterIndex = getChapterIndex() - 1;
            if (chapterIndex >= 0) {
                return openChapterAtEnd(chapterIndex, 0);
            }
        }

        if (getPageCount() > 0 && pageIndex > 0) {
            pageIndex--;
            updateCurrentPage();
        }

        updateFlags();
        return true;
    }

    @Override
    public boolean nextPage() throws Exception {
        // Crosses into the next chapter only on the last page of a chapter that is not the last
        // one. Example: 10 chapters, chapter 2 with 5 pages: at pageIndex 4, chapter 3 opens at
        // page 0; at pageIndex 3 the index just advances to 4.
        if (canMove(true)) {
            int chapterIndex = getChapterIndex() + 1;
            if (chapterIndex >= 0 && chapterIndex < getChapterCount()) {
                return openChapter(chapterIndex, 0);
            }
        }

        // The index only advances while it is below the last page, so on the book's final page
        // nothing moves; the flags are still refreshed and true is returned.
        int pageCount = getPageCount();
        if (pageCount > 0 && pageIndex < pageCount - 1) {
            pageIndex++;
            updateCurrentPage();
        }

        updateFlags();
        return true;
    }

    /**
     * Forward open: reverseMode is false so the load callback only clamps the index, and
     * loadPending marks the load as a page turn. If the pages are already cached, the first page
     * is shown at once. A negative index returns false, and paragraphIndex is not read.
     */
    public boolean openChapter(int chapterIndex, long paragraphIndex) {
        boolean result = false;
        if (chapterIndex >= 0) {
            reverseMode = false;
            loadPending = true;

            this.chapterIndex = chapterIndex;

            result = loadPageAt(chapterIndex);
            if (result) {
                if (getPageCount() > 0) {
                    pageIndex = 0;
                    updateCurrentPage();
                }

                updateFlags();
            }
        }

        return result;
    }

    /**
     * Backward counterpart of openChapter: reverseMode makes the load callback go to the last
     * page. A negative index loads nothing, sets firstPage and still returns true.
     */
    public boolean openChapterAtEnd(int chapterIndex, long paragraphIndex) {
        boolean result = true;
        if (chapterIndex >= 0) {
            reverseMode = true;
            loadPending = true;
            this.chapterIndex = chapterIndex;

            result = loadPageAt(chapterIndex);
            if (result) {
                if (getPageCount() > 0) {
                    pageIndex = getPageCount() - 1;
                    updateCurrentPage();
                }

                updateFlags();
            }
        } else {
            // 上一页到头了
            this.firstPage = true;
        }

        return result;
    }

    /**
     * Decides whether a page turn must cross into another chapter. Going forward, the answer is
     * false on or past the last navigation entry, or while the chapter still has a later page.
     * Going back, it is false below chapter 0, or when not on the first page of a non-empty
     * chapter. An empty navigation list gives navSize -1, so a forward turn never crosses.
     */
    private boolean canMove(boolean moveNext) {
        int chapterIndex = getChapterIndex();
        int size = getPageCount();
        boolean result = true;

        if (moveNext) {
            ArrayList<EpubNavPoint> chapters = ChapterContentLoader.getInstance(bookId).getChapterItems();
            int navSize = (chapters == null ? 0 : chapters.size()) - 1;
            // 已是最后一章，或本章仍有下一页
            if (chapterIndex >= navSize || size - 1 > pageIndex && size != 0) {
                result = false;
            }
        } else if (chapterIndex < 0 || pageIndex != 0 && size != 0) {
            result = false;
        }

        return result;
    }

    /**
     * True only when the next chapter exists and its pages are already in PageCache with at least
     * one page. No load is started, so a chapter that is not cached reports false.
     */
    public boolean hasNextPage() {
        int chapterIndex = getChapterIndex() + 1;
        boolean result = false;

        if (chapterIndex < ChapterContentLoader.getInstance(bookId).getChapterCount()) {
            ChapterContent chapterContent = PageCache.getInstance().getChapterContent(chapterIndex, bookId);
            if (chapterContent != null && chapterContent.getLines().size() > 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The same cache-only test for the previous chapter; at chapter 0 the lookup uses index -1.
     */
    public boolean hasPrevPage() {
        int chapterIndex = getChapterIndex() - 1;

        ChapterContent epubBlock = PageCache.getInstance().getChapterContent(chapterIndex, bookId);
        boolean result = epubBlock != null && epubBlock.getLines().size() > 0;

        return result;
    }

    @Override
    public PageInfo getCurrentPage() {
        return currentPage;
    }

    /**
     * Leaves currentPage unchanged when the chapter has no cached pages or pageIndex is out of
     * range, so a loading or error placeholder stays until real pages exist.
     */
    public void updateCurrentPage() {
        Vector<PageInfo> pages = getPages();
        if (pages != null && pageIndex >= 0 && pageIndex < pages.size()) {
            currentPage = pages.get(pageIndex);
        }
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        // Requests out of range are ignored. With no cached page list, getPageCount reports 1, so
        // only index 0 is accepted.
        if (pageIndex >= 0 && pageIndex < getPageCount()) {
            this.pageIndex = pageIndex;
            updateCurrentPage();
            updateFlags();
        }
    }

    /**
     * Recomputes the four position flags from chapterIndex and pageIndex; with no cached page list
     * nothing changes. lastPage means the last page of this chapter, and chapterEnd also needs the
     * last chapter. For an empty list the last index counts as 0. firstPage needs chapter 0 and
     * page 0, while chapterStart needs only page 0. Example: chapter 9 of 10, 4 pages, pageIndex 3
     * makes lastPage and chapterEnd true.
     */
    public void updateFlags() {
        Vector<PageInfo> pages = getPages();
        if (pages != null) {
            int chapterIndex = getChapterIndex();
            int pageCount = pages.size();

            if (pageCount > 0) {
                if (chapterIndex >= getChapterCount() - 1 && pageIndex == pageCount - 1) {
                    chapterEnd = true;
                } else {
                    chapterEnd = false;
                }
                if (pageIndex == pageCount - 1) {
                    lastPage = true;
                } else {
                    lastPage = false;
                }
            } else {
                if (chapterIndex >= getChapterCount() - 1 && pageIndex == pageCount) {
                    chapterEnd = true;
                } else {
                    chapterEnd = false;
                }
                if (pageIndex == pageCount) {
                    lastPage = true;
                } else {
                    lastPage = false;
                }
            }

            if (getChapterIndex() == 0 && pageIndex == 0) {
                firstPage = true;
            } else {
                firstPage = false;
            }

            if (pageIndex == 0) {
                chapterStart = true;
            } else {
                chapterStart = false;
            }
        }
    }

    @Override
    public void refresh() {
        updateCurrentPage();

        // 刷新状态
        updateFlags();
    }

    /**
     * chapterId is used as the chapter index, and wordOffset is not read. The anchor picks the
     * first page whose range, from its paragraph index up to but not including its char offset,
     * contains it. Example: with pages [0,120) and [120,260), anchor 130 selects page 1.
     */
    @Override
    public void restorePosition(long chapterId, int anchorIndex, int wordOffset) {
        chapterIndex = (int) chapterId;

        Vector<PageInfo> pages = getPages();
        if (pages != null) {
            int pageCount = pages.size();
            if (pageCount > 0) {
                for (int i = 0; i < pageCount; i++) {
                    PageInfo info = pages.get(i);
                    if (info.getParagraphIndex() <= anchorIndex && info.getCharOffset() > anchorIndex) {
                        pageIndex = i;
                        updateCurrentPage();
                        break;
                    }
                }

                // The fallback to the last page depends on currentPage being null, so it applies
                // only when no page has been set before.
                if (currentPage == null) {
                    pageIndex = pageCount - 1;
                    updateCurrentPage();
                }
            } else if (pageCount == 0) {
                pageIndex = 0;
                updateCurrentPage();
            }

            updateFlags();
        }
    }

    /**
     * Returns chapterIndex with the current page's paragraph index, or with 0 for a page that has
     * no lines. It returns {0, 0} when the index is at or past the chapter count, and null before
     * any page exists.
     */
    @Override
    public int[] getHighlightRange() {
        int[] range = null;

        if (currentPage == null) {
            return range;
        } else if (getChapterCount() <= getChapterIndex()) {
            return new int[] { 0, 0 };
        } else {
            if (currentPage.getLines().size() > 0) {
                return new int[] { chapterIndex, currentPage.getParagraphIndex() };
            } else {
                return new int[] { chapterIndex, 0 };
            }
        }
    }

    /**
     * Each chapter gets an equal share of 1/count, and the share is scaled by the page position
     * inside the chapter. Example: chapter 2 of 10 at page 3 of 6 gives 0.2 + 0.1 × 0.5 = 0.25. A
     * chapter count of 0 gives 0.
     */
    @Override
    public float getProgress() {
        int pages = getChapterCount();
        float progress = 0;

        if (pages != 0) {
            float factor = 1.0f / pages;
            float current = (float) getChapterIndex() / pages;
            if (getPageCount() > 0) {
                float chapter = (float) pageIndex / getPageCount();
                progress = factor * chapter;
            }

            progress += current;
        }

        return progress;
    }

    /**
     * Jumps clear loadPending and reverseMode, so a loading placeholder reports onPageError and
     * the load callback keeps page 0, clamped to the page list.
     */
    @Override
    public void jumpToChapter(long chapterId) {
        loadPending = false;
        reverseMode = false;
        chapterIndex = (int) chapterId;
        pageIndex = 0;

        if (loadPageAt(chapterId)) {
            updateCurrentPage();
            updateFlags();
        }
    }

    /**
     * Uses the same page-range search as restorePosition, but with no match pageIndex keeps its
     * earlier value. paragraphIndex is not read.
     */
    @Override
    public void jumpToOffset(final long chapterId, final int anchorIndex, final int paragraphIndex) {
        loadPending = false;
        reverseMode = false;
        chapterIndex = (int) chapterId;

        if (loadPageAt(chapterId)) {
            Vector<PageInfo> pages = getPages();
            if (pages != null) {
                for (int i = 0; i < pages.size(); i++) {
                    PageInfo pageInfo = pages.get(i);
                    if (pageInfo != null && pageInfo.getParagraphIndex() <= anchorIndex
                            && anchorIndex < pageInfo.getCharOffset()) {
                        pageIndex = i;
                        break;
                    }
                }
            }

            updateCurrentPage();
            updateFlags();
        }
    }

    /**
     * Maps progress onto the navigation list by truncation and starts at page 0. Example: with 11
     * entries (navSize 10), progress 0.37 gives chapter 3. With no entries it returns without
     * changing the position.
     */
    @Override
    public void seekToProgress(float progress) {
        loadPending = false;
        reverseMode = false;

        ArrayList<EpubNavPoint> chapters = ChapterContentLoader.getInstance(bookId).getChapterItems();
        if (chapters == null || chapters.size() == 0) return;

        int navSize = chapters.size() - 1;
        chapterIndex = (int) (navSize * progress);
        pageIndex = 0;

        if (loadPageAt(chapterIndex)) {
            updateCurrentPage();
            updateFlags();
        }
    }

    @Override
    public long getBookmark() {
        return 0;
    }

    @Override
    public int getChapterIndex() {
        return chapterIndex;
    }

    /**
     * Null when the index is outside the navigation list or the entry there is null.
     */
    @Override
    public String getChapterName() {
        ArrayList<EpubNavPoint> chapters = ChapterContentLoader.getInstance(bookId).getChapterItems();
        if (chapters == null || chapterIndex < 0 || chapterIndex >= chapters.size()) {
            return null;
        }

        return chapters.get(chapterIndex) == null ? null : chapters.get(chapterIndex).label;
    }

    /**
     * Uses the same truncating mapping as seekToProgress, so the name shown for a progress value
     * matches the chapter that seeking to that value opens.
     */
    @Override
    public String getChapterNameAt(float progress) {
        ArrayList<EpubNavPoint> chapters = ChapterContentLoader.getInstance(bookId).getChapterItems();
        if (chapters == null || chapters.size() == 0)
            return "";

        return chapters.get((int) ((chapters.size() - 1) * progress)).label;
    }

    @Override
    public ChapterItem getChapterItem() {
        return null;
    }

    @Override
    public String getBookName() {
        return book.BookName;
    }

    @Override
    public long getBookId() {
        return this.bookId;
    }

    @Override
    public ChapterContent2 getPageInfo() {
        return null;
    }

    @Override
    public void setInterceptor(Class id) {
    }

    @Override
    public void setPayload(Object payload) {
    }

    @Override
    public void applyHighlight(Object id, int chapterId, int paragraphIndex) {
    }

    @Override
    public int getChapterCount() {
        return ChapterContentLoader.getInstance(bookId).getChapterCount();
    }

    /**
     * Null when there is no book or the current chapter is not in PageCache; otherwise the cached
     * chapter's page list.
     */
    @Override
    public Vector<PageInfo> getPages() {
        Vector<PageInfo> pages = null;
        if (book == null) {
            return pages;
        }

        ChapterContent chapterContent = PageCache.getInstance().getChapterContent(chapterIndex, bookId);
        if (chapterContent != null) {
            pages = chapterContent.getLines();
        }

        return pages;
    }

    /**
     * A missing page list counts as one page, while an empty cached list counts as zero; prevPage,
     * nextPage and getProgress check for a count above 0 before using it.
     */
    @Override
    public int getPageCount() {
        return getPages() == null ? 1 : getPages().size();
    }

    /**
     * The array is sized by getChapterCount but filled from the navigation list; it is null when
     * that list is missing.
     */
    @Override
    public String[] getChapterNames() {
        final ArrayList<EpubNavPoint> chapterList = ChapterContentLoader.getInstance(bookId).getChapterItems();
        String[] chapterNames = null;

        if (chapterList == null) {
            return chapterNames;
        }

        int total = getChapterCount();
        chapterNames = new String[total];

        for (int i = 0; i < total; i++) {
            chapterNames[i] = chapterList.get(i).label;
        }

        return chapterNames;
    }

    /**
     * Joins the text of every line on the current page, with null line text treated as empty. When
     * the page has its own text, that text is appended and then as many leading characters as it
     * has are dropped. Example: lines "ab" and "cd" with page text "xy" give "abcdxy", then
     * "cdxy". Neither argument is read.
     */
    @Override
    public String getPageText(boolean append, boolean ignoreBookmark) {
        if (currentPage == null) return null;

        StringBuffer builder = new StringBuffer();
        for (int index = 0; index < currentPage.getLines().size(); index++) {
            String text = currentPage.getLines().get(index).getText();
            builder.append(TextUtils.isEmpty(text) ? "" : text);
        }

        String pageText = currentPage.getText();
        if (!TextUtils.isEmpty(pageText) && pageText.length() > 0) {
            builder.append(currentPage.getText());

            return builder.substring(pageText.length());
        }

        return builder.toString();
    }

    @Override
    public String getExtra() {
        return null;
    }

    /**
     * This model keeps no lock, pause, download or payment state, so these report false and
     * isPageTurnable reports true.
     */
    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isDownloading() {
        return false;
    }

    @Override
    public boolean isPayRequired() {
        return false;
    }

    @Override
    public boolean isPageTurnable() {
        return true;
    }

    @Override
    public boolean isCommentMode() {
        return false;
    }

    @Override
    public boolean isEmptyChapter() {
        return false;
    }

    @Override
    public void refreshState() {
    }

    @Override
    public long getCurrentTime() {
        return 0;
    }
}
