/*
 * Loads chapters of a local EPUB book into the shared PageCache and reports progress to
 * readerListener. loadChapter either parses the book on a background EpubOpenThread or, if the
 * book is already open, asks EpubChapterManager for the chapter. The thread reports its outcome as
 * message codes that dispatchMessage acts on. Chapter data and errors come back through
 * epubCallback, which paginates content into cached pages or builds a one-page buy screen, then
 * calls notifyChapterChanged. The chapterIndex field, set by each loadChapter call, is what the
 * callbacks and message code 1 use to name and reload the current chapter.
 */
package com.jaltelio.QDReader.readerengine.loader;

import android.os.Message;

import com.jaltelio.QDReader.component.bll.callback.ChapterProgressCallback;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.qdepub.EpubChapterItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.readerengine.config.EpubChapterManager;
import com.jaltelio.QDReader.readerengine.epubsupport.EncryptedKeyFileValidator;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent;
import com.jaltelio.QDReader.readerengine.entity.ChapterContent2;
import com.jaltelio.QDReader.readerengine.entity.QDPageCategory;
import com.jaltelio.QDReader.readerengine.entity.qd.EpubPage;
import com.jaltelio.QDReader.readerengine.entity.qd.PageInfo;
import com.jaltelio.QDReader.readerengine.entity.qd.QDRichPageType;
import com.jaltelio.QDReader.readerengine.paging.EpubPaginator2;

import java.io.File;
import java.util.Vector;

import format.epub.EpubOptions;

public class BookContentLoader extends BaseLoader implements EpubOptions {
    /**
     * Index of the chapter most recently requested through loadChapter. It is read by the
     * callbacks and by message code 1, so a later request changes the target of results still in
     * flight.
     */
    private int chapterIndex;

    public BookContentLoader(BookItem bookItem) {
        super(bookItem);
    }

    @Override
    public boolean dispatchMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            // book file path empty or missing
            case 1:
                // Downloads the chapter named in the field, not one carried by the message, so a
                // newer loadChapter call changes which chapter is fetched.
                EpubChapterManager.getInstance(bookId).downloadChapter(chapterIndex, epubCallback, messageHandler);
                break;
            // book parsed
            case 2:
                // arg1 carries the index the thread was started with, which can differ from the
                // field if loadChapter ran again meanwhile.
                int index = msg.arg1;
                EpubChapterManager.getInstance(bookId).loadChapterContent(index, epubCallback, messageHandler);
                break;
            // parsing started
            case 5:
                epubCallback.onStart();
                break;
            case 6:
                Logger.d("QDEpubContentProvider", "openEbupBook progress:" + ((Integer) msg.obj).intValue());
                break;
            // parsing failed
            case 7:
                // Maps the parser's code to a reader error code: -3 gives -20074, 1 gives -20075,
                // and anything else (for example -5) gives -20073. No chapter id or title is sent.
                int errorCode = msg.arg2;
                int code = -20073;
                if (errorCode == -3) {
                    code = -20074;
                } else if (errorCode == 1) {
                    code = -20075;
                }
                if(readerListener != null)
                    readerListener.onLoadError(ErrorCode.getResultMessage(code), code, 0L, null);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void createPager(int w, int h) {
        // The pager is only created here, so createPager must run before buildChapterPages
        // paginates.
        pager = new EpubPaginator2(w, h);
        ((EpubPaginator2) pager).setBookId(bookId);
    }

