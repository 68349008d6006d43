/*
 * Keeps one database per book and user in a shared static map under the key bookId + "_" + userId,
 * with every access made while holding the map's lock. open returns the cached instance, but
 * replaces it with a new one if its connection has been closed or its .qd file has gone from disk.
 * closeInstance and closeAll close connections and drop cache entries. The constructor puts each
 * file in a folder named by the user id under the book path, moving in a file from the older flat
 * layout first. createTables builds the chapter, volume and bookmark tables at schema version 14,
 * and onUpgrade brings older files forward by adding tables and columns.
 */
package com.jaltelio.QDReader.core.db;

import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.db.BaseDatabase;

import java.io.File;
import java.util.HashMap;

/**
 * 书内容数据库操作类
 * 
 */
public class BookDatabase extends BaseDatabase
{
	/**
	 * Example key: book 42 for user 7 is "42_7". Entries are only read or changed inside
	 * synchronized (instances) blocks.
	 */
	private static HashMap<String, BookDatabase> instances = new HashMap<String, BookDatabase>();
	/**
	 * Absolute path of this instance's .qd file, kept so fileExists can notice that the file was
	 * deleted while the instance stayed cached.
	 */
	private String path;

	/**
	 * 打开某本书的数据库
	 * 
	 * @param bookId 书籍Id
	 * @return
	 * @throws Exception
	 */
	public static BookDatabase open(long bookId, long userId) throws Exception
	{
		synchronized (instances)
		{
			BookDatabase instance = instances.get(bookId + "_" + userId);
			if (instance == null)
			{
				instance = new BookDatabase(bookId, userId);
				instances.put(bookId + "_" + userId, instance);
			}

			// A cached instance whose connection was closed elsewhere is replaced by a new one
			// opened on the same path.
			if (!instance.database.isOpen())
			{
				instance = new BookDatabase(bookId, userId);
				try
				{
					instances.put(bookId + "_" + userId, instance);
				} catch (Exception e)
				{
					Logger.exception(e);
				}
			}

			// If the file was removed from disk, the stale connection is closed and a new instance
			// is opened on the same path.
			if (!instance.fileExists())
			{
				instance.database.close();
				instance = new BookDatabase(bookId, userId);
				try
				{
					instances.put(bookId + "_" + userId, instance);
				} catch (Exception e)
				{
					Logger.exception(e);
				}
			}

			return instance;
		}
	}

	/**
	 * 关闭数据库Instance
	 * 
	 * @param bookId
	 */
	public static void closeInstance(long bookId, long userId)
	{
		synchronized (instances)
		{
			// Unknown keys are ignored. A known key is removed from the cache even when closing
			// throws, because the exception is only logged.
			if (instances.containsKey(bookId + "_" + userId))
			{
				{
					BookDatabase instanceBase = instances.get(bookId + "_" + userId);
					if (instanceBase.database != null)
					{
						try
						{
							instanceBase.database.close();
						} catch (Exception e)
						{
							Logger.exception(e);
						}
					}
					instances.remove(bookId + "_" + userId);
				}
			}
		}
	}

	/**
	 * 关闭所有数据库
	 */
	public static void closeAll()
	{
		synchronized (instances)
		{
			// Each connection is closed and failures are only logged. The map is then emptied, so
			// the next open builds new instances.
			for (String id : instances.keySet())
			{
				BookDatabase instanceBase = instances.get(id);
				if (instanceBase.database != null)
				{
					try
					{
						instanceBase.database.close();
					} catch (Exception e)
					{
						Logger.exception(e);
					}
				}
			}
			instances.clear();
		}
	}

	/**
	 * 构造器
	 * 
	 * @param bookId 书籍Id
	 * @throws Exception
	 */
	private BookDatabase(long bookId, long userId) throws Exception
	{
		// The user id is appended straight onto getBookPath(), so that path must end with a
		// separator. The folder is created when it is missing.
		File dir = new File(StoragePaths.getBookPath() + userId);
		if(!dir.exists()){
			dir.mkdirs();
		}

		String p = dir.getAbsolutePath() + "/" + bookId + ".qd";
		File file = new File(p);
		// In the older layout the file sat directly under the book path as bookId.qd. When the
		// per-user file is absent, that file is moved into the user folder.
		if(!file.exists()){
			File dbFile = new File(StoragePaths.getBookPath() + bookId + ".qd");
			if(dbFile.exists()){
				dbFile.renameTo(file);
			}
		}
		File newBookFile = new File(p);
		path = p; 
		openDatabase(newBookFile);
	}

