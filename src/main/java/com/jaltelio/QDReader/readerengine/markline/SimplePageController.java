/*
 * Adapts a plain text file, read through TxtEngine, to the ReaderModel paging interface, with
 * positions given as offsets into the file. Chapters are bookmark entries loaded from ChapterDao
 * when first needed and kept in chapterList. Each chapter spans from its Position up to the next
 * entry's Position, or to the file size for the last one. The value the engine returns from
 * getPageCount serves as the current offset: it is compared with those positions and divided by
 * the file size for progress. Turns and load callbacks copy the engine's current page into
 * currentChapter and then call updateFlags, which derives the boundary flags that guard the next
 * turn.
 */
package com.jaltelio.QDReader.readerengine.markline;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.callback.LoadCallback;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.config.ChapterDao;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.bookmark.Bookmark;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.loader.TxtEngine;

import java.util.ArrayList;
import java.util.Vector;

public class SimplePageController extends ReaderModel {

    /**
     * Reacts only to load start, by taking the engine's current page, recomputing the flags and
     * notifying the callback. Errors and text events are ignored.
     */
    private class PositionListener implements LoadCallback {

        @Override
        public void onLoadError(String message, int errorCode, long chapterId, String extra) {
            return;
        }

        @Override
        public void onLoadStart(long chapterId) {

            if (loader != null) {
                currentChapter = ((TxtEngine) loader).getCurrentPage();

                updateFlags();

                onPageChanged();
            }

            return;
        }

        @Override
        public void onLoadText(long chapterId, String text) {
            return;
        }
    }

    /**
     * Page last taken from the engine. While it is null, before the first load or turn,
     * updateFlags leaves the flags untouched.
     */
    private PageInfo currentChapter;
    /**
     * Filled lazily by ensureChapters; it stays null or empty until the DAO returns entries.
     */
    private ArrayList<Bookmark> chapterList = null;

    public SimplePageController(Context context, BookItem book, int width, int height) {
        super(context, book, width, height);

        loader = new TxtEngine(book);

        loader.setReaderListener(new PositionListener());
    }

    @Override
    public void open() {

        if (book != null) {

            // Pager setup uses the base-class position fields. Only the book's Position is
            // restored; its second position is not used here.
            loader.createPager(position, position2);

            restorePosition(book.Position, 0, 0);
            // Maps the file and builds the first page from the restored position.
            loader.onVisibilityChanged(true);
        }

        return;
    }

    @Override
    public void reloadChapter() {

        loader.onVisibilityChanged(true);

        return;
    }

    @Override
    public void onPause() {

        loader.cancelPendingLoads();

        return;
    }

    @Override
    public void loadChapter(long chapterId, boolean forceReload) {

        // Ignores both arguments, clears the shared page cache and resets the engine.
        PageCache.getInstance().resetCache();

        loader.reset();

        return;
    }

    @Override
    public void onPageChanged() {

        if (callback != null) {

            callback.onPageStart();
        }

        return;
    }

    @Override
    public boolean prevPage() throws Exception {

        // Moves back only when not at the chapter start, and always returns true. The false passed
        // here, against true in nextPage, selects the direction.
        if (!chapterStart) {

            loader.onVisibilityChanged(false);

            currentChapter = ((TxtEngine) loader).getCurrentPage();

            updateFlags();
        }
        return true;
    }

    @Override
    public boolean nextPage() throws Exception {

        // Does nothing at the last page, which is why jumpToOffset clears lastPage before calling
        // it.
        if (!lastPage) {

            loader.onVisibilityChanged(true);

            currentChapter = ((TxtEngine) loader).getCurrentPage();

            updateFlags();
        }
        return true;
    }

    @Override
    public boolean hasNextPage() {
        return false;
    }

    @Override
    public boolean hasPrevPage() {
        return false;
    }

    @Override
    public void applyHighlight(Object target, int start, int end) {
        return;
    }

    @Override
    public void setPageIndex(int index) {
        return;
    }

    @Override
    public ChapterItem getChapterItem() {
        return null;
    }

    @Override
    public PageInfo getCurrentPage() {
        return currentChapter;
    }

    @Override
    public int getChapterCount() {
        ensureChapters();

        // Counts the DAO entries, so a book without chapter entries reports 0.
        return chapterList == null ? 0 : chapterList.size();
    }

