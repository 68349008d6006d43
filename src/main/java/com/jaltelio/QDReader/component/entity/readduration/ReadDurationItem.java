/*
 * Reading-session record for one book, holding a start time and an accumulated total time. It can
 * be built from ids and a name, loaded from a cursor, or turned into ContentValues. The cursor and
 * ContentValues paths use matching column names, so a stored session reads back unchanged.
 */
package com.jaltelio.QDReader.component.entity.readduration;

import android.content.ContentValues;
import android.database.Cursor;

public class ReadDurationItem {
    public long BookId;
    public long QDBookId;
    public String BookName;
    public long StartTime;
    public long TotalTime;

    /**
     * StartTime and TotalTime start at zero here and are left for callers to set.
     */
    public ReadDurationItem(long bId, long qdBookId, String bookName) {
        this.BookId = bId;
        this.QDBookId = qdBookId;
        this.BookName = bookName;
    }

    public ReadDurationItem(Cursor cursor) {
        // With a null cursor, every field keeps its default: zero for numbers, null for the name.
        if (cursor != null) {
            BookId = cursor.getInt(cursor.getColumnIndex("BookId"));
            QDBookId = cursor.getLong(cursor.getColumnIndex("QDBookId"));
            BookName = cursor.getString(cursor.getColumnIndex("BookName"));
            StartTime = cursor.getLong(cursor.getColumnIndex("StartTime"));
            TotalTime = cursor.getLong(cursor.getColumnIndex("TotalTime"));
        }
    }

    public ContentValues getContentValues() {
        ContentValues value = new ContentValues();
        value.put("BookId", BookId);
        value.put("QDBookId", QDBookId);
        value.put("BookName", BookName);
        value.put("StartTime", StartTime);
        value.put("TotalTime", TotalTime);
        return value;
    }
}
