/*
 * Builds the two texts of a shelf cell on top of BookDeleteUtil: the read progress of one book and
 * the update line of a single book or a group.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.traditional.R;

/**
 * Texts of a shelf cell: the read progress and the update line.
 */
public class BookShelfUtil {

    public static String getReadProgressText(Context context, BookItem book) {
        // A ReadPercent of 1 or more counts as fully read and returns yiduwan without filling the
        // book's other display fields; below that the percent text from checkBookItem is returned,
        // and the two time strings are refreshed as well.
        if (book.ReadPercent >= 1) {
            return context.getString(R.string.yiduwan);
        }
        BookDeleteUtil.checkBookItem(context, book);
        return book.PercentString;
    }

    public static String getUpdateText(Context context, BookShelfItem shelfItem) {
        return BookDeleteUtil.getUpdateDesc(context, shelfItem);
    }
}