    @Override
    public Vector<PageInfo> getPages() {
        return null;
    }

    @Override
    public String[] getChapterNames() {

        String[] names;
        ensureChapters();

        if (chapterList != null && chapterList.size() > 0) {

            names = new String[chapterList.size()];

            for (int i = 0; i < chapterList.size(); ++i) {

                names[i] = chapterList.get(i).ChapterName;
            }

        } else {
            names = new String[0];
        }

        return names;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    public void clearCache() {
        return;
    }

    public void updateFlags() {

        int paragraphIndex;

        if (currentChapter != null) {

            paragraphIndex = currentChapter.getParagraphIndex();

            // The last page is reached when the page's character offset reaches the file size. The
            // start is reached when its paragraph index is 0 or less.
            if (currentChapter.getCharOffset() >= ((TxtEngine) loader).getFileSize()) {

                lastPage = true;

                chapterEnd = true;

            } else {

                lastPage = false;

                chapterEnd = false;
            }

            if (paragraphIndex <= 0) {

                chapterStart = true;

                firstPage = true;

            } else {

                chapterStart = false;

                firstPage = false;
            }
        }
    }

    @Override
    public void refresh() {

        clearCache();

        updateFlags();

        return;
    }

    /**
     * The location is narrowed to int and passed as both arguments to setLayoutSize; offset and
     * mode are ignored. Flags are then recomputed from currentChapter, which still holds the page
     * shown before.
     */
    @Override
    public void restorePosition(long location, int offset, int mode) {

        ((TxtEngine) loader).setLayoutSize((int) location, (int) location);

        updateFlags();

        return;
    }

    @Override
    public int[] getHighlightRange() {

        // Both ends of the range are the engine's current offset.
        int position = ((TxtEngine) loader).getPageCount();

        return new int[]{position, position};
    }

    @Override
    public String getPageText(boolean fromStart, boolean toEnd) {

        StringBuffer buffer;
        String text;
        String result;

        buffer = new StringBuffer();

        if (currentChapter != null) {

            for (int i = 0; i < currentChapter.getLines().size(); i++) {

                buffer.append(currentChapter.getLines().get(i).getText());
            }

            buffer = buffer.append(currentChapter.getText());

            try {

                text = currentChapter.getText();

                // Lines are joined, the page text is appended, and the first text.length()
                // characters are dropped. For example, lines "ab" and "cd" with text "xy" give
                // "abcdxy" and then "cdxy". If this throws, the error is logged and the whole
                // buffer is returned; with no current page the result is "".
                result = buffer.substring(text.length());

                return result;

            } catch (Exception e) {

                Logger.exception(e);
            }
        }

        result = buffer.toString();

        return result;
    }

    @Override
    public float getProgress() {

        // Offset divided by file size; for example, 2500 of 10000 gives 0.25. An empty file with
        // offset 0 gives 0/0, a NaN that the next check turns into 0. Float.compare treats NaN as
        // equal to itself, which an == test would not.
        float progressFlag = ((TxtEngine) loader).getPageCount() * 1.0f / ((TxtEngine) loader).getFileSize();

        if(Float.compare(progressFlag, Float.NaN) == 0)
        {progressFlag = 0.0f;}

        return progressFlag;
    }

    @Override
    public void jumpToChapter(long chapterIndex) {

        ensureChapters();

        // Indices at or past the chapter count are ignored; otherwise the jump goes to the
        // chapter's stored Position.
        if (chapterList != null && chapterIndex < chapterList.size()) {

            jumpToOffset(chapterList.get((int) chapterIndex).Position, 0, 0);
        }

        return;
    }

    @Override
    public void jumpToOffset(long location, int offset, int mode) {

        // After restoring, the controller turns once: backward when the place is the end of the
        // text, otherwise forward from the place (the flags are still those of the page shown
        // before), so that currentChapter is refreshed from the loader.
        restorePosition(location, 0, 0);

        try {

            if (location >= ((TxtEngine) loader).getFileSize()) {

                prevPage();

            } else {

                // Cleared so that nextPage actually advances even when the page shown before was
                // the last.
                lastPage = false;

                nextPage();
            }

        } catch (Exception e) {

            Logger.exception(e);
        }

        return;
    }

    @Override
    public void seekToProgress(float progress) {

        int lineOffset;
        int target;

        try {

            // The target is the same fraction of the file size, then moved back by what
            // getLineCount returns for it. For example, size 10000 and progress 0.25 give 2500,
            // and a result of 40 jumps to 2460.
            target = (int) (((TxtEngine) loader).getFileSize() * progress);

            lineOffset = ((TxtEngine) loader).getLineCount(target);

            jumpToOffset(target - lineOffset, 0, 0);

        } catch (Exception e) {

            Logger.exception(e);
        }

        return;
    }

    @Override
    public void setInterceptor(Class clazz) {
        return;
    }

    @Override
    public ChapterContent2 getPageInfo() {
        return null;
    }

    @Override
    public long getCurrentTime() {
        return 0;
    }

    @Override
    public long getBookmark() {
        return 0;
    }

    @Override
    public int getChapterIndex() {

        int index = 0;
        int current;
        int total;
        int end;

        ensureChapters();

        current = ((TxtEngine) loader).getPageCount();

        total = ((TxtEngine) loader).getFileSize();

        if (chapterList != null) {

            for (int i = 0; i < chapterList.size(); ++i) {

                Bookmark bookmark = chapterList.get(i);

                int start;

                // A null entry is treated as starting at 0, and as an end of 0 when it is the next
                // entry.
                if (bookmark == null) {

                    start = 0;

                } else {

                    start = bookmark.Position;
                }

                if (i < chapterList.size() - 1) {

                    Bookmark bookmark1 = chapterList.get(i + 1);

                    if (bookmark1 == null) {

                        end = 0;

                    } else {

                        end = bookmark1.Position;
                    }

                } else {

                    end = total;
                }

                // The first chapter whose half-open range holds the offset wins. For example,
                // positions 0, 1200 and 5000 with a file of 9000 put offset 3000 in chapter 1. If
                // nothing matches, index stays 0.
                if (current >= start && current < end) {

                    index = i;

                    break;
                }
            }
        }

        return index;
    }

    @Override
    public String getChapterName() {

        int index;

        index = getChapterIndex();

        // getChapterIndex yields an index inside the list whenever the list is non-empty, so this
        // lookup is bounded. An empty or missing list gives null.
        return chapterList == null || chapterList.size() == 0 ? null : chapterList.get(index).ChapterName;
    }

    /**
     * The last i that satisfies the test wins. The test checks whether the target offset lies
     * within the chapter's range [start, end).
     */
    @Override
    public String getChapterNameAt(float progress) {

        int selected;
        int current;
        int end;
        int total;
        String name;
        ensureChapters();

        current = ((TxtEngine) loader).getPageCount();

        total = ((TxtEngine) loader).getFileSize();

        // The target offset is the progress fraction of the file size. For example, 0.6 of 9000 is
        // 5400, which with positions 0, 1200 and 5000 selects chapter 2.
        int target = (int) (total * progress);

        if (chapterList != null) {

            int chapterIndex = 0;

            for (int i = 0; i < chapterList.size(); ++i) {

                if (i < chapterList.size() - 1) {

                    end = chapterList.get(i + 1).Position;

                } else {

                    end = total;
                }

                if (target >= chapterList.get(i).Position && target < end) {

                    selected = i;

                } else {
                    // When the range misses, the earlier choice is carried forward, so an offset
                    // outside every range leaves chapter 0.
                    selected = chapterIndex;
                }

                chapterIndex = selected;
            }

            selected = chapterIndex;

        } else selected = 0;

        // An empty or missing list gives "" here, where getChapterName gives null.
        if (chapterList == null || chapterList.size() == 0) {

            name = "";

        } else {

            name = chapterList.get(selected).ChapterName;
        }

        return name;
    }

    @Override
    public String getBookName() {
        return book.BookName;
    }

    @Override
    public String getExtra() {
        return null;
    }

    @Override
    public long getBookId() {
        return 0;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isEmptyChapter() {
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
    public void setPayload(Object payload) {
        return;
    }

    @Override
    public void refreshState() {
        return;
    }

    private void ensureChapters() {

        // Reloads whenever the list is null or empty, so a book with no chapter entries queries
        // the DAO on every call.
        if (chapterList == null || chapterList.size() == 0) {

            chapterList = ChapterDao.loadChapters(book.BookId);
        }

        return;
    }


    @Override
    public int getPageCount() {
        return 0;
    }
}
