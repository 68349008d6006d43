/*
 * Provides one shared settings database, QDConfig in the app's database directory, holding a
 * key/value setting table and an Imei table. getInstance builds a new instance when there is none
 * or its connection is null or closed. The constructor first copies in a database from the older
 * storage path when only that one exists. The schema stays at version 0, and backup copies the
 * current file to the data path.
 */
package com.jaltelio.QDReader.core.db;

import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.db.BaseDatabase;

import java.io.File;

/**
 * 配置信息数据库
 * 
 */
public class ConfigDatabase extends BaseDatabase
{

	/**
	 * Replaced by getInstance whenever its connection is null or closed.
	 */
	static ConfigDatabase instance;

	/**
	 * 获取本类的实例
	 * 
	 * @return
	 */
	public synchronized static ConfigDatabase getInstance()
	{

		if (instance == null || instance.database == null || !instance.database.isOpen())
		{
			instance = new ConfigDatabase();
		}

		return instance;
	}

	/**
	 * 构造器
	 */
	private ConfigDatabase()
	{
		if (database != null && database.isOpen()) return;
		try
		{
			File oldDbFile = new File(StoragePaths.getConfigDbPath());
			File curDbFile = com.jaltelio.QDReader.framework.core.AppContext.getContext().getDatabasePath("QDConfig");

			String syncFilePath = curDbFile.getParent();
			File curDbFolder = new File(syncFilePath);
			if (!curDbFolder.exists())
				curDbFolder.mkdirs();

			// The copy happens only when the app's file is missing and the old one exists, so an
			// existing current file is never overwritten. Errors in this block are logged, not
			// rethrown, so the caller still gets an instance.
			if (!curDbFile.exists() && oldDbFile.exists())
			{
				FileUtil.copyFile(oldDbFile, curDbFile, true);
			}
			openDatabase(curDbFile);
		} catch (Exception e)
		{
			Logger.exception(e);
		}
	}

	@Override
	protected void onUpgrade()
	{
		// Any version other than 0 is reset to 0, and no schema change is made.
		if (database != null&&database.getVersion()!=0)
			try
			{
				database.setVersion(0);
			} catch (Exception e)
			{
				Logger.exception(e);
			}
	}

	@Override
	protected void onCreate()
	{
		createTables();
	}

	@Override
	protected void createTables()
	{
		if (database == null) return;

		try
		{
			database.beginTransaction();
			String sql = "create table if not exists setting ";
			sql += "(Key text primary key ,Value text);";
			database.execSQL(sql);
			sql = "create table if not exists ImeiTable(Imei text primary key)";
			database.execSQL(sql);
			database.setVersion(0);
			database.setTransactionSuccessful();
		} catch (Exception e)
		{
			Logger.exception(e);
		} finally
		{
			database.endTransaction();
		}
	}

	public void backup()
	{
		// Runs the base class backup, then also copies QDConfig to the data path.
		super.backupDatabase();
		File backupDbFile = new File(com.jaltelio.QDReader.core.config.StoragePaths.getDataPath()+"QDConfig");
		File curDbFile = com.jaltelio.QDReader.framework.core.AppContext.getContext().getDatabasePath("QDConfig");
		FileUtil.copyFile(curDbFile,backupDbFile, true);
	}
}
