/*
 * Holds the state that every page model of the reading engine shares, and declares what a concrete
 * model must supply: opening a book, turning pages, jumping by chapter, offset or progress, and
 * reporting chapter, page and text details. Subclasses keep the position fields and the page and
 * chapter flags current. The view side reads those flags through the getters and is notified
 * through the PageCallback installed with setCallback. The constructor only stores the context,
 * the book and two starting positions; loading begins when a subclass's open is called. A few
 * hooks have empty or constant default bodies, so a subclass overrides only what it needs.
 */
package com.jaltelio.QDReader.readerengine.markline;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.readerengine.callback.PageCallback;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.loader.BaseLoader;

import java.util.Vector;

/**
 * 阅读引擎分页数据加载基类。
 */
public abstract class ReaderModel {
    protected Context context;
    protected BookItem book;
    /**
     * Not created here; a subclass assigns it before open is called, as ReaderPageModel does in
     * its constructor by building a ChapterLoader.
     */
    protected BaseLoader loader;
    /**
     * Null until setCallback is called, so any code that notifies through it must check it first.
     */
    protected PageCallback callback;

    // 页面位置信息
    protected int position;
    /**
     * Second part of the starting position, kept next to position; ReaderPageModel passes both to
     * the loader's createPager.
     */
    protected int position2;

    // 状态
    protected boolean firstPage;
    protected boolean lastPage;

    protected boolean chapterStart;
    protected boolean chapterEnd;

    /**
     * Direction and origin of the latest chapter open in ReaderPageModel. reverseMode makes the
     * loaded chapter land on its last page. loadPending marks an open caused by a page turn rather
     * than by a jump.
     */
    protected boolean reverseMode;
    protected boolean loadPending;

    protected boolean ready;
    protected boolean needsRefresh;

    public ReaderModel(final Context context, final BookItem book, final int position, final int position2) {
        this.context = context;
        this.book = book;
        this.position = position;
        this.position2 = position2;
    }

    public void setCallback(final PageCallback callback) {
        this.callback = callback;
    }

    /**
     * No-op hooks that subclasses override as needed; ReaderPageModel overrides onPageChanged to
     * forward onPageStart to the callback.
     */
    public void onPositionChange(final long chapterId) {
    }

    public void onPageChanged() {
    }

    public void setNeedsRefresh(final boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void setReady(final boolean value) {
        ready = value;
    }

    public boolean isChapterEnd() {
        return this.chapterEnd;
    }

    public void setChapterEnd(boolean chapterEnd) {
        this.chapterEnd = chapterEnd;
    }

    public boolean isFirstPage() {
        return this.firstPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public boolean isLastPage() {
        return this.lastPage;
    }

    public abstract void open();

    public abstract void restorePosition(long chapterId, int offset, int wordOffset);

    public abstract void setInterceptor(Class id);

    public abstract void setPayload(Object payload);

    public abstract void applyHighlight(Object id, int chapterId, int paragraphIndex);

    public abstract void seekToProgress(float progress);

    public abstract void setPageIndex(int pageIndex);

    public abstract boolean prevPage() throws Exception;

    public abstract boolean nextPage() throws Exception;

    public abstract boolean hasNextPage();

    public abstract boolean hasPrevPage();

    public abstract boolean isPageTurnable();

    public abstract boolean isCommentMode();

    public abstract ChapterContent2 getPageInfo();

    public abstract void jumpToChapter(long chapterId);

    public abstract void jumpToOffset(final long chapterId, final int anchorIndex, final int paragraphIndex);

    public abstract void refresh();

    public abstract void reloadChapter();

    public abstract void loadChapter(long chapterId, boolean forceNetwork);

    public abstract void onPause();

    public abstract long getCurrentTime();

    public abstract PageInfo getCurrentPage();

    public abstract int getPageIndex();

    public abstract int[] getHighlightRange();

    public abstract long getBookId();

    public abstract ChapterItem getChapterItem();

    public abstract String getChapterNameAt(float progress);

    public abstract String getChapterName();

    public abstract int getChapterCount();

    public abstract String[] getChapterNames();

    public abstract int getChapterIndex();

    public abstract long getBookmark();

    public abstract float getProgress();

    public abstract Vector<PageInfo> getPages();

    public abstract int getPageCount();

    public abstract String getBookName();

    public abstract String getPageText(boolean append, boolean ignoreBookmark);

    /**
     * The default footer is empty whichever mode is asked for.
     */
    public String getFooter(boolean mode) {
        return "";
    }

    public abstract String getExtra();

    public abstract boolean isLocked();

    public abstract boolean isPaused();

    public abstract boolean isDownloading();

    public abstract boolean isPayRequired();

    public abstract boolean isEmptyChapter();

    public abstract void refreshState();
}
