/*
 * Stores and reads sentence mark lines for one book and user in the "sentence_markline" table,
 * passing 5 to QDBookMarkItem for every conversion between item and row. The constructor builds a
 * filter prefix of book and user conditions, and each query appends its own condition to it.
 * insert stamps the DAO's ids onto the item, then updateIfExists looks for a live row at the same
 * positions and type: a match is overwritten in place, otherwise a new row is inserted. update and
 * delete match rows by ID alone, without the book or user filter.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltelio.QDReader.component.entity.QDBookMarkItem;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

public class BookMarkLineDao
{

    /**
     * Always ends in " AND ", so a condition must follow it; e.g. bookId 7 and userId 3 give
     * "qdBookId=7 AND qdUserId=3 AND ".
     */
    private String filter;
    private long bookId;
    private long userId;

    public BookMarkLineDao(long bookId, long userId)
    {
        filter = "";
        this.bookId = bookId;
        this.userId = userId;
        filter = (new StringBuilder()).append("qdBookId=").append(bookId).append(" AND qdUserId=").append(userId).append(" AND ").toString();
    }

    // Overwrites a stored mark line at the same position instead of adding a duplicate; true if one was found.
    private boolean updateIfExists(QDBookMarkItem qdbookmarkitem)
    {
        Cursor cursor = null;
        boolean flag;
        try
        {
            // Rows with State 2 are skipped, and sorting by CreateTime ascending means moveToFirst
            // picks the oldest of several matches.
            cursor = ReaderDatabase.getInstance().query("sentence_markline", null, (new StringBuilder()).append(filter).append("Position=").append(qdbookmarkitem.Position).append(" and Position2=").append(qdbookmarkitem.Position2).append(" and StartPos=").append(qdbookmarkitem.StartIndex).append(" and Type=").append(qdbookmarkitem.Type).append(" and State<>2").toString(), null, null, null, "CreateTime");
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                QDBookMarkItem existing = new QDBookMarkItem(cursor, 5);
                ContentValues contentvalues = qdbookmarkitem.getContentValues(5);
                // Removing ID keeps the stored row's ID from being overwritten by the incoming
                // item's ID.
                contentvalues.remove("ID");
                ReaderDatabase.getInstance().update("sentence_markline", contentvalues, (new StringBuilder()).append("ID=").append(existing.ID).toString(), null);
                flag = true;
            } else
            {
                flag = false;
            }
        }
        catch (Exception exception)
        {
            // A failure reports no match, so insert goes on to try a fresh insert.
            Logger.exception(exception);
            flag = false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return flag;
    }

    // Returns 0 when an existing mark line was updated, -1 on failure, otherwise the new row id.
    public long insert(QDBookMarkItem qdbookmarkitem)
    {
        long rowId = -1L;
        Cursor cursor = null;
        try
        {
            // Stamped before matching so the row written by either branch carries this DAO's book
            // and user.
            qdbookmarkitem.qdBookId = bookId;
            qdbookmarkitem.qdUserId = userId;

            if (updateIfExists(qdbookmarkitem))
            {
                rowId = 0L;
            } else
            {
                ContentValues contentvalues = qdbookmarkitem.getContentValues(5);
                // Without ID the database assigns a new row id, which becomes the return value.
                contentvalues.remove("ID");
                rowId = ReaderDatabase.getInstance().insert("sentence_markline", null, contentvalues);
            }
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
            rowId = -1L;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return rowId;
    }

    public ArrayList<QDBookMarkItem> getAll()
    {
        Cursor cursor;
        ArrayList<QDBookMarkItem> arraylist;
        arraylist = new ArrayList<QDBookMarkItem>();
        cursor = null;
        try
        {
            // Newest first; a failure part-way returns the items read so far, and a null cursor
            // ends up as an empty list.
            cursor = ReaderDatabase.getInstance().query("sentence_markline", null, (new StringBuilder()).append(filter).append("Type == ").append(5).append(" AND State <> 2").toString(), null, null, null, "CreateTime DESC");
            while (cursor.moveToNext())
            {
                arraylist.add(new QDBookMarkItem(cursor, 5));
            }
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return arraylist;
    }

    public boolean update(QDBookMarkItem qdbookmarkitem)
    {
        qdbookmarkitem.qdBookId = bookId;
        qdbookmarkitem.qdUserId = userId;
        ContentValues contentvalues = qdbookmarkitem.getContentValues(5);
        contentvalues.remove("ID");
        // True when at least one row changed; the item's ID must already be set.
        return ReaderDatabase.getInstance().update("sentence_markline", contentvalues, (new StringBuilder()).append("ID = ").append(qdbookmarkitem.ID).toString(), null) > 0;
    }

    public boolean delete(QDBookMarkItem qdbookmarkitem)
    {
        // Only ID is matched, so a row of another book or user with that ID is removed too.
        return ReaderDatabase.getInstance().delete("sentence_markline", (new StringBuilder()).append("ID = ").append(qdbookmarkitem.ID).toString(), (String[]) null) > 0;
    }
}
