/*
 * Loads a book's chapter list on a pool thread and marks each chapter as downloaded when the
 * book's storage folder holds a file named after its id, with the ".cc" and ".qd" parts removed.
 * It flags VIP chapters as needing purchase, drops chapters whose id is -10000, and posts the
 * result to the caller's callback through the handler. If the list is null or empty, it either
 * starts a book download or posts onEmpty. Once the download callback is registered, download
 * updates for the current book reload the list or report it as empty. One shared instance holds
 * the book id, callback and flag, so each loadChapters call replaces the target of any result
 * still pending.
 */
package com.jaltelio.QDReader.other;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;

import com.jaltelio.QDReader.component.bll.callback.QDBookDownloadCallback;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.bookshelf.ChapterListParser;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.core.config.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/** 
 * 观察下载，检查章节
 *
 */
public class ChapterDownloadChecker implements Handler.Callback
{
    /**
     * Book of the latest loadChapters call; download updates for any other book id are ignored.
     */
    private long bookId;
    /**
     * Load results are posted through this handler, so the callback runs on the handler's thread
     * rather than on the pool thread.
     */
    private UiHandler handler = new UiHandler(this);
    /**
     * Created on the first getInstance call, with no locking around the null check.
     */
    private static ChapterDownloadChecker instance;
    private ChapterListCallback callback;
    /**
     * Kept so that a reload triggered by a download update makes the same download-or-report
     * choice as the first load.
     */
    private boolean downloadAfterEmpty;
    /**
     * Shared between loads; it is rebuilt on the pool thread each time the list is loaded.
     */
    private ArrayList<String> downloadedFiles = new ArrayList<String>();

    private ChapterDownloadChecker()
    {
    }

    public static ChapterDownloadChecker getInstance()
    {
        if (instance == null)
        {
            instance = new ChapterDownloadChecker();
        }
        return instance;
    }

    /**
     * Stores the arguments and returns at once; the callback is invoked later, after the
     * background load finishes.
     */
    public void loadChapters(long bookId, boolean downloadAfterEmpty, ChapterListCallback callback)
    {
        this.bookId = bookId;
        this.callback = callback;
        this.downloadAfterEmpty = downloadAfterEmpty;
        loadChapterList(this.downloadAfterEmpty);
    }

    private void loadChapterList(final boolean downloadOnEmpty)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // Cleared first so that file names from an earlier book or load cannot mark
                // chapters of this one as downloaded.
                downloadedFiles.clear();
                final ArrayList<ChapterItem> tempList = new ArrayList<ChapterItem>();
                ArrayList<ChapterItem> list = ChapterManager.getInstance(bookId, true).getChapters();
                if (list != null && list.size() != 0)
                {
                    int count = list.size();
                    // The folder depends on both the book id and the current user id, so a
                    // different user sees different download flags.
                    File file = new File(StoragePaths.getBookPath(bookId, QDUserManager.getInstance().getUserId()));
                    if (file.exists())
                    {
                        String[] files = file.list();
                        if (files != null)
                            for (String fileName : files)
                            {
                                // Both tokens are removed wherever they occur, so "1234.qd" and
                                // "1234.cc" each become "1234".
                                downloadedFiles.add(fileName.replace(".cc", "").replace(".qd", ""));
                            }
                    }
                    for (int i = 0; i < count; i++)
                    {
                        ChapterItem item = list.get(i);
                        // Matched against the decimal string of the chapter id; contains scans the
                        // whole name list once for each chapter.
                        item.isDownLoad =  downloadedFiles.contains(String.valueOf(item.ChapterId));
                        // needBuy is only ever set to true here; applyChapterPrices can later set
                        // it either way.
                        if(item.IsVip == 1)
                        {
                            item.needBuy = true;
                        }
                        // A chapter with id -10000 still gets its flags set but is left out of the
                        // list handed to onLoaded.
                        if (item.ChapterId != -10000L)
                        {
                            tempList.add(item);
                        }
                    }
                    // tempList is complete before it is posted and is not touched again on the
                    // pool thread.
                    handler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            callback.onLoaded(tempList);
                        }
                    });
                }
                else
                {
                    // When a download is started, no callback fires here; the list arrives later
                    // through onDownloadUpdated, and only if the download callback is registered.
                    if(downloadOnEmpty)
                    {
                        QDBookDownloadManager.getInstance().startDownloadThread(bookId, false);
                    }
                    else
                        handler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                callback.onEmpty();
                            }
                        });

                }
            }
        };
        // The whole load, including file listing, runs on pool 0 so the caller's thread is not
        // blocked.
        ThreadPool.getInstance(0).submit(runnable);
    }

    /**
     * Runs on the caller's thread and changes the items in place: it parses str, then looks up
     * each chapter by id in getChapters2. A nonzero price sets needBuy and copies the three price
     * fields; a missing entry or a zero price sets needBuy to false, even for VIP chapters. When
     * the parser yields null or chapters is empty, nothing changes.
     */
    public void applyChapterPrices(long bookId, String str, ArrayList<ChapterItem> chapters)
    {
        ChapterListParser parser = new ChapterListParser();
        parser.parse(str);
        LongSparseArray<ChapterItem> priceOfChapters = parser.getChapters2();
        if (priceOfChapters != null && chapters.size() > 0)
        {
            for (int i = 0; i < chapters.size(); i++)
            {
                ChapterItem item = chapters.get(i);
                ChapterItem price = priceOfChapters.get(item.ChapterId);
                if(price != null && price.Price != 0)
                {
                    item.needBuy = true;
                    item.Price = price.Price;
                    item.DiscountPrice = price.DiscountPrice;
                    item.mtmPrice = price.mtmPrice;
                }
                else
                {
                    item.needBuy = false;
                }
            }
        }
    }
    /**
     * Only onDownloadUpdated acts; the other notifications are received and ignored.
     */
    private QDBookDownloadCallback downloadCallback = new QDBookDownloadCallback()
    {

        @Override
        protected void onDownloadProgress(long bookId, int progress)
        {
        }

        @Override
        protected void onDownloadError(long bookId, int state, String msg)
        {
        }

        @Override
        protected void onDownloadUpdated(long bookId, int state)
        {
            if (bookId == ChapterDownloadChecker.this.bookId)
            {
                // State 0 reloads with the stored flag, so a list that is still empty may start
                // another download.
                if(state == 0)
                {
                    loadChapterList(downloadAfterEmpty);
                }
                else if (state != -20020)
                {
                    // Every state other than 0 and -20020 reports empty; this call goes to the
                    // callback directly and is not posted through the handler.
                    callback.onEmpty();
                }
            }
        }

        @Override
        protected void onDownloadFinished(long bookId)
        {
        }

        @Override
        protected void onDownloadStarted(long bookId)
        {
        }
    };

    /**
     * Until this is called, the reload after a download triggered by an empty list never happens.
     */
    public void registerDownloadCallback(Context context)
    {
        downloadCallback.register(context);
    }

    public void unregisterDownloadCallback(Context context)
    {
        downloadCallback.unregister(context);
    }

    /**
     * onLoaded receives the filtered list, and onEmpty fires when there is no list and no download
     * was started.
     */
    public static interface ChapterListCallback
    {
        public void onLoaded(ArrayList<ChapterItem> list);

        public void onEmpty();
    }

    /**
     * Returning false leaves any message to the handler's default handling; this class posts
     * runnables and sends no messages.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }
}
