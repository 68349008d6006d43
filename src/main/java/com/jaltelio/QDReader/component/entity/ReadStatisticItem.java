/*
 * Holds per-book reading time as a database row. The Cursor constructor reads five named columns,
 * and getContentValues writes the same five keys, so reading and writing back keeps every field.
 * New entries start with StartTime and TotalTime at 0.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

public class ReadStatisticItem
{
	public int BookId;
	public long QDBookId;
	public String BookName;
	public long StartTime;
	public long TotalTime;
	
	/**
	 * A null or empty name becomes "", and any commas are removed; for example, "A,B" is stored as
	 * "AB".
	 */
	public ReadStatisticItem(int bookId, long qdbookId, String bookName)
	{
		BookId = bookId;
		QDBookId = qdbookId;
		// 去掉书名中的逗号
		BookName = TextUtils.isEmpty(bookName) ? "" : bookName.replaceAll(",", "");
	}
	
	public ReadStatisticItem(Cursor cursor)
	{
		// The cursor must be on a row that has all five columns. A null cursor leaves every field
		// 0 or null.
		if (cursor != null)
		{
			BookId = cursor.getInt(cursor.getColumnIndex("BookId"));
			QDBookId = cursor.getLong(cursor.getColumnIndex("QDBookId"));
			BookName = cursor.getString(cursor.getColumnIndex("BookName"));
			StartTime = cursor.getLong(cursor.getColumnIndex("StartTime"));
			TotalTime = cursor.getLong(cursor.getColumnIndex("TotalTime"));
		}
	}
	
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("BookId", BookId);
		values.put("QDBookId", QDBookId);
		values.put("BookName", BookName);
		values.put("StartTime", StartTime);
		values.put("TotalTime", TotalTime);
		return values;
	}
}