    @Override
    public boolean loadChapter(long chapterId, boolean isBuy) {
        // Returns true only when the chapter is already in PageCache. Otherwise loading continues
        // asynchronously and the result arrives through epubCallback.
        boolean isLoaded = false;
        // Narrowed to int because chapters here are addressed by index.
        this.chapterIndex = (int) chapterId;
        if (EpubChapterManager.getInstance(bookId).getEpubSource() == null
                || !EpubChapterManager.getInstance(bookId).getEpubSource().isOpened()) {
            Logger.e("QDEpub", "解析Epub文件");
            // Clears the manager's earlier state before the background thread parses the book
            // again.
            EpubChapterManager.getInstance(bookId).release();
            new EpubOpenThread((int) chapterId).start();
        } else {
            ChapterContent chapterContent = PageCache.getInstance().getChapterContent(chapterId, bookId);
            if (chapterContent != null) {
                isLoaded = true;
            } else {
                // On a cache miss with the book already open, the chapter is loaded without
                // parsing the book again.
                EpubChapterManager.getInstance(bookId).loadChapterContent((int) chapterId, epubCallback, messageHandler);
            }
        }
        return isLoaded;
    }

    public void notifyChapterChanged() {
        if (readerListener != null) {
            readerListener.onLoadStart(chapterIndex);
        }
    }

    @Override
    public void cancelPendingLoads() {
        // Drops messages and callbacks queued so far. An open thread that is still running can
        // post new ones afterwards.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onProgress(int val) {

    }

    /**
     * Opens and parses the book file off the calling thread and reports each step as a message
     * code on messageHandler.
     */
    private class EpubOpenThread extends Thread {
        private int chapterIndex;

        public EpubOpenThread(int index) {
            this.chapterIndex = index;
        }

        @Override
        public void run() {
            // Sent first, so the listener hears of the start before any outcome code.
            messageHandler.sendEmptyMessage(5);
            String path = bookItem.FilePath;
            if (FormatUtils.isBlank(path)) {
                messageHandler.sendEmptyMessage(1);
                return;
            }

            File file = new File(path);
            if (!file.exists()) {
                messageHandler.sendEmptyMessage(1);
                return;
            }
            // Any non-zero result from parseBook is treated as a failure.
            int errorCode = EpubChapterManager.getInstance(bookId).parseBook(bookItem, BookContentLoader.this);
            if (errorCode != 0) {
                if(file.exists())
                {
                    // On failure, the book file and the key file derived from its path are
                    // deleted. A later open then finds no file and sends code 1, which downloads
                    // the chapter.
                    FileUtil.deleteFile(path);
                    FileUtil.deleteFile(EncryptedKeyFileValidator.toKsPath(path));
                }
                //UI event notification
                Message message = messageHandler.obtainMessage();
                message.what = 7;
                message.arg1 = chapterIndex;
                message.arg2 = errorCode;
                messageHandler.sendMessage(message);
            } else {
                // Chapters are saved only after a successful parse, before code 2 starts content
                // loading.
                EpubChapterManager.getInstance(bookId).saveChapters();
                //UI event notification
                Message message = messageHandler.obtainMessage();
                message.what = 2;
                message.arg1 = chapterIndex;
                messageHandler.sendMessage(message);
            }
        }
    }

    public void buildChapterPages(String path, int chapterIndex) {
        // The old entry is evicted first, so a chapter whose pages come out empty ends up absent
        // from the cache rather than left stale.
        PageCache.getInstance().removeChapterContent(chapterIndex, bookId);
        EpubChapterItem chapterItem = EpubChapterManager.getInstance(bookId).getChapter(chapterIndex);
        String chapterName = chapterItem == null ? "" : chapterItem.ChapterName;
        // The paginator, given the book id in createPager, receives no content here, only the
        // chapter index and name.
        Vector<PageInfo> lines = pager.paginate(null, chapterIndex, chapterName);
        int invalidity = 0;
        // A chapter is invalid if there are no pages, or if the first page (which must be an
        // EpubPage) has no item or no paragraphs. Invalid chapters are not cached.
        if (lines == null || lines.size() == 0) {
            invalidity = 1;
        } else if (((EpubPage) lines.get(0)).getEpubItem() == null || ((EpubPage) lines.get(0)).getEpubItem().getParagraphs() == null || ((EpubPage) lines.get(0)).getEpubItem().getParagraphs().size() == 0) {
            invalidity = 1;
            lines.clear();
        }
        if (invalidity == 0) {
            ChapterContent chapterContent = new ChapterContent();
            chapterContent.setChapterId(chapterIndex);
            chapterContent.setLines(lines);
            PageCache.getInstance().putChapterContent(chapterIndex, bookId, chapterContent);
        }
    }

