/*
 * Persists VolumeItem rows in the "volume" table through the connection inherited from DbSession,
 * which receives the book and user ids. replaceAll writes a whole list inside one transaction,
 * getAll reads every row back, and deleteAll empties the table.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

public class VolumeDao extends DbSession
{

    public VolumeDao(long bookId, long userId)
    {
        super(bookId, userId);
    }

    public void replaceAll(ArrayList<VolumeItem> arraylist)
    {
        try
        {
            getConnection().beginTransaction();
            int i = 0;
            // An empty list writes nothing and still marks the transaction successful.
            do
            {
                if (i >= arraylist.size())
                {
                    break;
                }
                ContentValues contentvalues = arraylist.get(i).getContentValues();
                // Replace inserts the row or overwrites one whose key conflicts, so rewriting the
                // same volumes does not duplicate them.
                getConnection().replace("volume", null, contentvalues);
                i++;
            } while (true);
            // Reached only after every row is written, so a failure part-way leaves the
            // transaction unmarked when it ends.
            getConnection().setTransactionSuccessful();
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
        }
        finally
        {
            try
            {
                // Runs on every path so the transaction is always closed; its own failure is only
                // logged.
                getConnection().endTransaction();
            }
            catch (Exception exception1)
            {
                Logger.exception(exception1);
            }
        }
    }

    public ArrayList<VolumeItem> getAll()
    {
        Cursor cursor;
        ArrayList<VolumeItem> arraylist;
        arraylist = new ArrayList<VolumeItem>();
        cursor = null;
        try
        {
            // No selection or order, so every row in the table is returned in the database's
            // order.
            cursor = getConnection().query("volume", null, null, null, null, null, null);
            while (cursor.moveToNext())
            {
                arraylist.add(new VolumeItem(cursor));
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

    public void deleteAll()
    {
        // Unlike the other methods, failures here are not caught and reach the caller.
        getConnection().execSQL("DELETE FROM volume");
    }
}
