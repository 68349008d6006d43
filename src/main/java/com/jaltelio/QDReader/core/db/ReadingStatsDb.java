/*
 * Opens a per-user SQLite statistics database and caches one instance per calendar day, keyed by
 * the day as a yyyyMMdd integer. getInstance sets the shared static table name for that day before
 * constructing, so the new instance's create statement names that day's reading table. The
 * book_read_time and total_read_time tables are fixed. The constructor opens the ReadingStatistic
 * file in the user's directory, and onCreate runs createTables. closeAll closes every cached
 * database and empties the cache, so the next getInstance opens a fresh one.
 */
package com.jaltelio.QDReader.core.db;

import android.util.SparseArray;

import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.db.BaseDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReadingStatsDb extends BaseDatabase {
    /**
     * Built from the static tableName while the constructor runs, so it takes whatever getInstance
     * set just before calling new.
     */
    private final String createReadingSql = String.format("create table if not exists %1$s(BookId integer,QDBookId integer,BookName text,StartTime integer,TotalTime integer);", new Object[]{tableName});
    private final String createBookReadTimeSql = "create table if not exists book_read_time(BookId integer,QDBookId integer,BookName text,ReadDate integer,TotalTime integer);";
    private final String createTotalReadTimeSql = "create table if not exists total_read_time(ReadDate integer,TotalTime integer,ShelfBookTime integer)";
    /**
     * Shared by all instances and rewritten on every getInstance call, even when a cached instance
     * is returned.
     */
    private static String tableName;
    /**
     * Guarded by synchronizing on itself; keys are day numbers, so an instance for another user on
     * the same day replaces the cached one.
     */
    private static final SparseArray<ReadingStatsDb> instances = new SparseArray();
    private final long qdUserId;

    @Override
    protected void createTables() {
        if (this.database != null) {
            try {
                // All three statements run in one transaction. If any of them throws,
                // setTransactionSuccessful is skipped and endTransaction rolls all of them back;
                // the error is only logged.
                this.database.beginTransaction();
                this.database.execSQL(this.createReadingSql);
                this.database.execSQL(this.createBookReadTimeSql);
                this.database.execSQL(this.createTotalReadTimeSql);
                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.exception(e);
            } finally {
                this.database.endTransaction();
            }

        }
    }

    @Override
    protected void onUpgrade() {
    }

    @Override
    protected void onCreate() {
        this.createTables();
    }

    public static ReadingStatsDb getInstance(long qdUserId, long timeInMillis) throws Exception {
        synchronized (instances) {
            // A zero or negative time means the current time.
            if (timeInMillis <= 0L) {
                timeInMillis = System.currentTimeMillis();
            }

            // The day key is the date as eight digits, yyyyMMdd, in the default time zone, parsed
            // to an int; it fits in an int and grows with the date.
            int cv = Integer.valueOf((new SimpleDateFormat("yyyyMMdd")).format(new Date(timeInMillis)));
            tableName = "reading" + cv;
            ReadingStatsDb db = instances.get(cv);
            // A cached instance is reused only while its database is still open and it belongs to
            // the same user; otherwise it is replaced under the same day key.
            if (db == null || db.qdUserId != qdUserId || db.database == null || !db.database.isOpen()) {
                db = new ReadingStatsDb(qdUserId);
                instances.put(cv, db);
            }

            return db;
        }
    }

    private ReadingStatsDb(long qdUserId) throws Exception {
        this.qdUserId = qdUserId;
        // The user id is appended straight onto the root path string. Every day's instance for a
        // user opens this same file; the day only selects the reading table name.
        File dir = new File(StoragePaths.getRootDir() + qdUserId);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, "ReadingStatistic");
        this.openDatabase(file);
    }

    public static void closeAll() {
        synchronized (instances) {
            for (int i = 0; i < instances.size(); ++i) {
                ReadingStatsDb db = instances.valueAt(i);
                if (db.database != null) {
                    try {
                        db.database.close();
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                }
            }

            // Cleared after closing so closed instances are not handed out again.
            instances.clear();
        }
    }
}
