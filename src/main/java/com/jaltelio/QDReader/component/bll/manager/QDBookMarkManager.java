/*
 * Gives access to one book's bookmark rows through a BookMarkLineDao, held in a single shared
 * manager keyed by both book ids. A getInstance call for another book replaces the shared manager,
 * though references taken earlier keep working on their own book's DAO. Reads and inserts log and
 * swallow DAO exceptions, while delete and update pass them on to the caller.
 */
package com.jaltelio.QDReader.component.bll.manager;

import com.jaltelio.QDReader.component.cache.BookMarkLineDao;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

/**
 * Holds one shared instance for a single book; asking for another book replaces it.
 */
public class QDBookMarkManager {
    private static QDBookMarkManager instance;
    private BookMarkLineDao bookMarkDao;
    /**
     * The ids are static fields beside instance and are set only when the instance is rebuilt, so
     * they always describe the book the current instance was built for.
     */
    private static long qdBookId;
    private static long bookId;

    public synchronized static QDBookMarkManager getInstance(long bookId, long qdBookId) {
        // The instance is rebuilt when either id differs from the stored ids.
        if (null == instance || QDBookMarkManager.qdBookId != qdBookId || QDBookMarkManager.bookId != bookId) {
            instance = new QDBookMarkManager(bookId, qdBookId);
            QDBookMarkManager.bookId = bookId;
            QDBookMarkManager.qdBookId = qdBookId;
        }
        return instance;
    }

    private QDBookMarkManager(long bookId, long qdBookId) {
        bookMarkDao = new BookMarkLineDao(bookId, qdBookId);
    }

    /**
     * If the DAO throws, an empty list is returned.
     */
    public ArrayList<QDBookMarkItem> getBookMarks() {
        ArrayList<QDBookMarkItem> list = new ArrayList<>();
        try {
            // On an exception the empty list created above is returned instead.
            list = bookMarkDao.getAll();
        } catch (Exception e) {
            Logger.exception(e);
        }

        return list;
    }

    public void saveBookMark(QDBookMarkItem item) {
        try {
            long id = bookMarkDao.insert(item);
            // The item takes the new row id only when the insert returns a positive id.
            if (id > 0) {
                // The id is written into the caller's own item object.
                item.ID = id;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Unlike save, delete and update let DAO exceptions reach the caller.
     */
    public boolean deleteBookMark(QDBookMarkItem item) {
        return bookMarkDao.delete(item);
    }

    public boolean updateBookMark(QDBookMarkItem item) {
        return bookMarkDao.update(item);
    }
}
