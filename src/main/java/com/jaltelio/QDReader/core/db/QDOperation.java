package com.jaltelio.QDReader.core.db;

import android.content.ContentValues;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

/**
 * 数据库操作类型
 * 
 */
public class QDOperation
{

	/**
	 * 表名
	 */
	public String tableName;
	/**
	 * 操作类型
	 */
	public QDOperationType operationType;
	/**
	 * ContentValues
	 */
	public ContentValues values;
	/**
	 * Where子句
	 */
	public String whereClause;

	/**
	 * 构造器
	 * 
	 * @param tableNameParam 表名
	 * @param operationTypeParam 操作类型
	 * @param valuesParam ContentValues
	 * @param whereClauseParam Where子句
	 */
	public QDOperation(String tableNameParam, QDOperationType operationTypeParam, ContentValues valuesParam, String whereClauseParam)
	{
		tableName = tableNameParam;
		operationType = operationTypeParam;
		values = valuesParam;
		whereClause = whereClauseParam;
	}

	/**
	 * 把QDOperation对象中记录的所有操作改为执行
	 * 
	 * @param operations 记录操作的列表
	 * @throws Exception
	 */
	public static void applyAll(ArrayList<QDOperation> operations) throws Exception
	{
		try
		{
			// All operations run in one transaction; any failure is logged and rethrown, so
			// nothing is committed and the caller receives the exception.
			ReaderDatabase.getInstance().beginTransaction();
			for (QDOperation operation : operations)
			{
				// Values are passed as-is with a null whereClause args array, so any filter must
				// be fully written into whereClause.
				if (operation.operationType == QDOperationType.Insert)
				{
					ReaderDatabase.getInstance().insert(operation.tableName, null, operation.values);
				} else if (operation.operationType == QDOperationType.Update)
				{
					ReaderDatabase.getInstance().update(operation.tableName, operation.values, operation.whereClause, null);
				} else if (operation.operationType == QDOperationType.Delete)
				{
					ReaderDatabase.getInstance().delete(operation.tableName, operation.whereClause, (String[]) null);
				} else if (operation.operationType == QDOperationType.Replace)
				{
					ReaderDatabase.getInstance().replace(operation.tableName, null, operation.values);
				}
			}
			ReaderDatabase.getInstance().setTransactionSuccessful();
		} catch (Exception e)
		{
			Logger.exception(e);
			throw e;
		} finally
		{
			ReaderDatabase.getInstance().endTransaction();
		}
	}

	/**
	 * 数据库记录操作枚举
	 * 
	 */
	public enum QDOperationType
	{
		/**
		 * Insert
		 */
		Insert,
		/**
		 * Update
		 */
		Update,
		/**
		 * Delete
		 */
		Delete,
		/**
		 * Replace
		 */
		Replace
	}
}
