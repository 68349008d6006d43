/*
 * Loads a book's chapter list on a worker thread and marks which chapters already have a file on
 * disk. load stores the book id and callback, then fetchChapters reads chapters from
 * ChapterManager and lists the per-user book folder. It flags a chapter as downloaded when a file
 * there is named after its chapter id, and posts the filtered list through the UI handler.
 * markPurchased is separate and works only on the lists it is given.
 */
package com.jaltelio.QDReader.bll.helper;

import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.io.File;
import java.util.ArrayList;

public class ChapterLoader {

    public interface LoadCallback {

        void onLoaded(ArrayList<ChapterItem> chapters);
        void onEmpty();
    }

    private ArrayList<String> downloadedFiles;
    private long bookId;
    private LoadCallback listener;
    private UiHandler handler;

    public ChapterLoader(UiHandler handler) {
        downloadedFiles = new ArrayList<>();
        this.handler = handler;
    }

    public void load(long bookId, LoadCallback listener) {
        this.bookId = bookId;
        this.listener = listener;
        fetchChapters();
    }

    private void fetchChapters() {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {

                // The list is cleared on each run so that file names from an earlier load do not
                // mark chapters of this book.
                downloadedFiles.clear();
                final ArrayList<ChapterItem> chapterItems = new ArrayList<>();

                ArrayList<ChapterItem> list = ChapterManager.getInstance(bookId, false).getChapters();
                if (list == null || list.size() == 0) {
                    // onEmpty is called directly on the pool thread, while onLoaded is posted
                    // through the handler, so the two callbacks arrive on different threads.
                    listener.onEmpty();
                    return;
                }
                int size = list.size();

                // 已下载记录的fileName是chapterId，不是 chapterIndex
                File f = new File(StoragePaths.getBookRootPath()
                        + QDUserManager.getInstance().getUserId() + "/"
                        + bookId + "/");
                if (f.exists()) {
                    String[] strArr = f.list();
                    // File.list returns null when the path cannot be listed as a directory. This
                    // guard then leaves the downloaded set empty instead of throwing.
                    if (strArr != null) {
                        for (String fileName : strArr) {
                            downloadedFiles.add(fileName);
                        }
                    }
                }

                for (int i = 0; i < size; i++) {
                    ChapterItem chapterItem = list.get(i);
                    chapterItem.QDBookId = bookId;
                    chapterItem.isDownLoad = downloadedFiles.contains(String.valueOf(chapterItem.ChapterId));
                    // A chapter with IsVip equal to 1 is flagged as needing purchase. Any other
                    // chapter keeps the needBuy value it already had.
                    if (chapterItem.IsVip == 1) {
                        chapterItem.needBuy = true;
                    }
                    // Chapters with id -10000 are still updated above, but they are left out of
                    // the list passed to onLoaded.
                    if (chapterItem.ChapterId != -10000)
                        chapterItems.add(chapterItem);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded(chapterItems);
                    }
                });
            }
        });
    }


    // 按章节ID在全部章节中查找，同步需购买状态和价格
    public void markPurchased(long bookId, ArrayList<ChapterItem> allChapterItems, ArrayList<ChapterItem> buyChapterItems) {
        // The map is keyed by chapter id, so if an id appears twice the later chapter replaces the
        // earlier one.
        android.support.v4.util.LongSparseArray<ChapterItem> map = new android.support.v4.util.LongSparseArray<>();
        for (ChapterItem cItem : allChapterItems) {
            map.put(cItem.ChapterId, cItem);
        }
        if (map != null && buyChapterItems.size() > 0) {
            for (int i = 0; i < buyChapterItems.size(); ++i) {
                ChapterItem cItem = buyChapterItems.get(i);
                ChapterItem cItem2 = map.get(cItem.ChapterId);
                // A bought item found in the full list takes its price from there. For example,
                // buy item 42 whose full-list entry is priced 20 ends with needBuy true and Price
                // 20. Ids not in the full list get needBuy false, and an empty buy list changes
                // nothing.
                if (cItem2 != null) {
                    cItem.needBuy = true;
                    cItem.Price = cItem2.Price;
                } else {
                    cItem.needBuy = false;
                }
            }
        }
    }

}
