/*
 * Adapts a block-structured book file, read through ChapterLoader2, to the ReaderModel paging
 * interface. A reading position is a ContentIndex made of a block index and an in-block position.
 * The code here flattens it to an absolute offset as chapterIndex * 32768 + position so it can be
 * compared with the book file's chapter offsets. Page turns and loader callbacks both copy the
 * loader's chapter data into currentChapter and then call updateFlags, which derives the first,
 * last, start and end flags that guard the next turn. Every loader access casts the inherited
 * loader field to ChapterLoader2, so it must stay the instance the constructor creates.
 */
package com.jaltelio.QDReader.readerengine.markline;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.callback.LoadCallback;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.ReadPage;
import com.jaltelio.QDReader.readerengine.entity.umd.ContentIndex;
import com.jaltelio.QDReader.readerengine.entity.umd.UmdBlock;
import com.jaltelio.QDReader.readerengine.entity.umd.UmdReader;
import com.jaltelio.QDReader.readerengine.loader.ChapterLoader2;

import java.util.ArrayList;
import java.util.Vector;

public class IndexedPageController extends ReaderModel {

    /**
     * Receives loader events but acts only on the start of a load. It pulls fresh page data,
     * recomputes the boundary flags and tells the callback that a page began. Errors and text
     * events are ignored.
     */
    private class PositionListener implements LoadCallback {

        @Override
        public void onLoadError(String message, int errorCode, long chapterId, String extra) {
            return;
        }

