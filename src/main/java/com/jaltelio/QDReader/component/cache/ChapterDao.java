/*
 * Reads and writes the chapter catalog of one book for one user, with the user and book ids handed
 * to DbSession, whose getConnection() supplies the database. No query here filters by book or
 * user, so which rows are seen depends entirely on the connection returned. insertChapters and
 * updateChapters each apply a whole list inside one transaction. The two getters return every row
 * in different orders, and clearChapters empties the table.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

public class ChapterDao extends DbSession {
    public ChapterDao(long qDUserId, long qDBookId)
    {
        super(qDUserId, qDBookId);
    }

    public boolean insertChapters(final ArrayList<ChapterItem> chapters) {
        boolean result = false;
        try {
            if (chapters != null && chapters.size() > 0) {
                // The statement is compiled once and rebound for every item, so the whole batch
                // reuses one prepared insert.
                SQLiteStatement stmt = getConnection()
                        .compileStatement("insert OR IGNORE into chapter (ChapterId,ChapterName,IsVip,Price,UpdateTime,WordsCount,VolumeCode,ExpiredTime,ShowOrder,ChapterIndex,Size)  values (?,?,?,?,?,?,?,?,?,?,?)");
                // The transaction makes the batch all-or-nothing: if any bind or insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls every row back.
                getConnection().beginTransaction();

                for (int i = 0; i < chapters.size(); i++) {
                    ChapterItem item = chapters.get(i);
                    stmt.bindLong(1, item.ChapterId);
                    // A null ChapterName makes bindString throw, so the batch rolls back and the
                    // method returns false; VolumeCode, by contrast, is checked and bound as SQL
                    // NULL.
                    stmt.bindString(2, item.ChapterName);
                    stmt.bindLong(3, item.IsVip);
                    stmt.bindLong(4, item.Price);
                    stmt.bindLong(5, item.UpdateTime);
                    stmt.bindLong(6, item.WordsCount);
                    if (item.VolumeCode == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, item.VolumeCode);
                    }
                    stmt.bindLong(8, item.ExpiredTime);
                    stmt.bindLong(9, item.ShowOrder);
                    stmt.bindLong(10, item.ChapterIndex);
                    // Size is bound as a floating value, unlike the integer columns.
                    stmt.bindDouble(11, item.Size);
                    // A row whose ChapterId already exists is ignored and yields -1; the rest of
                    // the batch is still inserted.
                    if(stmt.executeInsert() == -1) {
                        continue;
                    }
                }
                getConnection().setTransactionSuccessful();
            }

            // A null or empty list also yields true, with nothing written.
            result = true;
        } catch (Exception ex) {
            Logger.exception(ex);
            result = false;
        } finally {
            // endTransaction sits in its own try, so a failure there is logged without changing
            // the result already decided.
            try {
                getConnection().endTransaction();
            } catch (Exception ex) {
                Logger.exception(ex);

            }
        }
        return result;
    }

    /**
     * Updates each chapter matched by ChapterId; ExpiredTime is not among the columns, so its
     * stored value is kept, and chapters with no matching row change nothing because the update
     * count is not checked.
     */
    public boolean updateChapters(final ArrayList<ChapterItem> chapters) {
        boolean result = false;
        try {

            getConnection().beginTransaction();

            for (int i = 0; i < chapters.size(); i++) {
                ChapterItem item = chapters.get(i);
                ContentValues cv = new ContentValues();
                cv.put("ChapterName", item.ChapterName);
                cv.put("IsVip", item.IsVip);
                cv.put("Price", item.Price);
                cv.put("UpdateTime", item.UpdateTime);
                cv.put("WordsCount", item.WordsCount);
                // A null VolumeCode is written as SQL NULL.
                cv.put("VolumeCode", item.VolumeCode);
                cv.put("ShowOrder", item.ShowOrder);
                cv.put("ChapterIndex", item.ChapterIndex);
                cv.put("Size", item.Size);
                getConnection().update("chapter",
                        cv, "ChapterId" + " = " + item.ChapterId, null);
            }

            getConnection().setTransactionSuccessful();
            result = true;
        } catch (Exception ex) {
            Logger.exception(ex);
            result = false;
        } finally {
            try {
                getConnection().endTransaction();
            } catch (Exception ex) {
                Logger.exception(ex);

            }
        }
        return result;
    }


    public ArrayList<ChapterItem> getChapters() {
        ArrayList<ChapterItem> list = new ArrayList<ChapterItem>();
        Cursor c = null;
        try {
            // Sort keys are all ascending, so rows with IsVip 0 come before IsVip 1, then rows are
            // ordered by VolumeCode, ShowOrder, and finally ChapterId.
            c = getConnection().query("chapter", null, null, null, null, null, "IsVip" + "," + "VolumeCode" + "," + "ShowOrder" + "," + "ChapterId");
            while (c.moveToNext()) {
                list.add(new ChapterItem(c));
            }
        } catch (Exception ex) {
            // Errors return whatever rows were read before the failure.
            Logger.exception(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public ArrayList<ChapterItem> getChaptersByIndex() {
        ArrayList<ChapterItem> list = new ArrayList<ChapterItem>();
        Cursor c = null;
        try {
            // Ordering uses only ChapterIndex, ignoring VIP status and volume.
            c = getConnection().query("chapter", null, null, null, null, null, "ChapterIndex");

            while (c.moveToNext()) {
                list.add(new ChapterItem(c));
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
    public void clearChapters()
    {
        // Removes every row of the table in one statement, outside any transaction.
        if(getConnection()!=null){
            getConnection().execSQL("DELETE FROM "+"chapter");
        }
    }
}
