/*
 * Loads and pages the chapters around the reader's position ahead of time on one background
 * HandlerThread. preloadChapters finds the current chapter's index in the book's chapter list,
 * then posts one load for the previous chapter and up to three following ones. Each posted task
 * builds a ChapterContentLoader and loads the chapter. On content it builds the chapter pages, and
 * on an error carrying the id it builds a buy page. A shared id list keeps a chapter from being
 * queued twice while in flight. A flag makes the skip over "100"-volume entries happen once, until
 * reset() clears it along with the queue.
 */
package com.jaltelio.QDReader.readerengine.paging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.loader.ChapterContentLoader;

import java.util.ArrayList;

/**
 * Background preloader for neighbouring chapters. Singleton pattern.
 */
public class ChapterPreloader {

    /**
     * Created on the first getInstance call; the class lock makes that creation happen once even
     * with concurrent callers.
     */
    private static volatile ChapterPreloader instance;

    /**
     * Ids with a load in flight; callers and the posted tasks change this list under its own lock.
     */
    private ArrayList<Long> loadingChapterIds;
    /**
     * Worker thread at priority 10; each posted Runnable runs on its looper in post order.
     */
    private ChapterPreloadThread thread;
    private Handler handler = null;
    /**
     * Set after the first skip over "100"-volume entries so later calls start from the current
     * index; only reset() clears it.
     */
    private boolean plusChapterSkipped;

    public static ChapterPreloader getInstance() {
        synchronized (ChapterPreloader.class) {
            if (instance == null) {
                instance = new ChapterPreloader();
            }
            return instance;
        }
    }

    private ChapterPreloader() {
        // thread is always null for a new instance, so this block runs for the single instance.
        if (thread == null) {
            thread = new ChapterPreloadThread("ChapterLoadHandlerThread", 10);
            thread.start();
            // The thread also serves as the Handler.Callback, but posted Runnables run directly
            // and never reach handleMessage.
            handler = new Handler(thread.getLooper(), thread);
            loadingChapterIds = new ArrayList<>();
        }
    }

    /**
     * Preload chapters around current position (prev + 3 ahead by default).
     */
    public void preloadChapters(long chapterId, long bookId, int bookIdInt, int type, int phoneType) {
        // A chapter that is not found may give a negative index, which is checked here before
        // get(index).
        int index = ChapterManager.getInstance(bookId, true).getChapterIndex(chapterId);
        ArrayList<ChapterItem> chapters = ChapterManager.getInstance(bookId, true).getChapters();
        // An empty list, an unknown id or an out-of-range index ends the call with nothing queued.
        if (chapters == null || chapters.size() <= 0 || index < 0 || index >= chapters.size()) {
            return;
        }
        if (chapters.get(index) == null) {
            return;
        }

        // The previous chapter is posted first, so on the single worker it starts before the ones
        // ahead.
        preloadPrevious(index, chapters, bookId, type, phoneType);

        // Depending on the isSkipWorkPlusChapter setting, move ahead once until reset()
        int idx = index;
        // The setting is read per book, and a missing value counts as "0", which turns the skip
        // on.
        boolean checkSkip = "0".equals(BookShelfManager.getInstance().getBookSettingOrDefault(
                bookIdInt, "isSkipWorkPlusChapter", "0"));
        if (checkSkip && !plusChapterSkipped) {
            idx = skipVolumeHeaders(index, chapters);
            plusChapterSkipped = true;
        }

        // Queues up to three chapters after idx; only the first of them may be loaded with forced
        // purchase.
        preloadNext(idx, chapters, bookId, type, phoneType, 3);
    }

