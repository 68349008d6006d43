/*
 * Keeps a BookMarkDao for one book and chapter pair behind a single shared instance, and adds
 * static helpers for local bookmarks that do not use that instance. Call getInstance first. It
 * rebuilds the instance and its dao whenever the book or chapter differs from the last call, and
 * stores both ids in static fields that syncBookMarks and uploadBookMark read later. Most instance
 * methods pass straight to the dao. Several catch any exception, log it, and return an empty list
 * or false instead. uploadBookMark posts a mark to the server; on a zero Result it writes the
 * returned server id back into the matching pending local mark.
 */
package com.jaltelio.QDReader.component.bll.manager;

import android.content.ContentValues;
import android.content.Context;

import com.jaltelio.QDReader.component.api.BookmarkApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.cache.BookMarkDao;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDLocalBookMarkItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookMarkManager {

    /**
     * These hold the ids of the pair the current instance was built for. They are shared by all
     * callers, so they change whenever getInstance is called with another pair.
     */
    private static long groupId;
    private static long bookId;
    private static BookMarkManager instance;

    /**
     * Synchronized, so the compare, the rebuild and the field update happen as one step. Calling
     * with book 5, chapter 9 after book 5, chapter 8 discards the old instance and its dao.
     */
    public static synchronized BookMarkManager getInstance(long bookId,
            long chapterId) {
        if (instance == null || BookMarkManager.groupId != chapterId
                || BookMarkManager.bookId != bookId) {
            instance = new BookMarkManager(bookId, chapterId);
            BookMarkManager.bookId = bookId;
            BookMarkManager.groupId = chapterId;
        }

        return instance;
    }

    /**
     * The dao is created only in the constructor, so it matches the ids the instance was built
     * for.
     */
    private BookMarkDao dao;

    private BookMarkManager(long bookId, long chapterId) {
        dao = new BookMarkDao(bookId, chapterId);
    }

    public boolean deleteBookMarks(ArrayList<QDBookMarkItem> bookMarks,
            ArrayList<Long> deletes) {
        return dao.syncMarks(bookMarks, deletes);
    }

    public ArrayList<QDBookMarkItem> getBookMarks() {
        ArrayList<QDBookMarkItem> innerNoteMarks = new ArrayList<QDBookMarkItem>();
        try {
            // If the dao throws, the empty list created above is returned instead.
            innerNoteMarks = dao.getNoteMarks();
        } catch (Exception e) {
            Logger.exception(e);
        }
        return innerNoteMarks;
    }

    public void saveBookMark(QDBookMarkItem item) {

        try {
            long result = dao.insertBookMark(item);
            // A non-positive insert result leaves item.ID unchanged, and an exception is logged
            // without reaching the caller.
            if (result > 0) {
                item.ID = result;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public boolean removeBookMark(QDBookMarkItem item) {

        return dao.markDeleted(item);
    }

    public void syncBookMarks(BookmarkApi.BookmarkCallback callback) {
        // This uses the static bookId, which is the book from the most recent getInstance call.
        BookmarkApi.syncBookmarks(bookId, callback);
    }

    public long insertBookMark(QDBookMarkItem item) {

        return dao.insertBookMark(item);
    }

    public void uploadBookMark(Context context, final QDBookMarkItem bookMark) {
        String url = Urls.getAddBookMarkUrl();
        ContentValues contentValues = bookMark.getDataForUrl();

        // The book id is added as a string next to the fields the mark itself supplies.
        contentValues.put("bookid", String.valueOf(bookId));

        QDHttpClient httpClient = new QDHttpClient.Builder().build();
        httpClient.enqueuePost(context.toString(), url, contentValues, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {

                JSONObject jsonObject = qdHttpResp.toJson();
                // A missing body, or any Result other than 0, is ignored, as is every failure
                // below; nothing is retried.
                if (jsonObject != null && jsonObject.optInt("Result", -1) == 0) {
                    // The server id is attached to the pending mark found by the uploaded mark's
                    // CreateTime. It is saved through updateBookMark only for Type 2 marks; for
                    // other types it is set on the in-memory object only.
                    QDBookMarkItem item = dao.getFirstPendingMark(bookMark.CreateTime);
                    if (item != null) {
                        item.MarkID = jsonObject.optLong("BookMarkId");
                        if (bookMark.Type == 2) {
                            updateBookMark(item);
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResp) {

            }
        });
    }

    public boolean saveBookMarks(ArrayList<QDBookMarkItem> newItems) {
        boolean result = false;

        try {
            result = dao.softDeleteMarks(newItems);
        } catch (Exception e) {
            Logger.exception(e);
        }

        return result;
    }

    public boolean removeLocalBookMark(QDBookMarkItem item) {

        return dao.softDeleteMark(item);
    }

    /**
     * The static helpers call BookMarkDao's static methods directly and work even if getInstance
     * was never called.
     */
    public static boolean hasBookMarkAt(int _qd_book_id, int _qd_book_chapter, int b) {

        return BookMarkDao.hasBookMark(_qd_book_id, _qd_book_chapter, b);
    }

    public static ArrayList<QDLocalBookMarkItem> getLocalBookMarks(int _qd_book_id) {

        return BookMarkDao.getLocalBookMarks(_qd_book_id);
    }

    public static boolean saveLocalBookMark(QDLocalBookMarkItem bookMarkItem) {

        return BookMarkDao.insertLocalBookMark(bookMarkItem);
    }

    public static boolean deleteLocalBookMark(QDLocalBookMarkItem localBookMarkItem) {

        return BookMarkDao.deleteLocalBookMark(localBookMarkItem);
    }

    public static void saveLocalBookMarks(ArrayList<QDLocalBookMarkItem> list) {
        // Errors are logged and swallowed, so the caller gets no signal that the call failed.
        try {
            BookMarkDao.deleteLocalBookMarks(list);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public void updateBookMark(QDBookMarkItem item) {
        try {
            dao.updateMark(item);
        } catch (Exception e) {

            Logger.exception(e);
        }
    }

    public boolean deleteBookMark(QDBookMarkItem item) {

        boolean result = false;
        try {
            // An exception from the dao is logged and reported as false.
            result = dao.markForUpload(item);
        } catch (Exception e) {
            Logger.exception(e);
        }

        return result;
    }

    /**
     * Returns the dao's pending mark id string unchanged.
     */
    public String getLastSyncTime() {
        return dao.getPendingMarkIds();
    }

    public ArrayList<QDBookMarkItem> getUnsyncedBookMarks() {
        return dao.getPendingMarks();
    }

    public String getBookMarkSummary() {
        return dao.getDeletedMarkIds();
    }

    public ArrayList<QDBookMarkItem> getSyncedBookMarks() {
        return dao.getDisplayMarks();
    }

    public int getBookMarkCount() {
        return dao.countType2Marks();
    }

    public boolean hasBookMark(QDBookMarkItem item) {
        return dao.hasSameMark(item);
    }
}
