/*
 * Stores counters for recommended book lists, the collected count and the comment count, in the
 * RecomBooklist table. saveAll writes a whole map in one transaction, and loadAll reads every row
 * back into a map keyed by book list id.
 */
package com.jaltelio.QDReader.component.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaltelio.QDReader.component.entity.BookListInfoItem;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BookListDao {

	public static boolean saveAll(Map<Long, BookListInfoItem> hashMapList) {
		// A null or empty map writes nothing and returns false.
		if ((hashMapList != null) && (hashMapList.size() > 0)) {
			try {
				SQLiteStatement statement = ReaderDatabase
						.getInstance()
						.compileStatement("insert into RecomBooklist (BookListId,BeCollectedCount,CommentCount) values (?,?,?)");
				ReaderDatabase.getInstance().beginTransaction();
				Long bookListId;
				Iterator<Long> keys = hashMapList.keySet().iterator();
				while (keys.hasNext()) {
					bookListId = keys.next();
					BookListInfoItem bli = hashMapList.get(bookListId);
					// The id bound comes from the item, not the map key; a null item throws, which
					// is logged and rolls the batch back.
					statement.bindLong(1, bli.bookListId);
					statement.bindLong(2, bli.mBeCollectedCount);
					statement.bindLong(3, bli.commentCount);

					long insertId = statement.executeInsert();
					// A failed insert returns before the commit, so the finally rolls back every
					// row added so far.
					if (insertId < 0)
						return false;
				}

				ReaderDatabase.getInstance().setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				Logger.exception(e);
			} finally {
				try {
					ReaderDatabase.getInstance().endTransaction();
				} catch (Exception e) {
					Logger.exception(e);
				}
			}
		}
		return false;
	}

	public static Map<Long, BookListInfoItem> loadAll() {
		Map<Long, BookListInfoItem> map = new HashMap<Long, BookListInfoItem>();
		Cursor cursor = null;
		try {
			cursor = ReaderDatabase.getInstance().query("RecomBooklist",
					new String[] { "BookListId", "BeCollectedCount", "CommentCount" }, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				BookListInfoItem bli = new BookListInfoItem(cursor);
				if (bli != null) {
					// Rows with the same BookListId overwrite one another, so the last one read
					// wins.
					map.put(bli.bookListId, bli);
				}
			}
		} catch (Exception ex) {
			Logger.exception(ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

}
