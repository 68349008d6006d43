/*
 * Caches author comments per book and chapter in the authorcomment table. load reads back the
 * first stored row, and save inserts one stamped with the current time without overwriting.
 * hasComment and hasComments delete the stored rows for a chapter or for a whole book and report
 * whether any were removed.
 */
package com.jaltelio.QDReader.component.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.component.entity.AuthorCommentsInfo;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.Date;

public class AuthorCommentDao {

    public static AuthorCommentsInfo load(long qdBookId, long chapterId) {
        Cursor cursor = null;
        try {
            cursor = ReaderDatabase.getInstance().query(
                    "authorcomment", null, "qdBookId=" + qdBookId + " AND chapterId="
                            + chapterId, null, null, null, null);
            AuthorCommentsInfo authorComment = null;
            while (cursor.moveToNext()) {
                authorComment = new AuthorCommentsInfo(cursor);
                break;
            }
            return authorComment;
        } catch (Exception ex) {
            Logger.exception(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @return 返回true只可说明你执行了插入数据的操作，否则执行的是不插入操作
     * 如果没有BookId和ChapterId的记录，则执行插入操作
     */
    public static boolean save(AuthorCommentsInfo authorComment) {
        try {
            if (authorComment != null) {
                // INSERT OR IGNORE lets a conflicting row be skipped instead of throwing; the
                // comment is stored as its JSON text.
                SQLiteStatement stat = ReaderDatabase
                        .getInstance()
                        .compileStatement("INSERT OR IGNORE INTO authorcomment (qdBookId,chapterId,jsonContent,createTime)  VALUES (?,?,?,?)");
                stat.bindLong(1, authorComment.getQdBookId());
                stat.bindLong(2, authorComment.getChapterId());
                stat.bindString(3, authorComment.parseToJSON().toString());
                stat.bindLong(4, new Date().getTime());
                long insertId = stat.executeInsert();
                // executeInsert yields -1 when no row was added, such as when the insert was
                // ignored, so false here means nothing was written.
                if (insertId != -1) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
        // Reached only when authorComment is null: nothing is written, yet true is returned.
        return true;
    }

    public static boolean hasComment(long qdBookId, long chapterId) {
        try {
            // Deletes the rows for this book and chapter; true means at least one was deleted,
            // false means none matched or the delete threw.
            int nCount = ReaderDatabase.getInstance()
                    .delete("authorcomment", "qdbookid =" + qdBookId + " AND chapterid=" + chapterId,
                            null);

            if (nCount > 0)
                return true;
        } catch (Exception e) {
            Logger.exception(e);
        }

        return false;
    }

    public static boolean hasComments(long qdBookId) {
        try {
            // Works like hasComment but deletes every row for the book, whatever the chapter.
            int nCount = ReaderDatabase.getInstance()
                    .delete("authorcomment", "qdbookid =" + qdBookId,
                            null);

            if (nCount > 0)
                return true;
        } catch (Exception e) {
            Logger.exception(e);
        }

        return false;
    }
}
