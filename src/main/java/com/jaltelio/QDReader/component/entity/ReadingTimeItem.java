/*
 * Holds one reading session as a database row with StartTime, EndTime, LastSendTime, SendCount and
 * Date. The Cursor constructor and getContentValues use the same column names. toString formats
 * the three times through getTime for display.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReadingTimeItem
{

	public long startTime;
	public long endTime;
    public long lastSendTime;
    public int sendCount;
    //阅读用户设备登录日期。
    public String date;

    /**
     * Each instance creates its own formatter, which uses the default locale and time zone.
     */
    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    public ReadingTimeItem()
    {

    }
	
	/**
	 * A null cursor leaves every field 0 or null. Otherwise the cursor must be on a row that has
	 * all five columns.
	 */
	public ReadingTimeItem(Cursor cursor)
	{
		if (cursor != null)
		{
			startTime = cursor.getLong(cursor.getColumnIndex("StartTime"));
			endTime = cursor.getLong(cursor.getColumnIndex("EndTime"));
            lastSendTime = cursor.getLong(cursor.getColumnIndex("LastSendTime"));
            sendCount = cursor.getInt(cursor.getColumnIndex("SendCount"));
            date = cursor.getString(cursor.getColumnIndex("Date"));
		}
	}
	
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("StartTime", startTime);
		values.put("EndTime", endTime);
        values.put("LastSendTime", lastSendTime);
        values.put("SendCount", sendCount);
        values.put("Date", date);
		return values;
	}

	public String toString(){
		return new StringBuffer().append(" startTime=" + getTime(startTime))
						  .append(" endTime=" + getTime(endTime))
						  .append(" lastSendTime=" + getTime(lastSendTime))
						  .append(" sendCount=" + sendCount)
						  .append(" date=" + date).toString();
	}

	// time 为秒
	public String getTime(long time)
    {
        // 0 returns "0" instead of a formatted date.
        if (time == 0)
        {
            return "0";
        }
        // Input is in seconds, so it is multiplied by 1000 to get the milliseconds Date expects;
        // for example, 90 becomes 90000 ms.
        return formatter2.format(new Date(time * 1000));
    }

}