    private void preloadPrevious(int chapterIndex, final ArrayList<ChapterItem> chapters,
                                  final long bookId, final int type, final int phoneType) {
        int prevIdx = chapterIndex - 1;
        // At index 0 there is no previous chapter, so nothing is queued.
        if (prevIdx < 0 || prevIdx >= chapters.size()) return;
        final ChapterItem prevChapter = chapters.get(prevIdx);
        if (prevChapter == null) return;
        final long preChapterId = prevChapter.ChapterId;
        // Already in flight: return without posting a second load.
        if (!markLoading(preChapterId)) return;

        // Runs on the worker thread; the loader is created there and given its pager before the
        // load starts.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                final ChapterContentLoader loader = new ChapterContentLoader(bookId);
                loader.createPager(type, phoneType);
                Logger.d("preload ChapterId:" + preChapterId);
                loader.loadChapter(preChapterId, false, new ChapterContentCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onErrorWithId(String msg, long chapterId) {
                        Logger.d("preload onBuy prevChapterId = " + preChapterId);
                        // An error that carries the chapter id produces a buy page built from the
                        // message instead of content pages.
                        loader.buildBuyPage(msg, preChapterId, prevChapter.ChapterName);
                        unmarkLoading(preChapterId);
                    }

                    @Override
                    public void onChapterContent(ChapterContentItem data, long chapterId) {
                        Logger.d("preload onPaging prevChapterId = " + preChapterId);
                        loader.buildChapterPages(data, preChapterId, prevChapter.ChapterName);
                        unmarkLoading(preChapterId);
                    }

                    @Override
                    public void onError(String strMsg, int status) {
                        // Every terminal callback unmarks the id so a later preload call can queue
                        // it again; unmarking an id that is already gone changes nothing.
                        unmarkLoading(preChapterId);
                    }

                    @Override
                    public void onFinished(boolean fromCache) {
                        unmarkLoading(preChapterId);
                    }
                });
            }
        });
    }

    private void preloadNext(int chapterIndex, final ArrayList<ChapterItem> chapters,
                             final long bookId, final int type, final int phoneType, int count) {
        final boolean isAutoDownloadNextChapter = QDReaderUserSetting.getInstance().isAutoDownloadNextChapter();
        // Stops at the end of the list; a null entry still uses up one of the count slots.
        for (int i = 1; i <= count && chapterIndex + i < chapters.size(); i++) {
            final ChapterItem nextChapter = chapters.get(chapterIndex + i);
            if (nextChapter != null) {
                final long nextChapterId = nextChapter.ChapterId;
                // Meeting a chapter already in flight ends the whole loop, so chapters beyond it
                // are not queued on this call.
                if (!markLoading(nextChapterId)) return;

                // Effectively final copy of i for the Runnable to capture.
                final int distance = i;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the chapter right after idx is loaded with forced purchase, and
                        // only when auto-download of the next chapter is on; that setting is read
                        // once per call, before posting.
                        boolean needForceBuy = (distance == 1) && isAutoDownloadNextChapter;
                        final ChapterContentLoader loader = new ChapterContentLoader(bookId);
                        loader.createPager(type, phoneType);
                        Logger.d("preload ChapterId:" + nextChapterId);
                        loader.loadChapter(nextChapterId, needForceBuy, new ChapterContentCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onChapterContent(ChapterContentItem data, long cid) {
                                Logger.d("preload onPaging nextChapterId = " + nextChapterId + " chapterName = " + nextChapter.ChapterName);
                                loader.buildChapterPages(data, nextChapterId, nextChapter.ChapterName);
                                unmarkLoading(nextChapterId);
                            }

                            @Override
                            public void onErrorWithId(String msg, long chapterId) {
                                Logger.d("preload onBuy nextChapterId = " + nextChapterId + " chapterName = " + nextChapter.ChapterName);
                                loader.buildBuyPage(msg, nextChapterId, nextChapter.ChapterName);
                                unmarkLoading(nextChapterId);
                            }

                            @Override
                            public void onError(String strMsg, int status) {
                                unmarkLoading(nextChapterId);
                            }

                            @Override
                            public void onFinished(boolean fromCache) {
                                unmarkLoading(nextChapterId);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Index of the last chapter, from {@code from} on, before the first one whose VolumeCode
     * is not "100" and whose id is not -10000.
     */
    private int skipVolumeHeaders(int from, ArrayList<ChapterItem> chapters) {
        if (chapters == null || chapters.size() <= 0) return from;
        int last = from;
        for (int i = from; i < chapters.size(); i++) {
            ChapterItem c = chapters.get(i);
            // Example: from 5, where chapters 5 and 6 have VolumeCode "100" and chapter 7 does
            // not, returns 6; if chapter from itself fails the test, from comes back unchanged.
            if (!"100".equals(c.VolumeCode) && c.ChapterId != -10000L) {
                break;
            }
            last = i;
        }
        return last;
    }

    public void reset() {
        this.plusChapterSkipped = false;
        // Drops only queued Runnables; a load already running keeps going, and its callbacks still
        // unmark its id after the list is cleared.
        this.handler.removeCallbacksAndMessages(null);
        if (this.loadingChapterIds != null) {
            synchronized (this.loadingChapterIds) {
                this.loadingChapterIds.clear();
            }
        }
    }

    /**
     * The check and the add happen under one lock, so two callers cannot both queue the same id.
     */
    private boolean markLoading(long id) {
        synchronized (loadingChapterIds) {
            if (loadingChapterIds.contains(id)) return false;
            loadingChapterIds.add(id);
            return true;
        }
    }

    private void unmarkLoading(long id) {
        synchronized (loadingChapterIds) {
            // Removes the boxed value rather than an index; an id not in the list leaves it
            // unchanged.
            loadingChapterIds.remove(Long.valueOf(id));
        }
    }

    private class ChapterPreloadThread extends HandlerThread implements Handler.Callback {
        public ChapterPreloadThread(String name, int pri) {
            super(name, pri);
        }

        @Override
        public boolean handleMessage(Message message) {
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for plain messages.
            Logger.d("preload handleMessage CurrentThread = " + Thread.currentThread().getName());
            return false;
        }
    }
}
