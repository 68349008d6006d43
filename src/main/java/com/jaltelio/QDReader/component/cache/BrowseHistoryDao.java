/*
 * Keeps a browsing history of books in the "browser_history_book" table through static methods on
 * the shared ReaderDatabase instance. addBrowseHistory inserts a row stamped with the current
 * time, touchBrowseHistory refreshes that time, deleteBrowseHistory removes rows by book id,
 * getBrowseHistory reads all rows most recent first, and hasBrowseHistory answers by loading that
 * full list.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

public class BrowseHistoryDao {

	/**
	 * 获取所有的浏览记录
	 * 
	 * @return
	 */
	public static ArrayList<BookItem> getBrowseHistory() {
		ArrayList<BookItem> browseList = new ArrayList<BookItem>();
		Cursor cursor = null;
		try {
			// No selection, so every row is read; the column names are passed so BookItem can read
			// values by name.
			cursor = ReaderDatabase.getInstance().query("browser_history_book", null, null, null, null, null, "LastReadTime" + " desc");
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				BookItem item = new BookItem(cursor, columns);
				browseList.add(item);
			}

		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return browseList;
	}

	/**
	 * 插入模式
	 * 
	 * @param item
	 */
	public static void addBrowseHistory(BookItem item, String type) {

		// Always inserts; this method does not check for an existing row for the same book.
		ContentValues values = new ContentValues();
		values.put("QDBookId", item.QDBookId);
		values.put("BookName", item.BookName);
		values.put("Author", item.Author);
		values.put("LastReadTime", System.currentTimeMillis());
		values.put("Type", type);
		values.put("Cover", item.Cover);
		values.put("Adid", item.Adid);
		ReaderDatabase.getInstance().insert("browser_history_book", null, values);
	}

	/**
	 * @param qdBookId
	 */
	public static void deleteBrowseHistory(long qdBookId) {
		String[] bookIds = new String[1];
		bookIds[0] = Long.toString(qdBookId);
		// The id is passed as a bound argument, removing every row with that QDBookId.
		ReaderDatabase.getInstance().delete("browser_history_book", "QDBookId" + " = ?",
				bookIds);
	}

	/**
	 * @param qdBookId
	 */
	public static void touchBrowseHistory(long qdBookId) {
		ContentValues values = new ContentValues();
		// Only LastReadTime changes; if no row has this QDBookId nothing is updated or inserted.
		values.put("LastReadTime", System.currentTimeMillis());

		String[] bookIds = new String[1];
		bookIds[0] = Long.toString(qdBookId);
		ReaderDatabase.getInstance().update("browser_history_book", values,
				"QDBookId" + " = ?", bookIds);
	}

	/**
	 * hasBrowseHistory
	 * @param bookId
	 * @return
	 */
	public static boolean hasBrowseHistory(long bookId) {
		LongSparseArray<BookItem> bookShelfItems = new LongSparseArray<BookItem>();
		ArrayList<BookItem> bookShelfList = new ArrayList<BookItem>();
		bookShelfList = BrowseHistoryDao.getBrowseHistory();
		for (int i = 0; i < bookShelfList.size(); i++) {
			BookItem item = bookShelfList.get(i);
			// Keyed by QDBookId, so duplicate rows for one book collapse into a single entry.
			bookShelfItems.put(item.QDBookId, item);
		}
		
		// An empty history returns false without a lookup.
		if (bookShelfItems  ==  null || bookShelfItems.size() <= 0) {
			return false;
		}
		
		BookItem shelfItem = bookShelfItems.get(bookId);
		return null != shelfItem ? true : false;
	}

}
