/*
 * Stores and reads the chapter list of one EPUB book for one user, using the connection DbSession
 * provides and a table also named "chapter". Besides the usual catalog columns, each row stores a
 * start point, an end point, a level and a downloaded flag. insertChapters writes a batch in one
 * transaction, getChapters returns all rows, and clearChapters deletes them all.
 */
package com.jaltelio.QDReader.component.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.component.entity.qdepub.EpubChapterItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

public class EpubChapterDao extends DbSession {
    public EpubChapterDao(long qDUserId, long qDBookId) {
        super(qDUserId, qDBookId);
    }

    public boolean insertChapters(final ArrayList<EpubChapterItem> chapters) {
        boolean result = false;
        try {
            if (chapters != null && chapters.size() > 0) {
                SQLiteStatement stmt = getConnection()
                        .compileStatement("insert OR IGNORE into chapter (ChapterId,ChapterName,IsVip,Price,UpdateTime,WordsCount,VolumeCode,ExpiredTime,ShowOrder,ChapterIndex,Size,StartPoint,EndPoint,Level,IsDownloaded)  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // The transaction wraps the loop, so the batch commits only after every item is
                // bound and inserted.
                getConnection().beginTransaction();

                for (int i = 0; i < chapters.size(); i++) {
                    EpubChapterItem item = chapters.get(i);
                    stmt.bindLong(1, item.ChapterId);
                    // A null ChapterName makes bindString throw, which rolls back the whole batch
                    // and returns false.
                    stmt.bindString(2, item.ChapterName);
                    stmt.bindLong(3, item.IsVip);
                    stmt.bindLong(4, item.Price);
                    stmt.bindLong(5, item.UpdateTime);
                    stmt.bindLong(6, item.WordsCount);
                    // A null VolumeCode is stored as an empty string, so readers get "" rather
                    // than null here.
                    stmt.bindString(7, item.VolumeCode == null ? "" : item.VolumeCode);
                    stmt.bindLong(8, item.ExpiredTime);
                    stmt.bindLong(9, item.ShowOrder);
                    stmt.bindLong(10, item.ChapterIndex);
                    stmt.bindDouble(11, item.Size);
                    // The start point, end point and level come from getters and are stored as
                    // integers.
                    stmt.bindLong(12, item.getStartPoint());
                    stmt.bindLong(13, item.getEndPoint());
                    stmt.bindLong(14, item.getLevel());
                    // The boolean download flag is stored as 1 or 0.
                    stmt.bindLong(15, item.isDownLoad ? 1 : 0);
                    // An ignored duplicate returns -1 and is skipped; a failed insert throws, which
                    // leaves the transaction unmarked, so endTransaction rolls back the whole batch.
                    stmt.executeInsert();
                }
                getConnection().setTransactionSuccessful();
            }

            // A null or empty list returns true, with nothing written.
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

    public ArrayList<EpubChapterItem> getChapters() {
        ArrayList<EpubChapterItem> list = new ArrayList<EpubChapterItem>();
        Cursor c = null;
        try {
            // Uses the same ordering as ChapterDao.getChapters: IsVip, VolumeCode, ShowOrder, then
            // ChapterId, all ascending.
            c = getConnection().query("chapter", null, null, null,
                    null, null, "IsVip" + ","
                            + "VolumeCode" + ","
                            + "ShowOrder" + ","
                            + "ChapterId");
            while (c.moveToNext()) {
                list.add(new EpubChapterItem(c));
            }
        } catch (Exception ex) {
            // Errors return the rows read before the failure.
            Logger.exception(ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public void clearChapters() {
        // Deletes every row in the table without a transaction.
        if (getConnection() != null) {
            getConnection().execSQL(
                    "DELETE FROM " + "chapter");
        }
    }
}