        @Override
        public void onLoadStart(long chapterId) {

            if (loader != null) {

                currentChapter = ((ChapterLoader2) loader).getChapterData();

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
     * Page data last taken from the loader. It is null until the first load start or page turn,
     * and getCurrentPage returns it as is.
     */
    private PageInfo currentChapter;

    public IndexedPageController(Context context, BookItem book, int width, int height) {
        super(context, book, width, height);

        // The loader is created before the listener is set so that the callback below is attached
        // to this loader.
        loader = new ChapterLoader2(book);

        loader.setReaderListener(new PositionListener());
    }

    @Override
    public void open() {

        if (book != null) {

            // Builds the pager from the base-class position fields, then moves it to the position
            // saved on the book.
            loader.createPager(position, position2);

            restorePosition(book.Position, book.Position2, 0);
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

        // Both arguments are ignored. Whatever chapter is asked for, the shared page cache is
        // cleared and the loader reset.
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

        // The loader is moved only when not at the chapter start, and the method returns true
        // whether or not a turn happened. The false passed here, against true in nextPage, is what
        // selects the direction.
        if (!chapterStart) {

            loader.onVisibilityChanged(false);

            currentChapter = ((ChapterLoader2) loader).getChapterData();

            updateFlags();
        }
        return true;
    }

    @Override
    public boolean nextPage() throws Exception {

        // Skipped once the last page is reached, so the refresh after a jump depends on lastPage
        // being false.
        if (!lastPage) {

            loader.onVisibilityChanged(true);

            currentChapter = ((ChapterLoader2) loader).getChapterData();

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

        UmdReader bookFile;
        int count;

        bookFile = ((ChapterLoader2) loader).getBookFile();

        if (bookFile == null) {

            count = 0;

        } else {

            // Chapter count equals the number of chapter offsets; with no book file or no offsets
            // it is 0.
            count = bookFile.offsets == null ? 0 : bookFile.offsets.length;
        }

        return count;
    }

    @Override
    public Vector<PageInfo> getPages() {
        return null;
    }

    @Override
    public String[] getChapterNames() {

        UmdReader bookFile;
        String[] names;

        bookFile = ((ChapterLoader2) loader).getBookFile();

        // Titles are copied in order into a fresh array. With no book file or no title list the
        // result is an empty array, never null.
        if (bookFile != null && bookFile.chapterTitles != null) {

            names = new String[bookFile.chapterTitles.size()];

            for (int i = 0; i < bookFile.chapterTitles.size(); ++i) {

                names[i] = bookFile.chapterTitles.get(i);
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

        UmdReader bookFile;
        int pageLength;
        ContentIndex current;
        ContentIndex previous;

        current = ((ChapterLoader2) loader).getCurrentPage();

        previous = ((ChapterLoader2) loader).getPreviousPage();

        // If the loader has no current or previous page yet, the flags keep their earlier values.
        if (current == null || previous == null) {
            return;
        }

        // Only the very beginning of the book (block 0, position 0) counts as the first page and
        // the chapter start.
        if (current.chapterIndex == 0 && current.position == 0) {

            chapterStart = true;

            firstPage = true;

        } else {

            chapterStart = false;

            firstPage = false;
        }

        // The end test uses the previous page's block. The book is at its end once that block is
        // the last one (or beyond) and its position has reached that block's page byte length.
        pageLength = ((ChapterLoader2) loader).getPageByteLength(previous.chapterIndex);

        bookFile = ((ChapterLoader2) loader).getBookFile();

        if (bookFile != null) {

            if (previous.chapterIndex >= bookFile.blocks.size() - 1 && previous.position >= pageLength) {

                lastPage = true;

                chapterEnd = true;

            } else {

                lastPage = false;

                chapterEnd = false;
            }

        } else {

            lastPage = false;

            chapterEnd = false;
        }

        return;
    }

    @Override
    public void refresh() {

        clearCache();

        updateFlags();

        return;
    }

    /**
     * The location is narrowed to int and handed with the offset to the loader's layout; mode is
     * ignored. Flags are recomputed afterwards so the page-turn guards match the new place.
     */
    @Override
    public void restorePosition(long location, int offset, int mode) {

        ((ChapterLoader2) loader).updateLayout((int) location, offset);

        updateFlags();

        return;
    }

    @Override
    public int[] getHighlightRange() {

        // Returns the current page's block index and in-block position as a two-element pair.
        ContentIndex point = ((ChapterLoader2) loader).getCurrentPage();

        return new int[] {point.chapterIndex, point.position};
    }

    @Override
    public String getPageText(boolean fromStart, boolean toEnd) {

        StringBuffer buffer;
        String text;
        String result;

        if (currentChapter == null) {

            result = "";

        } else {

            buffer = new StringBuffer();

            for (int i = 0; i < currentChapter.getLines().size(); i++) {

                buffer.append(currentChapter.getLines().get(i).getText());
            }

            text = currentChapter.getText();

            // The lines of currentChapter are joined, the page text is appended, and the first
            // text.length() characters are dropped. For example, lines "ab" and "cd" with text
            // "xy" give "abcdxy" and then "cdxy". A null currentChapter yields "".
            result = buffer.append(text).substring(text.length());
        }

        return result;
    }

    @Override
    public float getProgress() {

        ContentIndex previous;
        UmdReader bookFile;
        float progress;

        previous = ((ChapterLoader2) loader).getPreviousPage();

        bookFile = ((ChapterLoader2) loader).getBookFile();

        if (previous != null && bookFile != null) {

            // The previous page's place is flattened to chapterIndex * 32768 + position and
            // divided by bookFile.version. For example, block 2 at position 100 gives 65636 over
            // that value. If either object is missing the result is 0.
            progress = (float) ((previous.position + previous.chapterIndex * 32768 * 1.0) / bookFile.version);

        } else progress = 0;

        return progress;
    }

    @Override
    public void jumpToChapter(long chapterIndex) {

        UmdReader book = ((ChapterLoader2) loader).getBookFile();

        if (book != null) {

            // The chapter's absolute offset comes from the offsets table, so chapterIndex must be
            // a valid index into it.
            int block = book.offsets[(int) chapterIndex];

            int index = 0;
            int position = 0;

            // split the absolute offset into a 32768-unit block index and the offset inside it
            while (block > position) {
                position += 32768;

                index++;
            }

            int len = 0, pos = 0;

            // position stays 0 only when the offset is 0 or less, which gives block 0 at that
            // offset. Otherwise the loop has overshot by one block and the previous block is used.
            // For example, offset 40000 runs position to 65536 with index 2, giving pos = 40000 -
            // 32768 = 7232 in block 1.
            if (position == 0) {

                pos = block - position;

                len = index;

            } else {

                pos = block - (position - 32768);

                len = index - 1;
            }


            ContentIndex contentIndex = new ContentIndex(len, pos);

            jumpToOffset(contentIndex.chapterIndex, contentIndex.position, 0);
        }

        return;
    }

    @Override
    public void jumpToOffset(long location, int offset, int mode) {

        restorePosition(location, offset, mode);

        try {

            // Turning forward after the restore refreshes currentChapter from the loader; any
            // failure is logged and swallowed.
            nextPage();

        } catch (Exception e) {

            Logger.exception(e);
        }

        return;
    }

    @Override
    public void seekToProgress(float progress) {

        UmdReader bookFile;
        int blockIndex;

        bookFile = ((ChapterLoader2) loader).getBookFile();

        // Progress of 1 or more does nothing. The book file is read without a null check, so a
        // book file must be loaded before seeking.
        if (progress < 1.0F) {

            blockIndex = (int) (progress * bookFile.blocks.size());

            // The remainder of the fraction is used within the block, e.g. 0.5 over 4 blocks gives
            // block 2 at its start.
            int offset = (int) (bookFile.blocks.get(blockIndex).getLength() * (progress * bookFile.blocks.size() - blockIndex));

            // Odd offsets are lowered by one so the jump lands on an even position. For example,
            // progress 0.3 over 4 blocks gives block 1 and 0.2 of its length, so a length of 1005
            // yields 201 and then 200.
            if (offset % 2 == 1) {

                offset -= 1;
            }

            jumpToOffset(blockIndex, offset, 0);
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

        ContentIndex point;
        UmdReader book;
        int point2, index = 0;

        book = ((ChapterLoader2) loader).getBookFile();

        if (book != null && book.offsets != null) {

            point = ((ChapterLoader2) loader).getCurrentPage();

            // The current page is flattened to an absolute offset, and the chapter found is the
            // last one whose offset does not exceed it. For example, offsets {0, 5000, 40000} with
            // block 1 at position 100 give 32868, which is index 1.
            point2 = point.chapterIndex * 32768 + point.position;

            for (int i = 0; i < book.offsets.length; i++) {

                // A position before the first offset yields -1. With no book file or no offsets
                // the result stays 0.
                if (point2 < book.offsets[i]) {

                    index = i - 1;

                    break;

                } else if (i == book.offsets.length - 1
                        && point2 >= book.offsets[i]) {

                    index = i;

                    break;
                }

            }

        }

        return index;
    }

    @Override
    public String getChapterName() {

        UmdReader bookFile;
        String name;
        int index;

        bookFile = ((ChapterLoader2) loader).getBookFile();

        if (bookFile == null) {

            name = null;

        } else if (bookFile.chapterTitles == null) {

            name = null;

        } else {

            index = getChapterIndex();

            // Out-of-range indices, such as -1 from getChapterIndex, give null rather than
            // throwing.
            if (index >= 0 && index < bookFile.chapterTitles.size()) {

                name = bookFile.chapterTitles.get(index);

            } else name = null;
        }

        return name;
    }

    @Override
    public String getChapterNameAt(float progress) {

        UmdReader bookFile;
        UmdBlock block;
        int position;

        bookFile = ((ChapterLoader2) loader).getBookFile();

        // Progress of 1 or more is rejected because the block index is size * progress, which
        // would reach blocks.size().
        if (bookFile == null || progress >= 1.0F) {

            return "";
        }

        ArrayList<UmdBlock> blocks = bookFile.blocks;

        if (blocks == null) {

            return "";
        }

        // The block is picked by scaling progress to the block count, and its title is returned.
        // For example, 0.6 over 5 blocks picks block 3.
        position = (int) (blocks.size() * progress);

        block = blocks.get(position);

        if (block == null) {

            return "";
        }

        return block.getTitle();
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


    @Override
    public int getPageCount() {
        return 0;
    }
}
