/*
 * Keeps one reading-time row per date in the ReadTimeReward table of the shared ReaderDatabase.
 * saveReadingTime first calls getReadingTimeByDate, then inserts a new row when none is found and
 * otherwise updates that date's row. Dates are compared as quoted text, with embedded single
 * quotes doubled.
 */
package com.jaltelio.QDReader.component.cache;

import android.database.Cursor;

import com.jaltelio.QDReader.component.entity.ReadingTimeItem;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

/**
 * 阅读计时数据库操作类
 */

public class ReadingTimeDao {
    private static String tableName = "ReadTimeReward";

    public ReadingTimeDao() {
    }

    /**
     * 保存阅读计时信息，当天已有记录则更新，否则插入
     * 
     * @param info 阅读计时信息
     * @return 是否更新成功
     */
    public static boolean saveReadingTime(ReadingTimeItem info) {
        boolean isSuccessful;
        try {
            if (info != null) {
                String where = "Date=" + "'" + String.valueOf(info.date).replace("'", "''") + "'";
                ReadingTimeItem item = getReadingTimeByDate(info.date);

                // A found item whose date is null is treated as missing, so a new row is inserted
                // instead of updated.
                long id = (item == null || item.date == null) ? ReaderDatabase.getInstance().insert(tableName, null, info.getContentValues()) : ReaderDatabase.getInstance().update(tableName, info.getContentValues(), where, null);

                // The value is either the new row id or the updated row count; both are positive
                // only on success.
                isSuccessful = (id > 0) ? true : false;
            } else {
                isSuccessful = false;
            }
        } catch (Exception e) {
            Logger.exception(e);
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Returns the first row for the date, or null when none matches or the query fails.
     */
    public static ReadingTimeItem getReadingTimeByDate(String date) {
        String where = null;
        Cursor c = null;
        ReadingTimeItem readingTime = null;

        try {
            where = "Date=" + "'" + String.valueOf(date).replace("'", "''") + "'";
            c = ReaderDatabase.getInstance().query(tableName, new String[] { "StartTime", "EndTime", "LastSendTime", "SendCount", "Date" }, where, null, null, null, null);
            if (c != null && c.moveToNext()) {
                readingTime = new ReadingTimeItem(c);
            }
        } catch (Exception e) {
            Logger.exception(e);
        } finally {
            if (c != null)
                c.close();
        }
        return readingTime;
    }
}
