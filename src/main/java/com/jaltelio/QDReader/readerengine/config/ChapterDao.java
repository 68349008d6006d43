/*
 * Stores and reads a book's chapter list as rows of the txtchapter table in the shared
 * ReaderDatabase, with Bookmark objects as the row model. loadChapters returns one book's rows
 * ordered by ChapterId. replaceChapters swaps all of a book's rows for a new list inside one
 * transaction.
 */
package com.jaltelio.QDReader.readerengine.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.readerengine.entity.bookmark.Bookmark;

import java.util.ArrayList;

public class ChapterDao {
    /**
     * Maps each row's ChapterId, ChapterName, BookId and Position into a new Bookmark. Any
     * exception is logged, and the rows read before it are still returned, so an error and an
     * unknown book both give a list that may be empty but is not null. The cursor is closed in
     * finally whether or not the loop finished.
     */
    public static ArrayList<Bookmark> loadChapters(int bookId)
    {
        ArrayList<Bookmark> bookmarks = new ArrayList();
        Cursor cursor = null;
        try
        {
            String whereClause = "BookId=" + bookId;
            String orderBy = "ChapterId";
            cursor = ReaderDatabase.getInstance().query("txtchapter", null, whereClause, null, null, null, orderBy);
            while (cursor.moveToNext())
            {
                Bookmark bm = new Bookmark();
                bm.ChapterId = cursor.getLong(cursor.getColumnIndex("ChapterId"));
                bm.ChapterName = cursor.getString(cursor.getColumnIndex("ChapterName"));
                bm.BookId = cursor.getInt(cursor.getColumnIndex("BookId"));
                bm.Position = cursor.getInt(cursor.getColumnIndex("Position"));
                bookmarks.add(bm);
            }
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookmarks;
    }

    /**
     * Deletes every row of the book, then inserts one row per chapter. If any step throws,
     * setTransactionSuccessful is skipped, so the transaction ends without being marked successful
     * and false is returned instead of the exception.
     */
    public static boolean replaceChapters(ArrayList<Bookmark> chapters, int bookId)
            throws Exception
    {
        boolean success = true;
        try
        {
            ReaderDatabase.getInstance().beginTransaction();
            ReaderDatabase.getInstance().delete("txtchapter", "BookId=" + bookId, (String[])null);
            for (Bookmark chapter : chapters) {
                ContentValues values = chapter.toContentValues();
                // ChapterId is taken out of each row's values, so the stored row does not take its
                // id from the Bookmark.
                values.remove("ChapterId");
                ReaderDatabase.getInstance().insert("txtchapter", null, values);
            }
            ReaderDatabase.getInstance().setTransactionSuccessful();
        }
        catch (Exception e)
        {
            success = false;
            Logger.exception(e);
        }
        finally
        {
            ReaderDatabase.getInstance().endTransaction();
        }
        return success;
    }
}
