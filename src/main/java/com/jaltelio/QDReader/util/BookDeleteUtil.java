/*
 * Turns a book's stored read percent and times into the strings a shelf row shows, picks the
 * update line for a single book or for a group, and removes books by id through the shelf manager.
 * checkBookItem writes its results back into the BookItem, so a caller reads PercentString,
 * LastChapterTimeStr and LastReadTimeString only after calling it or one of its three wrappers.
 * Times are compared as raw numbers, with 0 or less meaning unknown.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shelf book helpers: the display texts that a book row shows (read percent, time of the last
 * chapter and of the last read), the update line, and removing books from the shelf.
 */
public class BookDeleteUtil {

    /**
     * Fills the book's display texts from its stored times and read percent before a row binds it.
     */
    public static void checkBookItem(Context context, BookItem book) {
        if (book == null) {
            return;
        }
        // A ReadPercent of 0 or less gives the wei_du text; any positive value is formatted by
        // FormatUtils and put into the yidu pattern, which must hold one placeholder for it.
        book.PercentString = book.ReadPercent > 0
                ? String.format(context.getString(R.string.yidu), FormatUtils.formatPercent(book.ReadPercent))
                : context.getString(R.string.wei_du);
        // A time of 0 or less becomes an empty string rather than a relative time, so the row
        // shows nothing for a missing time.
        book.LastChapterTimeStr = book.LastChapterTime > 0 ? DateFormatUtil.formatTimeAgo(book.LastChapterTime) : "";
        book.LastReadTimeString = book.LastReadTime > 0 ? DateFormatUtil.formatTimeAgo(book.LastReadTime) : "";
    }

    /**
     * checkBook, checkBookState and bindBookView do nothing beyond checkBookItem; any of them
     * fills the same three fields.
     */
    public static void checkBook(Context context, BookItem book) {
        checkBookItem(context, book);
    }

    public static void checkBookState(Context context, BookItem book) {
        checkBookItem(context, book);
    }

    public static void bindBookView(Context context, BookItem book) {
        checkBookItem(context, book);
    }

    /**
     * "" when the book has no chapter newer than its last read, else when that chapter came out
     * followed by the update label.
     */
    public static String getUpdateDesc(Context context, BookItem book) {
        // Equal times also give "": LastChapterTime 500 with LastReadTime 800 gives "", while 900
        // with 800 gives the relative time of 900 plus the gengxin text. A null book gives "",
        // which the group overload relies on when no book qualifies.
        if (book == null || book.LastChapterTime <= book.LastReadTime) {
            return "";
        }
        return DateFormatUtil.formatTimeAgo(book.LastChapterTime) + context.getString(R.string.gengxin);
    }

    /**
     * For a group, the update line of its most recently updated book.
     */
    public static String getUpdateDesc(Context context, BookShelfItem shelfItem) {
        if (shelfItem == null) {
            return "";
        }
        if (shelfItem.isSingleBook()) {
            return getUpdateDesc(context, shelfItem.getBookItem());
        }
        // Only books whose own update line is non-empty compete, and among them the largest
        // LastChapterTime wins; a tie keeps the earlier book in list order. With no qualifying
        // book or a null list, latest stays null and the result is "".
        BookItem latest = null;
        List<BookItem> books = shelfItem.getBookItems();
        if (books != null) {
            for (BookItem book : books) {
                if (!getUpdateDesc(context, book).equals("") && (latest == null || book.LastChapterTime > latest.LastChapterTime)) {
                    latest = book;
                }
            }
        }
        return getUpdateDesc(context, latest);
    }

    /** A book is serializing unless its status is the completed label. */
    public static boolean isSerializing(BookItem book) {
        // BookStatus must equal the wanben resource text exactly; a null BookStatus counts as
        // serializing, and a null book throws.
        return !AppContext.getApplication().getString(R.string.wanben).equals(book.BookStatus);
    }

    /** A book that is not on the shelf or was never opened counts as unread. */
    public static boolean isUnread(BookItem book) {
        return book == null || book.LastReadTime <= 0;
    }

    /**
     * Removes the books from the shelf; online books stay as deleted rows so that the next sync
     * reports them.
     */
    public static boolean deleteBooks(List<BookItem> books) {
        // Only the ids go to the shelf manager, and its boolean result is returned unchanged; an
        // empty list still calls deleteBooksByIds with an empty id list.
        ArrayList<Integer> bookIds = new ArrayList<>();
        for (BookItem book : books) {
            bookIds.add(book.BookId);
        }
        return BookShelfManager.getInstance().deleteBooksByIds(bookIds);
    }
}
