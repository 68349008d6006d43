/*
 * Reuses the parent detail screen for an hourly red packet by copying the "HongbaoId" extra into
 * "hbId" before the parent is created, and extends showHeader to record the packet's book. The two
 * static ids are process-wide and outlive this activity, so other screens read them through the
 * static getters. The shelf add runs at most once per activity instance and off the UI thread.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

/**
 * Result of an hourly red packet the user grabbed: the same detail as the sender's screen, opened
 * with the "HongbaoId" extra. With "AddBook" the packet's book is put on the shelf, and the shelf
 * marks it (getCurrentBookId) until the user opens it from there.
 */
public class GetHourHongBaoResultActivity extends GetMyHourHongBaoResultActivity {
    /**
     * Changes only when a book is added here or through resetCurrentBookId; it stays -1 until
     * then.
     */
    private static long currentBookId = -1L;
    /**
     * Book of the last header shown with a positive book id, whether or not it was added.
     */
    private static long hongBaoBookId = -1L;
    /**
     * Per-instance guard so repeated showHeader calls add the book at most once.
     */
    private boolean bookAdded;

    public static long getCurrentBookId() {
        return currentBookId;
    }

    public static void resetCurrentBookId(long bookId) {
        currentBookId = bookId;
    }

    public static long getHongBaoBookId() {
        return hongBaoBookId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The detail screen reads its id from "hbId".
        getIntent().putExtra("hbId", getIntent().getLongExtra("HongbaoId", -1L));
        // The extra is copied before this call so the intent already carries hbId while the parent
        // is created.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void showHeader() {
        super.showHeader();
        // resultHead comes from the parent; nothing is recorded until it has loaded with a
        // positive book id.
        if (resultHead == null || resultHead.getBookId() <= 0) {
            return;
        }
        hongBaoBookId = resultHead.getBookId();
        if (!bookAdded && getIntent().getBooleanExtra("AddBook", false)) {
            bookAdded = true;
            final long bookId = resultHead.getBookId();
            final String bookName = resultHead.getBookName();
            final String author = resultHead.getAuthorName();
            // Set on the calling thread before the background add, so it is visible even while the
            // shelf write is still pending.
            currentBookId = bookId;
            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    // Check-then-add on the pool thread, so a book already on the shelf is not
                    // added a second time.
                    if (BookShelfManager.getInstance().findByQdBookId(bookId) == null) {
                        BookShelfManager.getInstance().addBookByName(bookId, bookName, author);
                    }
                }
            });
        }
    }
}
