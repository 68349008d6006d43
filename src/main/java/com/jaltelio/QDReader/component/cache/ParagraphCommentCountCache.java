/*
 * Caches per-chapter paragraph comment counts in the para_comment_count table of the reader
 * database. Each row is keyed by book id and chapter id and holds the counts as a JSON string plus
 * a millisecond timestamp. queryEntry reads a row back into an entry, saveEntry inserts a whole
 * entry, and addCommentCount merges one paragraph's count change into the stored row by reading it
 * first and then inserting or updating. Two further methods delete rows for a chapter or a whole
 * book. Failures are logged and reported as null or false rather than thrown.
 */
package com.jaltelio.QDReader.component.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.component.entity.ParagraphCommentCountItem;
import com.jaltelio.QDReader.component.entity.ParagraphCommentCountListEntry;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParagraphCommentCountCache {

    /**
     * Only the first matching row becomes an entry. Returns null when no row matches or when the
     * query or entry construction throws, and the cursor is closed in every case.
     */
    public static ParagraphCommentCountListEntry queryEntry(long bookId, long chapterId) {
        Cursor cursor = null;
        try {
            cursor = ReaderDatabase.getInstance().query("para_comment_count", null,
                    "qdBookId=" + bookId + " AND chapterId=" + chapterId, null, null,
                    null, null);
            ParagraphCommentCountListEntry entry = null;
            if (cursor.moveToNext()) {
                entry = new ParagraphCommentCountListEntry(cursor);
            }
            return entry;
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A null entry counts as success. INSERT OR IGNORE leaves an existing row untouched, and
     * executeInsert then yields -1, which is reported as false.
     */
    public static boolean saveEntry(ParagraphCommentCountListEntry entry) {
        try {
            if (entry != null) {
                SQLiteStatement statement = ReaderDatabase.getInstance().compileStatement(
                        "INSERT OR IGNORE INTO para_comment_count (qdBookId,chapterId,jsonContent,createTime) VALUES (?,?,?,?)");
                statement.bindLong(1, entry.getQDBookId());
                statement.bindLong(2, entry.getChapterId());
                statement.bindString(3, entry.parseToJSON().toString());
                statement.bindLong(4, new Date().getTime());
                long rowId = statement.executeInsert();
                if (rowId == -1) {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
        return true;
    }

    /**
     * Works as a delta: the item's comment count is added to the stored count for the same
     * paragraph id, so a negative count decrements it. Returns the resulting entry, or null on a
     * null item, a failed write or an exception.
     */
    public static ParagraphCommentCountListEntry addCommentCount(long bookId, long chapterId, ParagraphCommentCountItem item) {
        try {
            if (item == null)
                return null;
            ParagraphCommentCountListEntry entry = queryEntry(bookId, chapterId);
            // With no row yet, the new entry holds only this item, whatever its count.
            if (entry == null) {
                entry = new ParagraphCommentCountListEntry();
                entry.setQDBookId(bookId);
                entry.setChapterId(chapterId);
                List<ParagraphCommentCountItem> dataList = new ArrayList<ParagraphCommentCountItem>();
                dataList.add(item);

                entry.setDataList(dataList);
                SQLiteStatement statement = ReaderDatabase.getInstance().compileStatement(
                        "INSERT OR IGNORE INTO para_comment_count (qdBookId,chapterId,jsonContent,createTime) VALUES (?,?,?,?)");
                statement.bindLong(1, bookId);
                statement.bindLong(2, chapterId);
                statement.bindString(3, entry.parseToJSON().toString());
                statement.bindLong(4, new Date().getTime());
                long rowId = statement.executeInsert();
                if (rowId == -1) {
                    return null;
                }
            } else {
                List<ParagraphCommentCountItem> dataList = entry.getDataList();
                if (dataList == null) {
                    dataList = new ArrayList<ParagraphCommentCountItem>();
                }
                int findIndex = -1;
                for (int i = 0; i < dataList.size(); i++) {
                    ParagraphCommentCountItem dataItem = dataList.get(i);
                    // Paragraphs are matched by id, and only the first match is merged. Example: a
                    // stored count of 3 plus an item count of -3 gives 0, and the paragraph is
                    // then dropped below.
                    if (dataItem.getParagraphId() == item.getParagraphId()) {
                        findIndex = i;
                        dataItem.setCommentCount(dataItem.getCommentCount() + item.getCommentCount());
                        // The containSelf flag is copied only when the item adds a positive count,
                        // so a decrement keeps the stored flag.
                        if (item.getCommentCount() > 0)
                            dataItem.setContainSelf(item.getContainSelf());
                        break;
                    }
                }
                if (findIndex == -1) {
                    dataList.add(item);
                } else {
                    ParagraphCommentCountItem dataItem = dataList.get(findIndex);
                    // A merged count at or below zero removes the paragraph from the list, so the
                    // row keeps only paragraphs that still have comments.
                    if (dataItem.getCommentCount() <= 0)
                        dataList.remove(findIndex);
                }
                // The whole entry is serialized again and overwrites the row's JSON and timestamp.
                SQLiteStatement statement = ReaderDatabase.getInstance().compileStatement(
                        "UPDATE para_comment_count SET jsonContent=?,createTime=? WHERE qdbookid=? AND chapterid=?");
                statement.bindString(1, entry.parseToJSON().toString());
                statement.bindLong(2, new Date().getTime());
                statement.bindLong(3, bookId);
                statement.bindLong(4, chapterId);
                long rowId = statement.executeUpdateDelete();
                if (rowId == -1) {
                    return null;
                }
            }
            return entry;
        } catch (Exception e) {
            Logger.exception(e);
            return null;
        }
    }

    /**
     * Deletes every row for the book and chapter. Returns true when at least one row was removed,
     * and false when none was or when the delete throws.
     */
    public static boolean hasChapterEntry(long bookId, long chapterId) {
        try {
            long rowcount = ReaderDatabase.getInstance().delete("para_comment_count", "qdbookid =" + bookId
                    + " AND chapterid=" + chapterId, (String[]) null);
            if (rowcount > 0)
                return true;
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    /**
     * Deletes every row for the book across all chapters. Returns true when at least one row was
     * removed, and false otherwise or on an exception.
     */
    public static boolean hasBookEntries(long bookId) {
        try {
            long rowcount = ReaderDatabase.getInstance().delete("para_comment_count", "qdbookid =" + bookId, (String[]) null);
            if (rowcount > 0)
                return true;
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }
}
