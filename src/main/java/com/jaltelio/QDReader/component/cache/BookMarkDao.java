/*
 * Reads and writes rows of the "bookmark" table: instance methods go through the connection that
 * DbSession supplies for the user and book ids given to the constructor, while the static methods
 * use the shared ReaderDatabase instance and filter by a book id in the query. insertBookMark
 * first tries to overwrite an existing row matched by MarkID, then one matched by position, start
 * index and type, and inserts a new row only when neither matches. The State column drives
 * syncing: markForUpload writes 1, while softDeleteMark, softDeleteMarks and markDeleted write 2.
 * getPendingMarks and getFirstPendingMark read State 0 rows, getPendingMarkIds and
 * getDeletedMarkIds export the MarkIDs of State 1 and State 2 rows, and syncMarks purges State 2
 * rows and applies server changes in one transaction. The display and note queries skip State 2
 * rows.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.component.entity.QDLocalBookMarkItem;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

/**
 * 书签数据库访问实现
 */
public class BookMarkDao extends DbSession {

    /**
     * Both ids go to DbSession, whose getConnection() is used by every instance method here.
     */
    public BookMarkDao(long qdUserId, long bookId) {
        super(qdUserId, bookId);
    }

    /**
     * 插入一条新的书签；若已按MarkId或Position更新了已有书签则返回0，出错返回-1
     *
     * @param markItem
     * @return
     */
    public long insertBookMark(QDBookMarkItem markItem) {
        // lRet stays 0 when either update path succeeds, so 0 means an existing row was
        // overwritten and only a fresh insert returns the insert's own result.
        long lRet = 0;
        Cursor cursor = null;
        try {
            // 根据MarkId更新书签
            if (updateByMarkId(markItem)) {
                return lRet;
            }
            // 根据Position更新书签
            if (updateByPosition(markItem)) {
                return lRet;
            }

            ContentValues values = markItem.getContentValues();
            // The item's ID is dropped so it is not written into the new row's ID column.
            values.remove("ID");

            lRet = getConnection().insert("bookmark", null, values);
        } catch (Exception e) {
            // The update helpers catch and log their own failures and report false, which falls
            // through to the insert; an exception reaching here, e.g. from the insert, becomes -1.
            Logger.exception(e);
            lRet = -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return lRet;
    }

    /**
     * 书签是否存在
     * @param qdBookId
     * @param position
     * @param position2
     * @return
     */
    public static boolean hasBookMark(int qdBookId, int position, int position2) {
        Cursor cursor = null;
        try {
            StringBuilder sbHead = new StringBuilder();
            // For (7, 12, 3) this builds "BookId = 7 And Position=12 And Position2=3"; unlike the
            // instance methods it does not exclude State 2 rows.
            sbHead.append("BookId").append(" = ").append(qdBookId).append(" And ").append("Position").append("=").append(position)
                    .append(" And ").append("Position2").append("=").append(position2);

            cursor = ReaderDatabase.getInstance().query("bookmark", null, sbHead.toString(), null, null, null, "CreateTime"
                    + " desc");
            // True as soon as one matching row exists; the CreateTime ordering does not affect the
            // answer.
            return cursor.moveToNext() ? true : false;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns every row for the book, newest CreateTime first; on an error it returns whatever
     * rows were read before the failure, possibly none, and never null.
     */
    public static ArrayList<QDLocalBookMarkItem> getLocalBookMarks(int qdBookId) {

        Cursor cursor = null;
        ArrayList<QDLocalBookMarkItem> arrayList = new ArrayList<QDLocalBookMarkItem>();

        try {
            StringBuilder sbHead = new StringBuilder();
            sbHead.append("BookId").append(" = ").append(qdBookId);

            cursor = ReaderDatabase.getInstance().query("bookmark", null, sbHead.toString(), null, null, null,
                    "CreateTime" + " desc");

            while (cursor.moveToNext()) {
                arrayList.add(new QDLocalBookMarkItem(cursor));
            }

        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }

    public static boolean insertLocalBookMark(QDLocalBookMarkItem markItem) {
        ContentValues values = markItem.getContentValues();
        // Drops the "Id" entry before inserting; no exception is caught here, so database failures
        // reach the caller, and a non-negative insert result counts as success.
        values.remove("Id");
        long lResult = ReaderDatabase.getInstance().insert("bookmark", null, values);

        return lResult >= 0;
    }

    public static boolean deleteLocalBookMark(QDLocalBookMarkItem markItem) {
        try {
            // True only when at least one row with that id was deleted; exceptions are logged and
            // give false.
            long result = ReaderDatabase.getInstance().delete("bookmark", "id = " + markItem.Id, null);
            if (result > 0)
                return true;
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    public static void deleteLocalBookMarks(ArrayList<QDLocalBookMarkItem> list) throws Exception {
        try {
            // All deletes share one transaction; setTransactionSuccessful is only reached after
            // every delete returned, and an exception skips it, is logged and is not rethrown.
            ReaderDatabase.getInstance().beginTransaction();
            for (QDLocalBookMarkItem markItem :
                    list) {
                ReaderDatabase.getInstance().delete("bookmark", "id = " + markItem.Id, null);
            }
            ReaderDatabase.getInstance().setTransactionSuccessful();

        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            ReaderDatabase.getInstance().endTransaction();
        }
    }

    /**
     * 根据书签的MarkId从本地库中更新一条记录
     *
     * @param markItem
     * @return
     */
    private boolean updateByMarkId(QDBookMarkItem markItem) {
        // 有些MarkId为空
        if (markItem.MarkID == -1)
            return false;

        Cursor cursor = null;

        StringBuilder sbHead = new StringBuilder();
        // Gives a selection such as "MarkID=42"; with the CreateTime ascending order, the oldest
        // matching row is the one updated.
        sbHead.append("MarkID").append("=").append(markItem.MarkID);

        try {
            // 查询本地获取到
            cursor = getConnection().query("bookmark", null, sbHead.toString(), null, null, null, "CreateTime");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                QDBookMarkItem item = new QDBookMarkItem(cursor);
                ContentValues values = markItem.getContentValues();
                values.remove("ID");
                // 保留本地的状态
                values.remove("State");

                // Only that single row is updated, by its ID; other rows sharing the MarkID stay
                // unchanged.
                getConnection().update("bookmark", values, "ID" + "=" + item.ID, null);

                return true;
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * 根据书签的Position从本地库中更新一条记录
     *
     * @param markItem
     * @return
     */
    private boolean updateByPosition(QDBookMarkItem markItem) {
        Cursor cursor = null;

        StringBuilder sbHead = new StringBuilder();
        // For Position 12, Position2 3, StartIndex 40 and Type 1 this builds "Position=12 and
        // Position2=3 and StartPos=40 and Type=1 and State<>2", so soft-deleted rows are never
        // revived by a position match.
        sbHead.append("Position").append("=").append(markItem.Position).append(" and ").append("Position2").append("=")
                .append(markItem.Position2).append(" and ")
                .append("StartPos").append("=").append(markItem.StartIndex).append(" and ").append("Type").append("=")
                .append(markItem.Type).append(" and ").append("State").append("<>").append(2);
        try {
            // 查询本地获取到
            cursor = getConnection().query("bookmark", null, sbHead.toString(), null, null, null, "CreateTime");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                QDBookMarkItem item = new QDBookMarkItem(cursor);
                ContentValues values = markItem.getContentValues();
                // Unlike updateByMarkId, State is kept in the values, so the incoming item's State
                // overwrites the stored one.
                values.remove("ID");

                getConnection().update("bookmark", values, "ID" + "=" + item.ID, null);
                return true;
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * 判断书签是否重复
     *
     * @param item
     * @return
     */
    public boolean hasSameMark(QDBookMarkItem item) {
        Cursor cursor = null;

        StringBuilder sbHead = new StringBuilder();
        // Same match as updateByPosition minus StartPos, so two marks at the same position and
        // type count as duplicates even if their start indexes differ.
        sbHead.append("Position").append("=").append(item.Position).append(" and ").append("Position2").append("=")
                .append(item.Position2).append(" and ").append("Type").append("=").append(item.Type).append(" and ")
                .append("State").append("<>").append(2);

        try {
            // 查询本地获取到
            cursor = getConnection().query("bookmark", null, sbHead.toString(), null, null, null, "CreateTime");
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * 向屏幕书签显示提供数据
     *
     * @return
     */
    public ArrayList<QDBookMarkItem> getDisplayMarks() {
        Cursor cursor = null;

        ArrayList<QDBookMarkItem> pendingMarks = new ArrayList<QDBookMarkItem>();
        try {
            ArrayList<QDBookMarkItem> list = new ArrayList<QDBookMarkItem>();
            StringBuilder sbHead = new StringBuilder();
            sbHead.append("State").append(" <> ").append(2);
            // Rows with State 2 are hidden; newest first, which decides which automatic mark is
            // kept below.
            cursor = getConnection().query("bookmark", null, sbHead.toString(), null, null, null, "CreateTime" + " DESC");
            while (cursor.moveToNext()) {
                list.add(new QDBookMarkItem(cursor));
            }

            // 添加自动书签
            boolean hasAutoMark = false;
            // Keeps only the first Type 1 row, which is the newest, and stops scanning at the next
            // Type 1 row.
            for (QDBookMarkItem item : list) {
                if (item.Type == 1) {
                    if (!hasAutoMark) {
                        pendingMarks.add(item);
                        hasAutoMark = true;
                        continue;
                    }
                    break;
                }
            }

            // 添加手动书签
            for (QDBookMarkItem item : list) {
                // Every Type 2 row follows in newest-first order, so for row types [2, 1, 2, 1]
                // the result is the second row, then the first, then the third; other types are
                // left out.
                if (item.Type == 2) {
                    pendingMarks.add(item);
                }
            }

        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pendingMarks;
    }

    /**
     * 显示笔记列表页面的数据
     *
     * @return
     */
    public ArrayList<QDBookMarkItem> getNoteMarks() {
        Cursor cursor = null;

        ArrayList<QDBookMarkItem> pendingMarks = new ArrayList<QDBookMarkItem>();
        try {
            StringBuilder sbSelection = new StringBuilder();
            // Builds "(Type == 3 OR Type == 4) AND State <> 2", newest first.
            sbSelection.append("(").append("Type").append(" == ").append(3).append(" OR ")
                    .append("Type").append(" == ").append(4).append(") AND ")
                    .append("State").append(" <> ").append(2);

            // select * from bookmark where (Type == 3 OR Type == 4) AND State <> 2
            cursor = getConnection().query("bookmark", null, sbSelection.toString(), null, null, null, "CreateTime" + " DESC");
            while (cursor.moveToNext()) {
                pendingMarks.add(new QDBookMarkItem(cursor));
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pendingMarks;
    }

    /**
     * 标记书签为待上传
     *
     * @param item
     * @return
     */
    public boolean markForUpload(QDBookMarkItem item) {
        // The passed item's State is changed in place as well, and updateMark then rewrites all of
        // its columns by ID.
        item.State = 1;
        return updateMark(item);
    }

    public int countType2Marks() {
        Cursor cursor = null;
        int size = 0;
        try {
            // Counts every Type 2 row, including State 2 ones; the sort order does not affect the
            // count, and an error yields 0.
            cursor = getConnection().query("bookmark", null,
                    "Type" + " == " + 2,
                    null, null, null, "CreateTime" + " DESC");

            size = cursor.getCount();

        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return size;
    }

    /**
     * 获取第一个状态为待上传的书签
     *
     * @param qdBookId
     * @return
     */
    public QDBookMarkItem getFirstPendingMark(long qdBookId) {
        Cursor cursor = null;

        try {
            StringBuilder sbHead = new StringBuilder();
            sbHead.append("State").append("=").append(0);

            // select * from bookmark where State=0
            cursor = getConnection().query("bookmark", null, sbHead.toString(), null, null, null, "CreateTime" + " DESC");
            // Returns the newest State 0 row, or null when there is none or the query fails.
            if (cursor.moveToNext()) {
                return new QDBookMarkItem(cursor);
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * 根据ID更新数据库操作
     *
     * @param item
     * @return
     */
    public boolean updateMark(QDBookMarkItem item) {
        // Writes every value from getContentValues except ID to the row whose ID equals item.ID;
        // true when at least one row changed, and exceptions are not caught here.
        ContentValues values = item.getContentValues();
        values.remove("ID");

        return getConnection().update("bookmark", values, "ID" + " = " + item.ID, null) > 0;
    }

    /**
     * 标记书签为等待删除状态，后续等本地状态与服务器同步后再删除
     *
     * @param item
     * @return
     */
    public boolean softDeleteMark(QDBookMarkItem item) {
        // The row stays in the table with State 2, hidden from the display and note lists and
        // reported by getDeletedMarkIds until syncMarks deletes it.
        item.State = 2;
        return updateMark(item);
    }

    /**
     * 标记书签为等待删除状态，后续等本地状态与服务器同步后再删除
     *
     * @param list
     * @return
     */
    public boolean softDeleteMarks(ArrayList<QDBookMarkItem> list) throws Exception {
        // result holds only the last item's update outcome, so an empty list returns false;
        // exceptions still reach endTransaction in the finally block and then the caller.
        boolean result = false;
        try {
            getConnection().beginTransaction();
            for (QDBookMarkItem item : list) {
                item.State = 2;
                result = updateMark(item);
            }
            getConnection().setTransactionSuccessful();
        } finally {
            getConnection().endTransaction();
        }
        return result;
    }

    /**
     * 标记一个数据库状态为已经删除的书签
     *
     * @param item
     * @return
     */
    public boolean markDeleted(QDBookMarkItem item) {
        item.State = 2;
        // Writes the set from getDeleteContentValues instead of the item's full column set used by
        // updateMark.
        ContentValues values = item.getDeleteContentValues();

        return getConnection().update("bookmark", values, "ID" + " = " + item.ID, null) > 0;
    }

    /**
     * 获取本地所有等待上传的书签
     *
     * @return
     */
    public ArrayList<QDBookMarkItem> getPendingMarks() {
        Cursor cursor = null;

        ArrayList<QDBookMarkItem> pendingMarks = new ArrayList<QDBookMarkItem>();
        try {
            StringBuilder sbHead = new StringBuilder();
            // State 0 rows, newest first; unlike getFirstPendingMark, all of them are returned.
            sbHead.append("State").append("=").append(0);

            // select * from bookmark where State=0
            cursor = getConnection().query("bookmark", null, sbHead.toString(), null, null, null, "CreateTime" + " DESC");
            while (cursor.moveToNext()) {
                pendingMarks.add(new QDBookMarkItem(cursor));
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return pendingMarks;
    }

    public String getPendingMarkIds() {
        Cursor cursor = null;
        String ids = "";
        try {
            StringBuilder sbHead = new StringBuilder();
            sbHead.append("State").append("=").append(1);

            // select * from bookmark where State=1
            cursor = getConnection().query("bookmark", null, sbHead.toString(), null, null, null, "CreateTime" + " DESC");
            while (cursor.moveToNext()) {
                // MarkIDs of State 1 rows are joined with a trailing comma, e.g. 5 and 9 give
                // "5,9,", trimmed below to "5,9"; no rows leave "".
                ids += cursor.getLong(cursor.getColumnIndex("MarkID")) + ",";
            }
            ids = (ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids);
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return ids;
    }

    public String getDeletedMarkIds() {
        Cursor cursor = null;
        String ids = "";
        try {
            StringBuilder sbHead = new StringBuilder();
            sbHead.append("State").append("=").append(2);

            // select * from bookmark where State=2
            cursor = getConnection().query("bookmark", null, sbHead.toString(), null, null, null, "CreateTime" + " DESC");
            while (cursor.moveToNext()) {
                // Same joining as getPendingMarkIds but for State 2 rows, so soft-deleted marks
                // can be reported before syncMarks removes them.
                ids += cursor.getLong(cursor.getColumnIndex("MarkID")) + ",";
            }
            ids = (ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids);

        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return ids;
    }

    public boolean syncMarks(ArrayList<QDBookMarkItem> modifiedMarks, ArrayList<Long> deletedMarks) {
        try {
            // BEGIN
            getConnection().beginTransaction();
            // 清理已经被标记为删除的书签
            getConnection().delete("bookmark", "State" + "=" + 2, null);

            // Modified marks are inserted as new rows with ID dropped, bypassing insertBookMark's
            // matching; since the MarkID deletes run afterwards, a MarkID present in both lists
            // ends up removed.
            for (QDBookMarkItem item : modifiedMarks) {
                ContentValues values = item.getContentValues();
                values.remove("ID");
                getConnection().insert("bookmark", null, values);
            }

            for (Long markId : deletedMarks) {
                getConnection().delete("bookmark", "MarkID" + "=" + markId, null);
            }

            // END
            getConnection().setTransactionSuccessful();

        } catch (Exception e) {
            // Any failure is logged and returns false; setTransactionSuccessful is then skipped.
            Logger.exception(e);
            return false;
        } finally {
            try {
                // endTransaction gets its own try so an exception from it is logged instead of
                // escaping the finally block.
                getConnection().endTransaction();
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        return true;

    }

}
