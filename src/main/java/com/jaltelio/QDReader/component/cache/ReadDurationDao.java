/*
 * Records reading sessions in a per-user ReadDurationDatabase and keeps daily totals built from
 * them. saveReadDuration inserts the raw session into the detail table, then hands it to
 * writeReadDuration on ThreadPool.getInstance(1). writeReadDuration splits a session that runs
 * past the next midnight into two day portions and adds them to book_read_time (per book and date)
 * and to total_read_time (per date). getReadTimeTotal and getLatestReadBook read those tables
 * back, while insertDurationDetails, getAllReadDurations and clearReadDuration batch-insert, list
 * and empty the detail table. Dates are stored as integers parsed from DateUtils.formatDate
 * output.
 */
package com.jaltelio.QDReader.component.cache;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.component.entity.readduration.ReadDurationItem;
import com.jaltelio.QDReader.component.util.DateUtils;
import com.jaltelio.QDReader.core.db.ReadDurationDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.util.ArrayList;

/**
 * 阅读时长打点数据库操作类
 */

public class ReadDurationDao {
    public ReadDurationDao() {
    }

    /**
     * 保存阅读时长信息，并在后台线程中累加到每日统计
     *
     * @param userId     用户Id
     * @param info       更新的阅读时长信息
     * @param isInShelf  被阅读的bookid是否在书架
     * @return 是否更新成功
     */
    public static boolean saveReadDuration(long userId, final ReadDurationItem info, final boolean isInShelf) {
        boolean isSuccessful = true;
        try {
            final ReadDurationDatabase db = ReadDurationDatabase.getInstance(userId);
            // The detail row is written synchronously; the returned row id is the only thing the
            // result below depends on.
            long id = db.insert(ReadDurationDatabase.getDetailTableName(), null, info.getContentValues());
            // The daily totals are updated after this method has returned, so a failure inside
            // writeReadDuration is never reflected in the boolean result.
            ThreadPool.getInstance(1).submit(new Runnable() {
                @Override
                public void run() {
                    writeReadDuration(db, info, isInShelf);
                }
            });
            // A row id above zero means the detail insert succeeded; a failed insert gives -1 and
            // so false.
            isSuccessful = (id > 0) ? true : false;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            isSuccessful = false;
        }
        return isSuccessful;
    }

