/*
 * Holds the collected and comment counts of one book list. It round-trips them through the local
 * database: the Cursor constructor reads a row, and getContentValues writes the same three column
 * names back. toString is used for logging.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltelio.QDReader.framework.core.log.Logger;

public class BookListInfoItem {
    public long bookListId;
    public long mBeCollectedCount;
    public long commentCount;

    /**
     * Note the order of the arguments: list id first, then collected count, then comment count.
     */
    public BookListInfoItem(long bookListId, long mBeCollectedCount, long commentCount) {
        this.mBeCollectedCount = mBeCollectedCount;
        this.commentCount = commentCount;
        this.bookListId = bookListId;
    }

    /**
     * The cursor must already be positioned on a row that contains all three columns. A null
     * cursor leaves every field at 0.
     */
    public BookListInfoItem(Cursor cursor) {
        if (cursor != null) {

            bookListId = cursor.getLong(cursor.getColumnIndex("BookListId"));
            mBeCollectedCount = cursor.getLong(cursor.getColumnIndex("BeCollectedCount"));
            commentCount = cursor.getLong(cursor.getColumnIndex("CommentCount"));

            // Every row loaded this way is logged at error level.
            Logger.e(toString());

        }
    }

    /**
     * The column names must stay identical to those read in the Cursor constructor, or stored rows
     * will not load back.
     */
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();
        values.put("BookListId", bookListId);
        values.put("BeCollectedCount", mBeCollectedCount);
        values.put("CommentCount", commentCount);

        return values;
    }

    @Override
    public String toString() {

        // Pairs are joined with no separator, for example
        // "BookListId=3BeCollectedCount=10CommentCount=2".
        StringBuffer sb = new StringBuffer();

        sb.append("BookListId=" + bookListId);
        sb.append("BeCollectedCount=" + mBeCollectedCount);
        sb.append("CommentCount=" + commentCount);

        return sb.toString();
    }
}
