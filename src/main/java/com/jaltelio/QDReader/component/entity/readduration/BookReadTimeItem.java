/*
 * Row model for reading time spent on one book on a given read date, with a running total and a
 * last write time. It is loaded from a database cursor and written back as ContentValues under the
 * same six column names, so a row round-trips field for field.
 */
package com.jaltelio.QDReader.component.entity.readduration;

import android.content.ContentValues;
import android.database.Cursor;

public class BookReadTimeItem {
    public long BookId;
    public long QDBookId;
    public String BookName;
    public int ReadDate;
    public long TotalTime;
    public long LastWriteTime;

    public BookReadTimeItem(Cursor cursor){
        // A null cursor leaves every field at its default: zero for the numbers and null for the
        // book name.
        if (cursor != null){
            BookId = cursor.getInt(cursor.getColumnIndex("BookId"));
            QDBookId = cursor.getLong(cursor.getColumnIndex("QDBookId"));
            BookName = cursor.getString(cursor.getColumnIndex("BookName"));
            ReadDate = cursor.getInt(cursor.getColumnIndex("ReadDate"));
            TotalTime = cursor.getLong(cursor.getColumnIndex("TotalTime"));
            LastWriteTime = cursor.getLong(cursor.getColumnIndex("LastWriteTime"));
        }
    }

    public ContentValues getContentValues(){
        ContentValues value = new ContentValues();
        value.put("BookId",BookId);
        value.put("QDBookId",QDBookId);
        value.put("BookName",BookName);
        value.put("ReadDate",ReadDate);
        value.put("TotalTime",TotalTime);
        value.put("LastWriteTime",LastWriteTime);
        return value;
    }
}