    /**
     * Inserts all items into book_read_time_details in one transaction using one compiled
     * statement. Null entries are skipped, and a null or empty list returns false without touching
     * the database.
     */
    public static boolean insertDurationDetails(long userId, ArrayList<ReadDurationItem> readDurations) {
        boolean ret = false;
        do {
            if (readDurations == null || readDurations.size() <= 0) {
                break;
            }
            ReadDurationDatabase db = ReadDurationDatabase.getInstance(userId);
            if (db == null) {
                break;
            }
            SQLiteStatement sqLiteStatement = null;
            try {
                // The column order here fixes the bind indexes 1 to 5 used in the loop.
                sqLiteStatement = db.compileStatement("insert into book_read_time_details(" +
                        "BookId,QDBookId,BookName,StartTime,TotalTime) " +
                        "values (?,?,?,?,?)");
                // The transaction starts only after the statement compiles. Any early return
                // leaves it unmarked as successful, so endTransaction in finally does not commit
                // the batch.
                db.beginTransaction();
                for (int i = 0; i < readDurations.size(); i++) {
                    ReadDurationItem o = readDurations.get(i);
                    if (o == null) {
                        continue;
                    }
                    sqLiteStatement.bindLong(1, o.BookId);
                    sqLiteStatement.bindLong(2, o.QDBookId);
                    sqLiteStatement.bindString(3, o.BookName);
                    sqLiteStatement.bindLong(4, o.StartTime);
                    sqLiteStatement.bindLong(5, o.TotalTime);

                    // executeInsert returns the new row id, or a negative value when the row could
                    // not be inserted; one such row aborts the whole batch.
                    long ll = sqLiteStatement.executeInsert();

                    if (ll < 0) {
                        return false;
                    }

                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.exception(e);
                return false;
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                // Set in finally; an exception or the early return inside the loop yields false
                // instead.
                ret = true;
            }
        } while (false);
        return ret;
    }

    /**
     * Adds one portion of reading time to the total_read_time row for readDate, creating the row
     * if none exists. For example, a stored TotalTime of 600 and ShelfBookTime of 0 with a
     * duration of 120 and isInBookshelf true become 720 and 120.
     */
    public static void updateTotalReadTime(long lastWriteTime, long readDate, final ReadDurationDatabase db, long duration, boolean isInBookshelf) {
        Cursor c = null;

        try {
            ContentValues cv = new ContentValues();
            cv.put("LastWriteTime", lastWriteTime);

            // readDate is numeric, so it goes into the filter unquoted; the same string selects
            // the row and restricts the later update.
            String where = "ReadDate=" + readDate;

            c = db.query("total_read_time",
                    new String[] {"ReadDate", "TotalTime", "ShelfBookTime"}, where, null, null, null, null);

            // Only the first matching row is read, but the update below uses the same filter and
            // so writes every row for that date.
            if (c.moveToNext()) { // 如果存在
                Logger.d("ReadDuration", "total_read_time 找到的记录 TotalTime是" + Long.toString(c.getLong(c.getColumnIndex("TotalTime"))));
                long currTotalTime = c.getLong(c.getColumnIndex("TotalTime")) + duration;
                Logger.d("ReadDuration", "计算后的总时长" + Long.toString(currTotalTime));

                Logger.d("ReadDuration", "total_read_time 找到的记录 ShelfBookTime是" + Long.toString(c.getLong(c.getColumnIndex("ShelfBookTime"))));
                // Shelf time grows only for books currently in the bookshelf, while TotalTime
                // grows in both cases.
                long currShelfTotalTime = c.getLong(c.getColumnIndex("ShelfBookTime")) + (isInBookshelf ? duration : 0);
                Logger.d("ReadDuration", "计算后的书架书总时长" + Long.toString(currShelfTotalTime));

                cv.put("ReadDate", readDate);
                cv.put("TotalTime", currTotalTime);
                cv.put("ShelfBookTime", currShelfTotalTime);
                Logger.d("ReadDuration", "total_read_time 更新了一条 " + lastWriteTime + " " + currTotalTime + " " + currShelfTotalTime + " " + readDate);

                db.update("total_read_time", cv, where, null);
            } else {
                // A new date row starts both columns from this single duration, with ShelfBookTime
                // 0 for a book not on the shelf.
                cv.put("ReadDate", readDate);
                cv.put("TotalTime", duration);
                cv.put("ShelfBookTime", isInBookshelf ? duration : 0);
                Logger.d("ReadDuration", "total_read_time 插入了一条 " + lastWriteTime + " " + duration + " " + readDate);

                db.insert("total_read_time", null, cv);
            }

        } catch (Exception e) {
            // Errors are logged and swallowed, so callers cannot tell whether the total was
            // stored.
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 从数据库中检索，把阅读时间算进去  ----  暂时不考虑中途划入、划出书架的情况
     *
     * @param readDate     阅读日期
     */
    public static void updateBookReadTime(long bookId, long qdBookId, String bookName, long lastWriteTime, long readDate, final ReadDurationDatabase db, long duration) {
        // Adds duration to the book_read_time row keyed by BookId, QDBookId, BookName and
        // ReadDate, inserting it if absent. LastWriteTime is rewritten on every call, which is the
        // column getLatestReadBook sorts by.
        Cursor c = null;

        try {
            ContentValues cv = new ContentValues();
            cv.put("BookId", bookId);
            cv.put("QDBookId", qdBookId);
            cv.put("BookName", bookName);
            cv.put("LastWriteTime", lastWriteTime);

            // 书名中的单引号需要转义
            String where = "BookId=" + bookId + " and QDBookId=" + qdBookId + " and "
                    + "BookName='" + String.valueOf(bookName).replace("'", "''") + "'" + " and ReadDate=" + readDate;

            c = db.query("book_read_time",
                    new String[] {"ReadDate", "TotalTime"}, where, null, null, null, null);

            if (c.moveToNext()) { // 如果存在
                Logger.d("ReadDuration", "book_read_time 找到的记录 TotalTime是" + Long.toString(c.getLong(c.getColumnIndex("TotalTime"))));
                long currTotalTime = c.getLong(c.getColumnIndex("TotalTime")) + duration;
                Logger.d("ReadDuration", "计算后的总时长" + Long.toString(currTotalTime));

                cv.put("ReadDate", readDate);
                cv.put("TotalTime", currTotalTime);

                // update returns the number of rows changed; zero is only logged, not reported to
                // the caller.
                int ret = db.update("book_read_time", cv, where, null);
                if (ret > 0) {
                    Logger.d("ReadDuration", "book_read_time 更新了一条 " + bookName + " " + lastWriteTime + " " + currTotalTime + " " + readDate);
                } else {
                    Logger.d("ReadDuration", "book_read_time 更新失败 " + bookName + " " + lastWriteTime + " " + currTotalTime + " " + readDate);
                }
            } else {
                cv.put("ReadDate", readDate);
                cv.put("TotalTime", duration);

                long ret = db.insert("book_read_time", null, cv);
                if (ret > 0) {
                    Logger.d("ReadDuration", "book_read_time 插入了一条 " + bookName + " " + lastWriteTime + " " + duration + " " + readDate);
                } else {
                    Logger.d("ReadDuration", "book_read_time 插入失败 " + bookName + " " + lastWriteTime + " " + duration + " " + readDate);
                }
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Splits one session at the next midnight and adds each part to the per-book table and, for
     * most items, to the per-date total. Null arguments return without writing anything.
     */
    public static void writeReadDuration(ReadDurationDatabase db, final ReadDurationItem item, boolean isInBookshelf) {
        Cursor c = null;
        if (db == null || item == null) {
            return;
        }
        try {
            // The same timestamp is stamped on every row written for this item, so they share a
            // single LastWriteTime.
            long lastWriteTime = System.currentTimeMillis();//当前时间

            // 首先测试，以阅读开始时间为单位统计每日的阅读时长
            long nextDayTimeStamp = getNextDayStartTime(item.StartTime);

            // A session ending exactly at the next midnight is not split, because isCrossDay
            // requires the end to be strictly later.
            if (!isCrossDay(item.StartTime, item.TotalTime, nextDayTimeStamp)) {
                Logger.d("ReadDuration", " 阅读时长未发生跨天");
                long tempIntDate = Integer.valueOf(DateUtils.formatDate(item.StartTime)).intValue();

                updateBookReadTime(item.BookId, item.QDBookId, item.BookName, lastWriteTime, tempIntDate, db, item.TotalTime);
            } else {
                Logger.d("ReadDuration", " 阅读时长跨天了");
                // For a session that starts 10 minutes before midnight and lasts 25 minutes, the
                // start date gets 10 minutes and the next date gets 15.
                long firstDayDuration = nextDayTimeStamp - item.StartTime;
                Logger.d("ReadDuration 第一天的阅读时长", Long.toString(firstDayDuration));
                long secondDayDuration = item.StartTime + item.TotalTime - nextDayTimeStamp;
                Logger.d("ReadDuration 第二天的阅读时长", Long.toString(secondDayDuration));

                long tempIntDate = Integer.valueOf(DateUtils.formatDate(item.StartTime)).intValue();
                updateBookReadTime(item.BookId, item.QDBookId, item.BookName, lastWriteTime, tempIntDate, db, firstDayDuration);
                // The second day is the date of the next midnight, so month ends roll over
                // correctly.
                updateBookReadTime(item.BookId, item.QDBookId, item.BookName, lastWriteTime, Integer.valueOf(DateUtils.formatDate(nextDayTimeStamp)).intValue(), db, secondDayDuration);
            }

            // Items whose BookId equals QDBookId still receive per-book rows above but are kept
            // out of total_read_time; the finally block still runs on this return.
            if (item.BookId == item.QDBookId) {
                return;
            }

            // Same inputs as the first check, so both tables are split identically.
            if (!isCrossDay(item.StartTime, item.TotalTime, nextDayTimeStamp)) {
                Logger.d("ReadDuration", " 阅读时长未发生跨天");
                long tempIntDate = Integer.valueOf(DateUtils.formatDate(item.StartTime)).intValue();
                updateTotalReadTime(lastWriteTime, tempIntDate, db, item.TotalTime, isInBookshelf);
            } else {
                Logger.d("ReadDuration", " 阅读时长跨天了");
                long firstDayDuration = nextDayTimeStamp - item.StartTime;
                Logger.d("ReadDuration 第一天的阅读时长", Long.toString(firstDayDuration));
                long secondDayDuration = item.StartTime + item.TotalTime - nextDayTimeStamp;
                Logger.d("ReadDuration 第二天的阅读时长", Long.toString(secondDayDuration));

                long tempIntDate = Integer.valueOf(DateUtils.formatDate(item.StartTime)).intValue();

                updateTotalReadTime(lastWriteTime, tempIntDate, db, firstDayDuration, isInBookshelf);
                updateTotalReadTime(lastWriteTime, Integer.valueOf(DateUtils.formatDate(nextDayTimeStamp)).intValue(), db, secondDayDuration, isInBookshelf);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * 从数据库中检索，把阅读时间算进去  ----  暂时不考虑中途划入、划出书架的情况
     *
     * @param startDate     开始日期
     * @param endDate       结束日期
     * @param isInBookShelf 是否只统计书架书的时长
     * @return 日期范围内的阅读总时长
     */
    public static long getReadTimeTotal(long userId, int startDate, int endDate, boolean isInBookShelf) {
        // Sums per-day time over an inclusive range of integer dates, using ShelfBookTime when
        // isInBookShelf is set and TotalTime otherwise.
        long mTotalTime = 0;
        Cursor c = null;

        try {
            // Swaps the bounds without a temporary so the range always ascends; for 5 and 3, start
            // becomes 8, end 5, then start 3.
            if(startDate > endDate) {
                startDate = startDate + endDate;
                endDate = startDate - endDate;
                startDate = startDate - endDate;
            }
            ReadDurationDatabase db = ReadDurationDatabase.getInstance(userId);
            String where = "ReadDate>="+startDate+" and ReadDate<="+endDate;

            c = db.query("total_read_time",
                    new String[] {"ReadDate", "TotalTime", "ShelfBookTime"}, where, null, null, null, null);

            if (c != null) {
                while (c.moveToNext()) {
                    long oneTime = c.getLong(c.getColumnIndex(isInBookShelf ? "ShelfBookTime" : "TotalTime"));
                    Logger.d("ReadDuration 1条的时间", Long.toString(oneTime));

                    Logger.d("ReadDuration 日期", Integer.toString(c.getInt(c.getColumnIndex("ReadDate"))));
                    mTotalTime = mTotalTime + oneTime;
                }
                Logger.d("ReadDuration getQDBookReadTotalTime", Long.toString(mTotalTime));

                // When the query throws partway through, the sum gathered so far is returned from
                // the final line instead.
                return mTotalTime;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (c != null)
                c.close();
        }

        return mTotalTime;
    }

    /**
     * 按最后写入时间查找最近阅读的书（跳过 BookId 与 QDBookId 相同的记录）
     * @param userId
     * @param isInBookShelf
     * @return
     */
    public static ReadDurationItem getLatestReadBook(long userId, boolean isInBookShelf) {
        // Returns the book with the most recent LastWriteTime, skipping rows whose BookId equals
        // QDBookId. Returns null when no row qualifies or the query fails.
        ReadDurationItem readDurationItem = null;

        String selection = null;
        Cursor c = null;

        try {
            ReadDurationDatabase db = ReadDurationDatabase.getInstance(userId);

            // Reads every row, newest first, so the loop can stop at the first row that qualifies.
            c = db.query("book_read_time",
                    null, selection, null, null, null, "LastWriteTime desc");

            while (c.moveToNext()) {
                int readTime = c.getInt(c.getColumnIndex("ReadDate"));
                long lastWriteTime = c.getLong(c.getColumnIndex("LastWriteTime"));
                // BookId is read as an int and widened to long when compared with QDBookId below.
                int mBookId = c.getInt(c.getColumnIndex("BookId"));
                long mQDBookId = c.getLong(c.getColumnIndex("QDBookId"));
                String mBookName = c.getString(c.getColumnIndex("BookName"));

                Logger.d("ReadDurationgetQDBookLatestReadBook", "ReadTime = " + readTime + " mBookId = " + mBookId + " mQDBookId = " + mQDBookId + " mBookName " + mBookName + " ReadDate " + readTime + " LastWriteTime " + lastWriteTime);

                if (mBookId == mQDBookId)
                    continue;

                if (isInBookShelf) {
                    readDurationItem = new ReadDurationItem(mBookId, mQDBookId, mBookName);
                    Logger.d("ReadDuration", "getQDBookLatestReadBook ====== break isInBookshelf ======   mBookId = " + mBookId + " mQDBookId = " + mQDBookId + " mBookName " + mBookName);
                } else {
                    readDurationItem = new ReadDurationItem(mBookId, mQDBookId, mBookName);
                    Logger.d("ReadDuration", "getQDBookLatestReadBook ====== break ======   mBookId = " + mBookId + " mQDBookId = " + mQDBookId + " mBookName " + mBookName);
                }
                break;
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (c != null)
                c.close();
        }
        return readDurationItem;
    }

    /**
     * Deletes every detail row and returns true only when at least one row was removed, so an
     * already empty table gives false.
     */
    public static boolean clearReadDuration(long userId) {
        boolean ret = false;
        try {
            long result = ReadDurationDatabase.getInstance(userId).delete(ReadDurationDatabase.getDetailTableName(), (String) null, (String[]) null);
            ret = result > 0 ? true : false;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

    /**
     * Always returns a list: empty when the table is empty or the query fails early, and holding
     * the rows read so far if an error occurs midway.
     */
    public static ArrayList<ReadDurationItem> getAllReadDurations(long userId) {
        ArrayList<ReadDurationItem> arr = new ArrayList<ReadDurationItem>();
        Cursor c = null;

        try {
            ReadDurationDatabase db = ReadDurationDatabase.getInstance(userId);
            c = db.query(ReadDurationDatabase.getDetailTableName(), null, null, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    arr.add(new ReadDurationItem(c));
                }
            }
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return arr;
    }

    /**
     * 读取阅读开始时间，计算阅读开始时间之后的天数结束的时间戳
     * @param startTime 阅读开始时间
     * @return 阅读开始时间的后一天的00:00:00的时间戳
     */
    private static long getNextDayStartTime(long startTime) {
        Logger.d("ReadDuration 阅读开始时间", Long.toString(startTime));
        long tempIntDate = Integer.valueOf(DateUtils.formatDate(startTime)).intValue();
        tempIntDate = tempIntDate + 1;
        Logger.d("ReadDuration 阅读开始时间的后一天", Integer.toString((int)tempIntDate));

        long timestamp = DateUtils.parseDate(String.valueOf(tempIntDate) + " 00:00:00");
        Logger.d("ReadDuration 阅读开始时间的后一天0点的unix时间戳", Long.toString(timestamp));
        return timestamp;
    }

    /**
     * True only when the session end lies strictly after the given midnight.
     */
    private static boolean isCrossDay(long startTime, long duration, long nextDayTimeStamp) {
        return  ((startTime+duration) > nextDayTimeStamp) ? true : false;
    }
}
