/*
 * Bookmark-backed mark store. Each operation fetches the QDBookMarkManager instance for the book
 * id given at construction and for the user id that is current at call time. It then loads, saves,
 * deletes or updates bookmark items through that instance, so a user switch between calls changes
 * whose bookmarks are touched.
 */
package com.jaltelio.QDReader.readerengine.markline;

import com.jaltelio.QDReader.component.bll.manager.QDBookMarkManager;
import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

/**
 * 书签的存储
 */
public class BookmarkStore extends MarkLineManager {
    public BookmarkStore(long bookId) {
        super(bookId);
    }

    @Override
    public ArrayList<QDBookMarkItem> loadMarkItems() {
        return QDBookMarkManager.getInstance(bookId,
                QDUserManager.getInstance().getUserId()).getBookMarks();
    }

    @Override
    public void saveMarkItem(QDBookMarkItem item) {
        // Failures while saving are logged and swallowed, so callers get no signal that the
        // bookmark was not stored.
        try {
            QDBookMarkManager.getInstance(bookId,
                    QDUserManager.getInstance().getUserId()).saveBookMark(item);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public boolean deleteMarkItem(QDBookMarkItem item) {
        return QDBookMarkManager.getInstance(bookId,
                QDUserManager.getInstance().getUserId()).deleteBookMark(item);
    }

    @Override
    public boolean canDeleteMarkItem(QDBookMarkItem item) {
        return QDBookMarkManager.getInstance(bookId,
                QDUserManager.getInstance().getUserId()).updateBookMark(item);
    }
}
