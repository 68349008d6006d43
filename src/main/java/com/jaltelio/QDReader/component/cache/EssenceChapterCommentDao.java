/*
 * Caches a comment list per book and chapter pair in the "essence_chaptercomment" table of the
 * ReaderDatabase singleton. Each entry is stored as JSON text together with the time it was
 * written. Static methods read one pair's entry, insert one, delete one pair, or delete every
 * entry of a book, and each method catches and logs its own errors.
 */
package com.jaltelio.QDReader.component.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.component.entity.EssenceChapterCommentListEntry;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.Date;

public class EssenceChapterCommentDao {
    public static EssenceChapterCommentListEntry getChapterComment(long bookId, long chapterId) {
        Cursor cursor = null;
        EssenceChapterCommentListEntry commentEntry = null;
        try {
            cursor = ReaderDatabase.getInstance().query(
                    "essence_chaptercomment",
                    null,
                    "qdBookId=" + bookId + " AND chapterId=" + chapterId,
                    null,
                    null,
                    null,
                    null);


            // Only the first matching row is read; no match returns null, the same value returned
            // on error.
            if (cursor.moveToNext()) {
                commentEntry = new EssenceChapterCommentListEntry(cursor);
            }


            return commentEntry;
        } catch (Exception ex) {
            Logger.exception(ex);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static boolean insertChapterComment(EssenceChapterCommentListEntry commentListEntry) {
        if (commentListEntry != null)
            try {
                // Under OR IGNORE, a rejected row yields -1 from executeInsert, which is reported
                // as false.
                String sql =
                        "INSERT OR IGNORE INTO essence_chaptercomment (qdBookId,chapterId,jsonContent,createTime)  VALUES (?,?,?,?)";
                SQLiteStatement stmt = ReaderDatabase.getInstance().compileStatement(sql);

                stmt.bindLong(1, commentListEntry.getQdBookId());
                stmt.bindLong(2, commentListEntry.getChapterId());
                // The entry is serialized through parseToJSON, and createTime is the current clock
                // in milliseconds.
                stmt.bindString(3, commentListEntry.parseToJSON().toString());
                stmt.bindLong(4, new Date().getTime());

                long result = stmt.executeInsert();
                return result != -1;
            } catch (Exception ex) {
                Logger.exception(ex);
                return false;
            }
        // A null entry returns true with nothing written.
        return true;
    }

    public static boolean deleteChapterComment(long bookId, long chapterId) {
        int chapterCount = 0;
        try {
            // The lowercase column names still match qdBookId and chapterId because SQLite
            // compares column names case-insensitively.
            chapterCount = ReaderDatabase.getInstance().delete(
                    "essence_chaptercomment", "qdbookid =" + bookId + " AND chapterid=" + chapterId, null);

            // Returns false both when nothing matched and when the delete failed.
            return chapterCount > 0;
        } catch (Exception ex) {
            Logger.exception(ex);
            return false;
        }
    }

    public static boolean deleteChapterComments(long bookId) {
        int chapterCount = 0;
        try {
            chapterCount = ReaderDatabase.getInstance().delete(
                    "essence_chaptercomment", "qdbookid =" + bookId, null);

            // Removes all cached comments of the book; a book with none returns false.
            return chapterCount > 0;
        } catch (Exception ex) {
            Logger.exception(ex);
            return false;
        }
    }
}
