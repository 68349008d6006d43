/*
 * Keeps the local bookshelf in the book table and per-book key/value pairs in bookextra, all
 * through the ReaderDatabase singleton. Inserts write the database-assigned row id back into
 * BookItem.BookId, which the by-id updates then use, while other updates match on QDBookId plus
 * the current user's id from QDUserManager. Batch writes run inside one transaction, committed
 * only after every row succeeds and ended in a finally block. Most methods catch and log
 * exceptions and report failure through a false, empty or null result.
 */
package com.jaltelio.QDReader.component.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.LongSparseArray;

import com.jaltelio.QDReader.component.bookshelf.BookShelfSyncParser.NewChapterInfo;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.util.ArrayList;

public class BookDao {

    public static boolean insert(BookItem book) {
        ContentValues values = book.getContentValues(); 
        // BookId is dropped so the database assigns a new row id, which is then written back into
        // the item; a negative id means the insert failed and the item is left unchanged.
        values.remove("BookId");
        long insertId = ReaderDatabase.getInstance().insert("book", null, values);
        if (insertId >= 0) {
            // The row id is narrowed to int to fit the BookId field.
            book.BookId = (int)insertId;
            return true;
        }
        return false;
    }

    public static boolean insertAll(LongSparseArray<BookItem> books) {
        try {
        	// The 35 placeholders are bound below in the same order as this column list, so a
        	// column added here needs a matching bind at the right index.
        	SQLiteStatement statement = ReaderDatabase.getInstance().compileStatement("insert into book (QDBookId,BookName,FilePath,Cover,Type,Position,Position2,Position3,StartScrollY,LastReadTime,ReadPercent,FileSize,CategoryId,Author,QDUserId,Status,BookStatus,IsGeneratedChapter,LastChapterId,LastChapterName,LastChapterTime,UnReadChapter,AddSource,SortTime,IsTop,OpTime,Adid,BookCategoryId,BookCategoryName,BookSubCategoryId,BookSubCategoryName,IsPublication,IsJingPai,WholeSale,FreeType) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ReaderDatabase.getInstance().beginTransaction();
            for (int i = 0; i < books.size(); i++) {
                BookItem book = books.get(books.keyAt(i));
                statement.bindLong(1, book.QDBookId);
                // String fields go through nullToEmpty because SQLiteStatement.bindString rejects
                // null.
                statement.bindString(2, FormatUtils.nullToEmpty(book.BookName));
                statement.bindString(3, FormatUtils.nullToEmpty(book.FilePath));
                statement.bindString(4, FormatUtils.nullToEmpty(book.Cover));
                statement.bindString(5, FormatUtils.nullToEmpty(book.Type));
                statement.bindLong(6, book.Position);
                statement.bindLong(7, book.Position2);
                statement.bindLong(8, book.Position3);
                statement.bindLong(9, book.StartScrollY);
                statement.bindLong(10, book.LastReadTime);
                statement.bindDouble(11, book.ReadPercent);
                statement.bindLong(12, book.FileSize);
                statement.bindLong(13, book.CategoryId);
                statement.bindString(14, FormatUtils.nullToEmpty(book.Author));
                statement.bindLong(15, book.QDUserId);
                statement.bindLong(16, book.Status);
                statement.bindString(17, FormatUtils.nullToEmpty(book.BookStatus));
                statement.bindLong(18, book.IsGeneratedChapter);
                statement.bindLong(19, book.LastChapterId);
                statement.bindString(20, FormatUtils.nullToEmpty(book.LastChapterName));
                statement.bindLong(21, book.LastChapterTime);
                statement.bindLong(22, book.UnReadChapter);
                statement.bindLong(23, book.AddSource);
                statement.bindLong(24, book.SortTime);
                statement.bindLong(25, book.IsTop);
                statement.bindLong(26, book.OpTime);
                statement.bindLong(27, book.Adid);
                statement.bindLong(28, book.BookCategoryId);
                statement.bindString(29, FormatUtils.nullToEmpty(book.BookCategoryName));
                statement.bindLong(30, book.BookSubCategoryId);
                statement.bindString(31, FormatUtils.nullToEmpty(book.BookSubCategoryName));
                statement.bindLong(32, book.IsPublication);
                statement.bindLong(33, book.IsJingPai);
                statement.bindLong(34, book.WholeSale);
                statement.bindLong(35, book.FreeType);
                long insertId = statement.executeInsert();
                // Returning here skips setTransactionSuccessful, so the finally rolls back every
                // row of the batch; BookId values already set on earlier items stay in memory.
                if (insertId < 0)
                    return false;
                else
                    book.BookId = (int)insertId;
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

        return false;
    }

    public static boolean updateById(int bookId, ContentValues values) {
        try {
            // True only means no exception; it is also returned when no row has that BookId.
            ReaderDatabase.getInstance().update("book", values, "bookid = " + bookId, null);
            return true;
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    public static boolean updateByBookId(long qdBookId, ContentValues values) {
        try {
            // Matches on QDBookId and the current user id, so rows of other users with the same
            // book are left alone.
            ReaderDatabase.getInstance().update("book", values, "qdbookid = " + qdBookId + " and qduserid=" + QDUserManager.getInstance().getUserId(), null);
            return true;
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return false;
    }

    public static boolean resetUserId() {
        try {
            // Moves rows stored with QDUserId 0 to the current user's id.
            ReaderDatabase.getInstance().execSQL("update book set QDUserId=" + QDUserManager.getInstance().getUserId() + " where QDUserId=0");
            return true;
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return false;
    }

    public static boolean updateAll(ArrayList<BookItem> books) {
        try {
            ReaderDatabase.getInstance().beginTransaction();
            // Each book is updated by its BookId with all its content values; an exception on any
            // of them skips the commit and rolls back the whole batch.
            for (BookItem book : books) {
                ReaderDatabase.getInstance().update("book", book.getContentValues(), "bookid = " + book.BookId, null);
            }
            ReaderDatabase.getInstance().setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Logger.exception(ex);
        } finally {
            try {
                ReaderDatabase.getInstance().endTransaction();
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        return false;
    }

    public static ArrayList<BookItem> queryBooks(long qdUserId, int categoryId, int start, int count, boolean offline) {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        Cursor cursor = null;
        try {
            // start is a page index, not a row offset: with start 2 and count 20 the limit is
            // "40,20", which gives rows 41 to 60.
            int offset = start * count;
            // When offline is true no status filter is added and the clause starts with the user
            // condition; otherwise rows need a Status above -2.
            String statusString = offline? "" : "Status > -2"+" and";
            // t1 and t2 only time the query and the cursor walk for the debug log.
            long t1 = System.currentTimeMillis();
            // A categoryId of -1 selects every category except -100; any other value selects just
            // that category.
            if(categoryId == -1){
                cursor = ReaderDatabase.getInstance().queryWithLimit("book", null, statusString + " QDUserId=" + qdUserId + " and CategoryId <> -100", null, null, null, null, offset + "," + count);
            }else{
                cursor = ReaderDatabase.getInstance().queryWithLimit("book", null, statusString + " CategoryId=" + categoryId + " and QDUserId=" + qdUserId, null, null, null, null, offset + "," + count);
            }
            long t2 = System.currentTimeMillis() ; 
            Logger.d(  "query:"+(t2-t1));
            t1 = t2;

            // Column names are read once and passed to each BookItem to map its row.
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                BookItem item = new BookItem(cursor, columns);
                list.add(item);
            }
            
            t2 = System.currentTimeMillis() ; 
            Logger.d(  "add:"+(t2-t1));
        } catch (Exception ex) {
            Logger.exception(ex);
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
        // On an error the rows read so far are returned, possibly none.
        return list;
    }
    
    /**
     * 获取有更新的bookId
     */
    public static ArrayList<Integer> getUpdatedBookIds(final int bookid) {
    	Cursor cursor = null;
        ArrayList<Integer> list = new ArrayList<Integer>();
        try{
            // The bookid argument is a threshold on the BookExtraUpdateNoticeCount value cast to
            // int, not a row filter: with bookid 0, the BookId of every book whose count is above
            // 0 is returned.
            cursor = ReaderDatabase.getInstance().query("bookextra", null, "Key='BookExtraUpdateNoticeCount' and CAST (Value AS int) > " + bookid, null, null, null, null);
            while (cursor.moveToNext()) {
            	list.add(cursor.getInt(cursor.getColumnIndex("BookId")));
            }
        }catch(Exception ex) {
        	Logger.exception(ex);
        }finally{
        	if(cursor != null) {
        		cursor.close();
        	}
        }
        return list;
    }
    
    /**
     * 更新书籍的最新章节信息
     */
    public static boolean updateLastChapters(ArrayList<NewChapterInfo> chapterInfos) {
        try {
            ReaderDatabase.getInstance().beginTransaction();
            // Each entry updates the last-chapter id, name and time of its book for the current
            // user; a book not on that user's shelf matches no row.
            for(int i=0;i<chapterInfos.size();i++){
                NewChapterInfo chapterInfo = chapterInfos.get(i);
                ContentValues values = new ContentValues();
                values.put("LastChapterId", chapterInfo.chapterId);
                values.put("LastChapterName", chapterInfo.chapterName);
                values.put("LastChapterTime", chapterInfo.chapterTime);
                ReaderDatabase.getInstance().update("book", values, "QDUserId=" + QDUserManager.getInstance().getUserId() + " and QDBookId=" + chapterInfo.bookId, null);
            }

            // Committed only after every update has run; an exception rolls all of them back in
            // the finally.
            ReaderDatabase.getInstance().setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            Logger.exception(ex);
        } finally {
            try {
                ReaderDatabase.getInstance().endTransaction();
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
        return false;
    }
    
    /**
     * 获取书籍对应的字段
     */
	public static String getExtra(final long bookId, final String key) {
		Cursor cursor = null;

		try {
			// The key is bound as a selection argument, while bookId is concatenated as a number.
			cursor = ReaderDatabase.getInstance().query("bookextra", null,
					"BookId=" + bookId + " and Key=?", new String[] { key }, null,
					null, null);
			while (cursor.moveToNext()) {
				// Returns the first matching Value, and the finally still closes the cursor; null
				// means no row or an error.
				return cursor.getString(cursor.getColumnIndex("Value"));
			}
		} catch (Exception ex) {
			Logger.exception(ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

    /**
     * 保存书籍对应的字段
     * @param bookId 书籍id
     * @param key 字段名
     * @param value 字段值
     */
	public static boolean saveExtra(final long bookId, final String key, final String value) {

		ContentValues cv = new ContentValues();
		cv.put("BookId", bookId);
		cv.put("Key", key);
		cv.put("Value", value);

		// replace inserts the row or lets it replace a conflicting one; a positive row id counts
		// as success.
		return ReaderDatabase.getInstance().replace("bookextra", null, cv) > 0;
	}
}
