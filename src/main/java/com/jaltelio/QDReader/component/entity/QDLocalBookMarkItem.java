/*
 * Maps one local bookmark between a database row and ContentValues: the Cursor constructor reads
 * each column by name from the cursor's current row, and getContentValues writes the same seven
 * columns back, so a row read and rewritten keeps its values.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;

public class QDLocalBookMarkItem
{
    public int Id;
    public int BookId;
    public long CreateTime;
    public String Description;
    public int Position;
    public float ReadPercent;
    public int Position2;

    public QDLocalBookMarkItem()
    {
    }

    /**
     * The cursor must already sit on a row and contain every named column; a getColumnIndex miss
     * gives -1.
     */
    public QDLocalBookMarkItem(Cursor cursor) {
        this.Id = cursor.getInt(cursor.getColumnIndex("Id"));
        this.BookId = cursor.getInt(cursor.getColumnIndex("BookId"));
        this.CreateTime = cursor.getLong(cursor.getColumnIndex("CreateTime"));
        this.Description = cursor.getString(cursor.getColumnIndex("Description"));
        this.Position = cursor.getInt(cursor.getColumnIndex("Position"));
        this.Position2 = cursor.getInt(cursor.getColumnIndex("Position2"));
        this.ReadPercent = cursor.getFloat(cursor.getColumnIndex("ReadPercent"));
    }

    /**
     * Id is put along with the rest, so the written row carries this item's own Id; the boxing
     * matches the ContentValues put overloads.
     */
    public android.content.ContentValues getContentValues()
    {
        android.content.ContentValues contentvalues = new android.content.ContentValues();
        contentvalues.put("Id", Integer.valueOf(Id));
        contentvalues.put("BookId", Integer.valueOf(BookId));
        contentvalues.put("Description", Description);
        contentvalues.put("Position", Integer.valueOf(Position));
        contentvalues.put("Position2", Integer.valueOf(Position2));
        contentvalues.put("CreateTime", Long.valueOf(CreateTime));
        contentvalues.put("ReadPercent", Float.valueOf(ReadPercent));
        return contentvalues;
    }
}
