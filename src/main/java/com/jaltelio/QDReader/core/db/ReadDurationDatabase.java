/*
 * Keeps one SQLite database of reading-time records per user, in a folder named after the user id.
 * getInstance caches a single instance and replaces it when the user id changes or its connection
 * has closed. createTables builds the detail, per-book and daily-total tables, and closeAll closes
 * the cached connection so the next getInstance opens a new one.
 */
package com.jaltelio.QDReader.core.db;

import android.util.SparseArray;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.db.BaseDatabase;

import java.io.File;

public class ReadDurationDatabase extends BaseDatabase
{
	/**
	 * Only key 0 is ever used, so the array holds at most one instance: the one for currentUserId.
	 */
	private static final SparseArray<ReadDurationDatabase> instances = new SparseArray<>();
	private static long currentUserId = -2;

	public static ReadDurationDatabase getInstance(long qdUserId)
	{
		synchronized (instances) {
			// Going from user 5 to user 7 empties the cache, so the lookup below misses and a
			// database for user 7 is opened.
			if (qdUserId != currentUserId) {
				instances.clear();
				currentUserId = qdUserId;
			}
			ReadDurationDatabase database = instances.get(0);
			if (database == null || database.database == null || !database.database.isOpen())
			{
				database = new ReadDurationDatabase(qdUserId);
				instances.put(0, database);
			}
			return database;
		}
	}

	private ReadDurationDatabase(long qdUserId)
	{

		// The id is appended straight onto the base path string; no separator is added here.
		File path = new File(StoragePaths.getReadDurationDir() + qdUserId);
		if (!path.exists())
		{
			path.mkdirs();
		}
		openDatabase(new File(path, "ReadDuration"));
	}

	@Override
	protected void createTables()
	{
		if (database == null)
			return;

		try
		{
			// All three creates share one transaction. If any of them throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back the others.
			database.beginTransaction();

			database.execSQL("create table if not exists " + ReadDurationDatabase.getDetailTableName()
					+ "(BookId integer,QDBookId integer,BookName text,StartTime integer,TotalTime integer);");

			database.execSQL("create table if not exists book_read_time(BookId integer,QDBookId integer,BookName text,ReadDate integer,TotalTime integer,LastWriteTime integer);");

			database.execSQL("create table if not exists total_read_time(ReadDate integer, LastWriteTime integer,TotalTime integer,ShelfBookTime integer)");

			database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			ThrowableExtension.printStackTrace(e);
		}
		finally
		{
			database.endTransaction();
		}
	}

	@Override
	protected void onUpgrade()
	{

	}

	@Override
	protected void onCreate()
	{
		createTables();
	}

	public static void closeAll(){
		synchronized (instances) {
			for (int i=0; i<instances.size(); i++) {
				ReadDurationDatabase database = instances.valueAt(i);
				if (database.database != null) {
					try {
						database.database.close();
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
			instances.clear();
		}
	}

	public static String getDetailTableName()
	{
		return "book_read_time_details";
	}
}
