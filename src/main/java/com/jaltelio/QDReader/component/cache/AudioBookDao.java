/*
 * Reads and writes rows of the audiobook table, keyed by Adid, through the shared ReaderDatabase
 * instance. save checks whether a row exists and then updates or inserts it, and load rebuilds the
 * first matching row as an AudioBookItem.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

/**
 * 有声书
 */

public class AudioBookDao {

    public static boolean save(AudioBookItem item) {
        try {
            boolean isExist = false;
            // Only whether any row exists matters, so the loop stops at the first one; the finally
            // closes the cursor before the write below.
            Cursor cursor = ReaderDatabase.getInstance().query("audiobook", null, "Adid=" + item.Adid, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    isExist = true;
                    break;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            final ContentValues contentValues = item.getContentValues();
            if (isExist) {
                ReaderDatabase.getInstance().update("audiobook", contentValues, "Adid=" + item.Adid, null);
            } else {
                ReaderDatabase.getInstance().insert("audiobook", null, contentValues);
            }
            // True means no exception was thrown; neither the row count from update nor the id
            // from insert is checked.
            return true;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
    }

    public static AudioBookItem load(long bookId) {
        Cursor cursor = null;
        try {
            cursor = ReaderDatabase.getInstance().query("audiobook", null, "Adid=" + bookId, null, null, null, null);
            AudioBookItem audio = null;
            // Only the first row is used; with no matching row null is returned, as it is after an
            // exception.
            while (cursor.moveToNext()) {
                String[] cols = cursor.getColumnNames();
                audio = new AudioBookItem(cursor, cols);
                break;
            }
            return audio;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