    public void buildBuyPage(String errorMsg, int chapterIndex) {
        // Builds a one-page chapter whose page type marks it as the EPUB buy screen and whose
        // content is the error message.
        PageCache.getInstance().removeChapterContent(chapterIndex, bookId);
        ChapterContent chapterContent = new ChapterContent();
        chapterContent.setChapterId(chapterIndex);
        EpubChapterItem chapterItem = EpubChapterManager.getInstance(bookId).getChapter(chapterIndex);
        String chapterName = chapterItem == null ? "" : chapterItem.ChapterName;
        Vector<PageInfo> lines = new Vector<PageInfo>();
        chapterContent.setContent(new ChapterContent2().appendText(errorMsg));
        // Marked as end of chapter, unlike content built by buildChapterPages.
        chapterContent.setEndOfChapter(true);
        PageInfo buyPage = new PageInfo();
        buyPage.setChapterName(chapterName);
        buyPage.setChapterId(chapterIndex);
        buyPage.setPageType(QDRichPageType.PAGE_TYPE_QD_EPUB_BUY);
        buyPage.setCategory(QDPageCategory.PAGE_CATEGORY_QD_EPUB);
        lines.add(buyPage);
        chapterContent.setLines(lines);
        PageCache.getInstance().putChapterContent(chapterIndex, bookId, chapterContent);
        // The listener is told about the chapterIndex field, which is the requested chapter and
        // not necessarily the one passed in.
        notifyChapterChanged();
    }

    /**
     * Receives chapter events from EpubChapterManager and forwards each one either to the builders
     * above or to readerListener. It reads the chapterIndex field for the current chapter.
     */
    private ChapterProgressCallback epubCallback = new ChapterProgressCallback() {

        @Override
        public void onStart() {
            if (readerListener != null) {
                int chapterIndex = BookContentLoader.this.chapterIndex;
                EpubChapterItem chapterItem = EpubChapterManager.getInstance(bookId).getChapter(chapterIndex);
                String chapterTitle = chapterItem == null ? "" : chapterItem.ChapterName;
                readerListener.onLoadText(0L, chapterTitle);
            }
        }

        @Override
        public void onChapterContent(ChapterContentItem data, long chapterId) {
            // Uses the chapter id from the event, not the field.
            buildChapterPages(null, (int) chapterId);
        }

        @Override
        public void onFinished(boolean streamLoad) {
            notifyChapterChanged();
        }

        @Override
        public void onError(String errorMsg, int errorCode) {
            if (readerListener != null) {
                int chapterIndex = BookContentLoader.this.chapterIndex;
                EpubChapterItem chapterItem = EpubChapterManager.getInstance(bookId).getChapter(chapterIndex);
                String chapterTitle = chapterItem == null ? "" : chapterItem.ChapterName;
                readerListener.onLoadError(errorMsg, errorCode, chapterIndex, chapterTitle);
            }
        }

        @Override
        public void onErrorWithId(String errorMsg, long chapterId) {
            buildBuyPage(errorMsg, (int) chapterId);
        }

        @Override
        public void onEnd() {
            // When the manager signals the end, the chapter named by the field is downloaded.
            EpubChapterManager.getInstance(bookId).downloadChapter(BookContentLoader.this.chapterIndex, epubCallback, messageHandler);
        }

        @Override
        public void onPrepared() {
            if (readerListener != null) {
                readerListener.onLoadText(-111L, "");
            }
        }

        @Override
        public void onProgress(long current, long total) {

        }
    };

}