	@Override
	protected void createTables()
	{
		try
		{
			String sql = "";
			// All three tables and the version are set in one transaction. If any statement
			// throws, the error is logged and endTransaction, called without
			// setTransactionSuccessful, rolls everything back.
			database.beginTransaction();
			sql = "create table if not exists chapter ";
			sql += "(ChapterId integer primary key, ";
			sql += "ChapterName text, ";
			sql += "IsVip integer,";
			sql += "IsDownloaded integer,";
			sql += "Price integer,";
			sql += "UpdateTime integer,";
			sql += "WordsCount integer,";
			sql += "VolumeCode text,";
			sql += "ExpiredTime integer,";
			sql += "ShowOrder integer,";
			sql += "ChapterIndex integer,";
			sql += "Size text,";
			sql += "StartPoint integer,";
			sql += "EndPoint integer,";
			sql += "Level integer";
			sql += ");";
			database.execSQL(sql);

			sql = "create table if not exists volume ";
			sql += "(VolumeCode text primary key, ";
			sql += "VolumeName text";
			sql += ");";
			database.execSQL(sql);

			sql = "create table if not exists bookmark ";
			sql += "(ID integer primary key autoincrement,";
			sql += "MarkID integer,";
			sql += "Description text, ";
			sql += "Position integer, ";
			sql += "Position2 integer, ";
			sql += "CreateTime integer, ";
			sql += "Area text, ";
			sql += "State integer,";
			sql += "Type integer,";
			sql += "ChapterName text,";
			sql += "ChapterId integer,";
			sql += "StartPos integer,";
			sql += "EndPos integer,";
			sql += "MarkLineColor text,";
			sql += "MarkSelectedContent text";
			sql += ");";
			database.execSQL(sql);

			// onUpgrade compares against this same number, so the two must change together.
			database.setVersion(14);

			database.setTransactionSuccessful();
		} catch (Exception e)
		{
			Logger.exception(e);
		} finally
		{
			database.endTransaction();
		}
	}

	@Override
	protected void onUpgrade()
	{
		if (database == null) return;

		String sql = "";
		int dbVersion = database.getVersion();
		// Each step runs for every version at or below its threshold. For example, a version-8
		// file gets the 8, 9, 10, 12, 13 and 14 steps in that order. Each step has its own try
		// block, so a failed step is logged and the later steps still run.
		if (dbVersion != 14)
		{
			// Files at version 7 or lower get the bookmark table with its full column set. For
			// such files the ALTER steps below throw on columns that already exist, and those
			// errors are only logged.
			if (dbVersion <= 7)
			{
				try
				{
					sql = "create table if not exists bookmark ";
					sql += "(ID integer primary key autoincrement,";
					sql += "MarkID integer,";
					sql += "Description text, ";
					sql += "Position integer, ";
					sql += "Position2 integer, ";
					sql += "CreateTime integer, ";
					sql += "Area text, ";
					sql += "State integer,";
					sql += "Type integer,";
					sql += "ChapterName text,";
					sql += "ChapterId integer,";
					sql += "StartPos integer,";
					sql += "EndPos integer,";
					sql += "MarkLineColor text,";
					sql += "MarkSelectedContent text";
					sql += ");";
					database.execSQL(sql);
				} catch (Exception e)
				{
					Logger.exception(e);
				}
			}
			if (dbVersion <= 8)
			{
				try
				{
					// All four columns are added inside one try, so if one statement throws, the
					// remaining columns in this block are skipped.
					sql = "ALTER TABLE bookmark ADD COLUMN ChapterId integer";
					database.execSQL(sql);

					sql = "ALTER TABLE bookmark ADD COLUMN StartPos integer";
					database.execSQL(sql);

					sql = "ALTER TABLE bookmark ADD COLUMN EndPos integer";
					database.execSQL(sql);

					sql = "ALTER TABLE bookmark ADD COLUMN MarkLineColor text";
					database.execSQL(sql);
				} catch (Exception e)
				{
					Logger.exception(e);
				}
			}
			if (dbVersion <= 9)
			{
				try
				{
					sql = "ALTER TABLE bookmark ADD COLUMN MarkSelectedContent text";
					database.execSQL(sql);
				} catch (Exception e)
				{
					Logger.exception(e);
				}
			}
			if (dbVersion <= 10)
			{
				try
				{
					sql = "ALTER TABLE chapter ADD COLUMN ShowOrder integer";
					database.execSQL(sql);
				} catch (Exception e)
				{
					Logger.exception(e);
				}
			}
			if (dbVersion <= 12)
			{
				try
				{
					sql = "ALTER TABLE chapter ADD COLUMN ChapterIndex integer";
					database.execSQL(sql);
					sql = "ALTER TABLE chapter ADD COLUMN Size text";
					database.execSQL(sql);
				} catch (Exception e)
				{
					Logger.exception(e);
				}
			}
			if (dbVersion <= 13)
			{
				try
				{
					sql = "ALTER TABLE chapter ADD COLUMN StartPoint integer";
					database.execSQL(sql);
					sql = "ALTER TABLE chapter ADD COLUMN EndPoint integer";
					database.execSQL(sql);
				} catch (Exception e)
				{
					Logger.exception(e);
				}
			}
			if (dbVersion <= 14)
			{
				try
				{
					sql = "ALTER TABLE chapter ADD COLUMN Level integer";
					database.execSQL(sql);
				} catch (Exception e)
				{
					Logger.exception(e);
				}
			}
			if (dbVersion != 14)
			{
				try
				{
					// Stamping 14 keeps these steps from running again on the next open.
					database.setVersion(14);
				} catch (Exception e)
				{
					Logger.exception(e);
				}
			}
		}
	}

	@Override
	protected void onCreate()
	{
		createTables();
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @return
	 */
	private boolean fileExists()
	{
		File file = new File(path);
		return file.exists();
	}
}
