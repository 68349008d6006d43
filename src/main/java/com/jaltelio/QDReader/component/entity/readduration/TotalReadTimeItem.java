/*
 * Row model for the total reading time on one read date, with a last write time and a separate
 * shelf book time. It maps to and from a database row through four shared column names.
 */
package com.jaltelio.QDReader.component.entity.readduration;

import android.content.ContentValues;
import android.database.Cursor;

public class TotalReadTimeItem {
    public int ReadDate;
    public long LastWriteTime;
    public long TotalTime;
    public long ShelfBookTime;

    public TotalReadTimeItem(Cursor cursor){
        // With a null cursor, all four fields stay zero.
        if (cursor != null){
            ReadDate = cursor.getInt(cursor.getColumnIndex("ReadDate"));
            LastWriteTime = cursor.getLong(cursor.getColumnIndex("LastWriteTime"));
            TotalTime = cursor.getLong(cursor.getColumnIndex("TotalTime"));
            ShelfBookTime = cursor.getLong(cursor.getColumnIndex("ShelfBookTime"));
        }
    }

    public ContentValues getContentValues(){
        ContentValues value = new ContentValues();
        value.put("ReadDate",ReadDate);
        value.put("LastWriteTime",LastWriteTime);
        value.put("TotalTime",TotalTime);
        value.put("ShelfBookTime",ShelfBookTime);
        return value;
    }
}
