/*
 * Keeps per-user key/value strings in the "userextra" table, using static methods only. Keys and
 * values placed into SQL text are passed through escape first, while values written through
 * ContentValues are stored as given. saveExtra checks whether a row for the user and key exists
 * and then updates or inserts it, getExtra reads the value back, and updateExtra rewrites the
 * value for a key with raw SQL. Failures are logged and reported as false or null rather than
 * thrown.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

public class UserExtraDao
{

    public UserExtraDao()
    {
    }

    // Doubles single quotes so the text can sit inside a quoted SQL literal.
    private static String escape(String text)
    {
        // E.g. "it's" becomes "it''s"; null stays null and is then appended as the text "null".
        return text == null ? null : text.replace("'", "''");
    }

    public static boolean updateExtra(String key, String value)
    {
        boolean flag;
        try
        {
            // No user condition, so the key's row for every user changes; true even when no row
            // matched.
            ReaderDatabase.getInstance().execSQL((new StringBuilder()).append("update userextra set Value='").append(escape(value)).append("' where Key='").append(escape(key)).append("'").toString());
            flag = true;
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
            flag = false;
        }
        return flag;
    }

    public static boolean saveExtra(long userId, String key, String value)
    {
        try
        {
            // Used only to decide between update and insert; the cursor is closed before either
            // write.
            Cursor cursor = ReaderDatabase.getInstance().query("userextra", null, (new StringBuilder()).append("QDUserId = ").append(userId).append(" and Key='").append(escape(key)).append("'").toString(), null, null, null, null);
            boolean flag;
            ContentValues contentvalues;
            if (cursor.moveToNext())
            {
                flag = true;
            } else
            {
                flag = false;
            }
            cursor.close();
            contentvalues = new ContentValues();
            contentvalues.put("QDUserId", Long.valueOf(userId));
            contentvalues.put("Key", key);
            // ContentValues carries the raw key and value, so no escaping is applied here.
            contentvalues.put("Value", value);
            if (flag)
            {
                ReaderDatabase.getInstance().update("userextra", contentvalues, (new StringBuilder()).append("QDUserId=").append(userId).append(" and Key='").append(escape(key)).append("'").toString(), null);
            } else
            {
                ReaderDatabase.getInstance().insert("userextra", null, contentvalues);
            }
            return true;
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
            return false;
        }
    }

    public static String getExtra(long userId, String key)
    {
        String value = null;
        Cursor cursor = null;
        try
        {
            cursor = ReaderDatabase.getInstance().query("userextra", null, (new StringBuilder()).append("QDUserId = ").append(userId).append(" and Key='").append(escape(key)).append("'").toString(), null, null, null, null);
            // Only the first matching row is read; null means no row, a stored null, or a failure.
            if (cursor.moveToNext())
            {
                value = cursor.getString(cursor.getColumnIndex("Value"));
            } else
            {
                value = null;
            }
        }
        catch (Exception exception)
        {
            Logger.exception(exception);
            value = null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return value;
    }
}
