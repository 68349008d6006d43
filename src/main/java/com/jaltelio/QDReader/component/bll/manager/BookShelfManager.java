/*
 * Keeps an in-memory copy of the current user's shelf books and writes each change to the book
 * table through BookDao and batched QDOperation lists. The singleton loads all rows once. Three
 * views then share the same BookItem objects: the list books, booksByQdBookId and booksByBookId.
 * insertBook, updateBooks and removeBooksFromShelf change all three together. Many update methods
 * change the cached item and then write the same columns, and shelf-wide changes such as adds,
 * deletes and category moves end with a full sync through BookShelfSyncManager. Sorting works on
 * BookShelfItem lists built elsewhere, ranking single books and groups by pin state and then by
 * time.
 */
package com.jaltelio.QDReader.component.bll.manager;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jaltelio.QDReader.component.bookshelf.BookShelfSyncParser.NewChapterInfo;
import com.jaltelio.QDReader.component.cache.BookDao;
import com.jaltelio.QDReader.component.cache.CategoryDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.tracking.AppsFlyerEvents;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.db.BookDatabase;
import com.jaltelio.QDReader.core.db.QDOperation;
import com.jaltelio.QDReader.core.db.QDOperation.QDOperationType;
import com.jaltelio.QDReader.core.db.ReadDurationDatabase;
import com.jaltelio.QDReader.core.db.ReaderDatabase;
import com.jaltelio.QDReader.core.db.ReadingStatsDb;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.json.JSONObject;

public class BookShelfManager {
    /**
     * Parsed copy of the comma-separated SettingPreViewBookIds setting. It is filled lazily by
     * isPreviewBook or by reloadPreviewBookIds, and while it is null or empty isPreviewBook reads
     * the setting again.
     */
    private String[] previewBookIds;
    private BookItem currentBook;
    /**
     * Master list in load order. The two maps index the same BookItem instances, so editing a book
     * found through either map also changes the entry in this list.
     */
    private ArrayList<BookItem> books = new ArrayList();
    /**
     * Rebuilt from the FreeBook setting on every isFreeBook call.
     */
    private String[] freeBookIds;
    private android.support.v4.util.LongSparseArray<BookItem> booksByQdBookId = new android.support.v4.util.LongSparseArray<>();
    private SparseArray<BookItem> booksByBookId = new SparseArray();
    private static BookShelfManager instance;

    /**
     * Synchronized so that two threads calling at once cannot each build a manager and load the
     * shelf twice.
     */
    public synchronized static BookShelfManager getInstance() {
        if (instance == null) {
            instance = new BookShelfManager();
        }
        return instance;
    }

    /**
     * Private so callers go through getInstance. Because the constructor loads the shelf at once,
     * the first getInstance call does database work.
     */
    private BookShelfManager() {
        this.currentBook = null;
        load();
    }

    /**
     * Replaces all three views with new objects rather than clearing them, so references handed
     * out earlier keep pointing at the old BookItems. The query asks BookDao for up to 10000 rows
     * from offset 0 for the current user; BookDao decides what the -1 and true arguments select.
     * When two rows share a QDBookId or a BookId, the later row wins in that map, while both stay
     * in books.
     */
    private synchronized void load() {
        long uid = QDUserManager.getInstance().getUserId();
        this.books = BookDao.queryBooks(uid, -1, 0, 10000, true);
        this.booksByQdBookId = new android.support.v4.util.LongSparseArray<>();
        this.booksByBookId = new SparseArray();
        for (int i = 0; i < this.books.size(); i++) {
            BookItem book = this.books.get(i);
            this.booksByQdBookId.put(book.QDBookId, book);
            this.booksByBookId.put(book.BookId, book);
        }
    }

    /**
     * Sort key for update ordering: the latest of the explicit sort time, the newest chapter time
     * and the last read time. Example: SortTime 100, LastChapterTime 250 and LastReadTime 180 give
     * 250, so a fresh chapter lifts a book above one that was read more recently.
     */
    private long getSortTime(BookItem book) {
        return Math.max(Math.max(book.SortTime, book.LastChapterTime), book.LastReadTime);
    }

    /**
     * Key for read-time ordering. Unlike getSortTime it ignores SortTime and chapter times, so a
     * book with LastReadTime 0, as the delete methods below leave it, sinks below every book that
     * has a read time.
     */
    private long getReadTime(BookItem book) {
        return book.LastReadTime;
    }

    /**
     * Removes the local storage of each book for the current user. In order it closes the open
     * BookDatabase handle, deletes the shared and per-user .qd files and the journal, deletes the
     * cache and data directories, and queues row deletions for purchased chapters and, for cached
     * books, bookextra rows. Null or empty input counts as success. An exception stops the loop,
     * is logged and returns false; files already deleted stay deleted and the queued row deletions
     * are not applied.
     */
    private boolean deleteBookFiles(ArrayList<Long> qdBookIds) {
        if (qdBookIds == null || qdBookIds.size() == 0) {
            return true;
        }
        try {
            long uid = QDUserManager.getInstance().getUserId();
            ArrayList<QDOperation> ops = new ArrayList();
            for (Long qdbookId : qdBookIds) {
                long qdbookId2 = qdbookId.longValue();
                // Closed before the files are deleted so that no open handle still holds the .qd
                // file being removed.
                BookDatabase.closeInstance(qdbookId2, uid);
                // Both the path without a user segment and the per-user path below are tried, so a
                // copy in either place is removed.
                String name = StoragePaths.getBookPath() + qdbookId2 + ".qd";
                File file = new File(name);
                if (file.exists()) {
                    file.delete();
                }
                name = StoragePaths.getBookPath() + uid + "/" + qdbookId2 + ".qd";
                file = new File(name);
                if (file.exists()) {
                    file.delete();
                }
                // The journal file sits next to the per-user .qd file and is removed with it.
                name = StoragePaths.getBookPath() + uid + "/" + qdbookId2 + ".qd-journal";
                file = new File(name);
                if (file.exists()) {
                    file.delete();
                }
                // Whole directories are removed only when they exist; a book that was never opened
                // may have none.
                File directory = new File(StoragePaths.getBookCachePath(qdbookId2, uid));
                if (directory.exists()) {
                    FileUtil.deleteDirectory(directory);
                }
                directory = new File(StoragePaths.getBookDataPath(qdbookId2, uid));
                if (directory.exists()) {
                    FileUtil.deleteDirectory(directory);
                }
                // Purchased-chapter rows are matched on both book and user, so rows for the same
                // book under another user id are not part of this delete.
                ops.add(new QDOperation("buyedchapterlist", QDOperationType.Delete, null, "qdbookid = " + qdbookId2 + " and qduserId=" + uid));
                // bookextra rows are keyed by the local BookId, which is known only through the
                // cache. A book that is not cached keeps its bookextra rows.
                BookItem book = this.booksByQdBookId.get(qdbookId2);
                if (book != null) {
                    ops.add(new QDOperation("bookextra", QDOperationType.Delete, null, "BookId=" + book.BookId));
                }
            }
            // All row deletions run as one batch, after the file work for every id is done.
            QDOperation.applyAll(ops);
            return true;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
    }

    /**
     * Hard removal: files first through deleteBookFiles, whose result is not checked, then book
     * rows for this user, then the entries in all three in-memory views. Null or empty input
     * returns true before any work is done.
     */
    private boolean removeBooksFromShelf(ArrayList<Long> qdBookIds) {
        if (qdBookIds == null || qdBookIds.size() == 0) {
            return true;
        }
        deleteBookFiles(qdBookIds);
        try {
            long uid = QDUserManager.getInstance().getUserId();
            ArrayList<QDOperation> ops = new ArrayList();
            for (Long qdbookId : qdBookIds) {
                long qdbookId2 = qdbookId.longValue();
                // Each book row delete is limited to the current user id, matching the per-user
                // file paths removed above.
                ops.add(new QDOperation("book", QDOperationType.Delete, null, "QDBookId=" + qdbookId2 + " and qduserId=" + uid));
                BookItem book = this.booksByQdBookId.get(qdbookId2);
                if (book != null) {
                    // All three views are cleared together so later lookups by either id, and the
                    // list scans, no longer see the book.
                    this.booksByQdBookId.delete(book.QDBookId);
                    this.booksByBookId.remove(book.BookId);
                    this.books.remove(book);
                }
            }
            QDOperation.applyAll(ops);
            return true;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
    }

    /**
     * Returns false without touching the database when a nonzero QDBookId is already cached.
     * QDBookId 0 skips this check, so several such books can be inserted. On success the book
     * joins all three views, and the BookId map uses whatever BookId the item holds after
     * BookDao.insert returns. Exceptions are logged and give false.
     */
    private boolean insertBook(BookItem book) {
        try {
            if (book.QDBookId != 0 && this.booksByQdBookId.indexOfKey(book.QDBookId) > -1) {
                return false;
            }
            boolean result = BookDao.insert(book);
            if (result) {
                this.books.add(book);
                this.booksByBookId.put(book.BookId, book);
                this.booksByQdBookId.put(book.QDBookId, book);
            }
            return result;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
    }

    /**
     * Moves one book into categoryId, marks it Status -2 with a new OpTime, and writes only the
     * changed columns by BookId. A pinned book (IsTop 1) becomes IsTop 2 with a new SortTime,
     * which takes it out of the pinned group, because the sort comparators treat only the value 1
     * as pinned. Null input returns false.
     */
    private boolean moveToCategory(BookItem book, int categoryId) {
        if (book == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        if (book.IsTop == 1) {
            book.IsTop = 2;
            book.SortTime = System.currentTimeMillis();
            values.put("IsTop", Integer.valueOf(book.IsTop));
            values.put("SortTime", Long.valueOf(book.SortTime));
        }
        book.CategoryId = categoryId;
        book.Status = -2;
        book.OpTime = System.currentTimeMillis();
        values.put("CategoryId", Integer.valueOf(book.CategoryId));
        values.put("Status", Integer.valueOf(book.Status));
        values.put("OpTime", Long.valueOf(book.OpTime));
        boolean result = BookDao.updateById(book.BookId, values);
        if (result) {
            // book may be a caller's own object; after a successful write the cached instance, if
            // any, is brought into step with the written values.
            BookItem b = this.booksByBookId.get(book.BookId);
            if (b != null) {
                b.IsTop = book.IsTop;
                b.CategoryId = book.CategoryId;
                b.Status = book.Status;
                b.OpTime = book.OpTime;
            }
        }
        return result;
    }

    /**
     * Writes Status and OpTime by QDBookId, then mirrors them into the cached item. The database
     * value and the cached value come from separate System.currentTimeMillis calls and can differ
     * by a few milliseconds.
     */
    private boolean updateStatus(long qdBookId, int status) {
        try {
            ContentValues values = new ContentValues();
            values.put("Status", Integer.valueOf(status));
            values.put("OpTime", Long.valueOf(System.currentTimeMillis()));
            boolean result = BookDao.updateByBookId(qdBookId, values);
            if (result) {
                BookItem book = this.booksByQdBookId.get(qdBookId);
                if (book != null) {
                    book.Status = status;
                    book.OpTime = System.currentTimeMillis();
                }
            }
            return result;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
    }

    /**
     * Pins (value 1) or unpins a book by BookId. In both cases it resets the book to category 0,
     * Status -2 and new SortTime and OpTime values. Pinning is refused when 10 books of type qd,
     * audio or comic are already pinned and the new book's type is also one of these; other types
     * can always be pinned. Example: 10 pinned qd books and type "audio" return false with nothing
     * written, while 9 pinned books let the tenth through.
     */
    public boolean setTop(int bookId, int value, String type) {
        try {
            int num;
            if (value == 1) {
                num = 0;
                for (int i = 0; i < this.booksByBookId.size(); i++) {
                    BookItem book = this.booksByBookId.valueAt(i);
                    if (book.IsTop == 1 && (book.Type.equalsIgnoreCase("qd") || book.Type.equalsIgnoreCase("audio") || book.Type.equalsIgnoreCase("comic"))) {
                        num++;
                        // Counting stops at 10 because the limit check only needs to know that the
                        // cap is reached.
                        if (num >= 10) {
                            break;
                        }
                    }
                }
                if (num >= 10 && (type.equalsIgnoreCase("qd") || type.equalsIgnoreCase("audio") || type.equalsIgnoreCase("comic"))) {
                    return false;
                }
            }
            // num is reused here as the Status value to write. The value -2 matches what
            // moveToCategory writes.
            num = -2;
            ContentValues values = new ContentValues();
            values.put("IsTop", Integer.valueOf(value));
            values.put("SortTime", Long.valueOf(System.currentTimeMillis()));
            values.put("OpTime", Long.valueOf(System.currentTimeMillis()));
            values.put("CategoryId", Integer.valueOf(0));
            values.put("Status", Integer.valueOf(num));
            boolean result = BookDao.updateById(bookId, values);
            if (result) {
                BookItem book = findByBookId(bookId);
                if (book != null) {
                    book.IsTop = value;
                    book.CategoryId = 0;
                    book.SortTime = System.currentTimeMillis();
                    book.OpTime = System.currentTimeMillis();
                    book.Status = num;
                }
            }
            return result;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
    }

    /**
     * Sorts in place according to the SettingSortType setting: 0 orders by getSortTime, and any
     * other value orders by last read time. The setting must parse as an integer, and it is read
     * before the null and empty check. Exceptions from either sort are logged and not passed on.
     */
    public void sortBooks(List<BookShelfItem> bookShelfItems) {
        int sortType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSortType", "0")).intValue();
        if (bookShelfItems == null || bookShelfItems.size() <= 0) {
            return;
        }
        if (sortType == 0) {
            try {
                sortByUpdateTime(bookShelfItems);
                return;
            } catch (Exception e) {
                Logger.exception(e);
                return;
            }
        }
        try {
            sortByReadTime(bookShelfItems);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Sorts in two passes: first each group's books newest first, then the top-level items. An
     * item counts as pinned only when its own book, or a group's first book, has IsTop exactly 1.
     * Pinned items come before unpinned ones, and within each half the larger getSortTime comes
     * first. An empty group scores IsTop 0 and time 0, so it sinks to the end. Ties return 0, and
     * because Collections.sort is stable, equal items keep their incoming order.
     */
    private void sortByUpdateTime(List<BookShelfItem> ret) throws ConcurrentModificationException {
        if (ret.size() != 0) {
            // Groups are sorted first so that each group's first book decides its place.
            for (int i = 0; i < ret.size(); i++) {
                BookShelfItem item = ret.get(i);
                if (!item.isSingleBook()) {
                    Collections.sort(item.getBookItems(), new Comparator<BookItem>() {
                        public int compare(BookItem book1, BookItem book2) {
                            long newTime1 = BookShelfManager.this.getSortTime(book1);
                            long newTime2 = BookShelfManager.this.getSortTime(book2);
                            if (newTime1 > newTime2) {
                                return -1;
                            }
                            if (newTime1 == newTime2) {
                                return 0;
                            }
                            return 1;
                        }
                    });
                }
            }
            Collections.sort(ret, new Comparator<BookShelfItem>() {
                public int compare(BookShelfItem item1, BookShelfItem item2) {
                    int newTop1 = 0;
                    int newTop2 = 0;
                    long newTime1 = 0;
                    long newTime2 = 0;
                    if (item1.isSingleBook()) {
                        newTop1 = item1.getBookItem().IsTop;
                        newTime1 = BookShelfManager.this.getSortTime(item1.getBookItem());
                    } else {
                        List<BookItem> items1 = item1.getBookItems();
                        if (items1 != null && items1.size() > 0) {
                            newTop1 = items1.get(0).IsTop;
                            newTime1 = BookShelfManager.this.getSortTime(items1.get(0));
                        }
                    }
                    if (item2.isSingleBook()) {
                        newTop2 = item2.getBookItem().IsTop;
                        newTime2 = BookShelfManager.this.getSortTime(item2.getBookItem());
                    } else {
                        List<BookItem> items2 = item2.getBookItems();
                        if (items2 != null && items2.size() > 0) {
                            newTop2 = items2.get(0).IsTop;
                            newTime2 = BookShelfManager.this.getSortTime(items2.get(0));
                        }
                    }
                    // Pin state is compared before time. Example: a pinned item at time 100
                    // against an unpinned one at time 900 returns -1, so the pinned item leads;
                    // two unpinned items at 900 and 100 also return -1 for the first.
                    int ret = 0;
                    if (newTop1 == 1 && newTop2 != 1) {
                        ret = -1;
                    } else if (newTop1 != 1 && newTop2 == 1) {
                        ret = 1;
                    } else if (newTime1 > newTime2) {
                        ret = -1;
                    } else if (newTime1 != newTime2) {
                        ret = 1;
                    }
                    return ret;
                }
            });
        }
    }

    /**
     * Same two-pass layout as sortByUpdateTime, but keyed on LastReadTime alone. It has no
     * empty-list guard; an empty list simply leaves both sorts with nothing to do.
     */
    public void sortByReadTime(List<BookShelfItem> ret) throws ConcurrentModificationException {
        // Groups are sorted first so that each group's first book decides its place.
        for (int i = 0; i < ret.size(); i++) {
            BookShelfItem item = ret.get(i);
            if (!item.isSingleBook()) {
                Collections.sort(item.getBookItems(), new Comparator<BookItem>() {
                    public int compare(BookItem book1, BookItem book2) {
                        long newTime1 = BookShelfManager.this.getReadTime(book1);
                        long newTime2 = BookShelfManager.this.getReadTime(book2);
                        if (newTime1 > newTime2) {
                            return -1;
                        }
                        if (newTime1 == newTime2) {
                            return 0;
                        }
                        return 1;
                    }
                });
            }
        }
        Collections.sort(ret, new Comparator<BookShelfItem>() {
            public int compare(BookShelfItem item1, BookShelfItem item2) {
                int newTop1 = 0;
                int newTop2 = 0;
                long newTime1 = 0;
                long newTime2 = 0;
                if (item1.isSingleBook()) {
                    newTop1 = item1.getBookItem().IsTop;
                    newTime1 = BookShelfManager.this.getReadTime(item1.getBookItem());
                } else {
                    List<BookItem> items1 = item1.getBookItems();
                    if (items1 != null && items1.size() > 0) {
                        newTop1 = items1.get(0).IsTop;
                        newTime1 = BookShelfManager.this.getReadTime(items1.get(0));
                    }
                }
                if (item2.isSingleBook()) {
                    newTop2 = item2.getBookItem().IsTop;
                    newTime2 = BookShelfManager.this.getReadTime(item2.getBookItem());
                } else {
                    List<BookItem> items2 = item2.getBookItems();
                    if (items2 != null && items2.size() > 0) {
                        newTop2 = items2.get(0).IsTop;
                        newTime2 = BookShelfManager.this.getReadTime(items2.get(0));
                    }
                }
                // Pinning still wins over recency. Example: IsTop 1 with LastReadTime 0 sorts
                // ahead of IsTop 0 with any read time.
                int ret = 0;
                if (newTop1 == 1 && newTop2 != 1) {
                    ret = -1;
                } else if (newTop1 != 1 && newTop2 == 1) {
                    ret = 1;
                } else if (newTime1 > newTime2) {
                    ret = -1;
                } else if (newTime1 != newTime2) {
                    ret = 1;
                }
                return ret;
            }
        });
    }

    /**
     * Wraps every moveToCategory call in one ReaderDatabase transaction, which is marked
     * successful only when no call throws. A false return from moveToCategory does not stop the
     * loop. Null or empty input returns before any transaction or sync. Otherwise a full sync
     * follows, even after a logged exception.
     */
    public void moveBooksToCategory(List<BookItem> books, int catId) {
        if (books != null && books.size() != 0) {
            try {
                ReaderDatabase.getInstance().beginTransaction();
                for (int i = 0; i < books.size(); i++) {
                    moveToCategory(books.get(i), catId);
                }
                ReaderDatabase.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                Logger.exception(e);
            } finally {
                try {
                    // endTransaction sits in its own try so that an error while closing the
                    // transaction is logged and does not prevent the sync below.
                    ReaderDatabase.getInstance().endTransaction();
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
            BookShelfSyncManager.getInstance().syncAll(null);
        }
    }

    /**
     * Delegates to BookDao.resetUserId and CategoryDao.bindCategoriesToUser and leaves the
     * in-memory views untouched. Call reload afterwards if the cached books must follow.
     */
    public void clearCache() {
        BookDao.resetUserId();
        CategoryDao.bindCategoriesToUser();
    }

    /**
     * Rebuilds all three views from the database for the user that QDUserManager reports at call
     * time.
     */
    public void reload() {
        load();
    }

    /**
     * A book counts as on the shelf when it is cached with Status above -3. Status -3, which the
     * delete methods below write, and -4, which temporary adds in addBookInternal write, both
     * answer false; -2 and -1 answer true.
     */
    public boolean isInShelf(long qdBookId) {
        if (this.booksByQdBookId != null) {
            BookItem book = this.booksByQdBookId.get(qdBookId);
            if (book != null && book.Status > -3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Books that are not cached answer false and are not looked up in the database. isJingPai and
     * isWholeSale below follow the same rule.
     */
    public boolean isPublication(long qdBookId) {
        if (this.booksByQdBookId != null) {
            BookItem book = this.booksByQdBookId.get(qdBookId);
            if (book != null) {
                return book.isPublication();
            }
        }
        return false;
    }

    public boolean isJingPai(long qdBookId) {
        if (this.booksByQdBookId != null) {
            BookItem book = this.booksByQdBookId.get(qdBookId);
            if (book != null) {
                return book.isJingPai();
            }
        }
        return false;
    }

    public boolean isWholeSale(long qdBookId) {
        if (this.booksByQdBookId != null) {
            BookItem book = this.booksByQdBookId.get(qdBookId);
            if (book != null) {
                return book.isWholeSale();
            }
        }
        return false;
    }

    /**
     * Reads the SourceBookId extra written by saveSourceBookId. It returns true only when the
     * value is all digits and parses above 0. The key passed here is a local BookId, as
     * hasSourceBookByQdId and addBookInternal show, even though the setting methods call their
     * parameter qdBookId. A parse exception is logged and gives false.
     */
    public boolean hasSourceBook(long bookId) {
        try {
            String SourceBookIdStr = getInstance().getBookSetting(bookId, "SourceBookId");
            if (FormatUtils.isAllDigits(SourceBookIdStr) && Long.valueOf(SourceBookIdStr).longValue() > 0) {
                return true;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    /**
     * Translates the QDBookId into the cached local BookId before reading the extra. Books that
     * are not cached answer false.
     */
    public boolean hasSourceBookByQdId(long qdBookId) {
        if (this.booksByQdBookId != null) {
            BookItem book = this.booksByQdBookId.get(qdBookId);
            if (book != null) {
                return hasSourceBook((long) book.BookId);
            }
        }
        return false;
    }

    /**
     * Linear, case-insensitive scan where the first match wins. Books without a path are skipped,
     * and a null filePath matches nothing because equalsIgnoreCase(null) is false.
     */
    public BookItem findByFilePath(String filePath) {
        if (this.books != null) {
            for (int i = 0; i < this.books.size(); i++) {
                BookItem book = this.books.get(i);
                String path = book.FilePath;
                if (!TextUtils.isEmpty(path) && path.equalsIgnoreCase(filePath)) {
                    return book;
                }
            }
        }
        return null;
    }

    /**
     * Map lookup that returns null for a BookId that is not cached.
     */
    public BookItem findByBookId(int bookId) {
        BookItem bookItem = null;
        if (this.booksByBookId != null) {
            return this.booksByBookId.get(bookId);
        }
        return bookItem;
    }

    public BookItem findByQdBookId(long qdBookId) {
        BookItem bookItem = null;
        if (this.booksByQdBookId != null) {
            return this.booksByQdBookId.get(qdBookId);
        }
        return bookItem;
    }

    /**
     * Keeps books with Status -2 or higher, so the -3 entries written by the deletes and the -4
     * temporary entries are hidden. The result follows the order of the books list, not any sort.
     */
    public ArrayList<BookItem> getBooksInCategory(int categoryId) {
        ArrayList<BookItem> ret = new ArrayList();
        for (int i = 0; i < this.books.size(); i++) {
            BookItem book = this.books.get(i);
            if (book.CategoryId == categoryId && book.Status >= -2) {
                ret.add(book);
            }
        }
        return ret;
    }

    /**
     * Same Status filter as getBooksInCategory, without the category test.
     */
    public ArrayList<BookItem> getVisibleBooks() {
        ArrayList<BookItem> ret = new ArrayList();
        for (int i = 0; i < this.books.size(); i++) {
            BookItem book = this.books.get(i);
            if (book.Status >= -2) {
                ret.add(book);
            }
        }
        return ret;
    }

    /**
     * Registers a local file unless a cached book already has that path (compared
     * case-insensitively), in which case the existing item is returned unchanged. The extension
     * picks the type: .umd, .epub, or txt for anything else. Only txt reads the real file size;
     * umd and epub store 0. A txt book's name is the file name without its last extension.
     */
    public BookItem addLocalFile(String fileName, int categoryId) {
        BookItem book = findByFilePath(fileName);
        boolean result = false;
        if (book == null) {
            int booktype;
            if (fileName.toLowerCase().endsWith(".umd")) {
                booktype = 3;
            } else {
                booktype = 2;
            }
            if (fileName.toLowerCase().endsWith(".epub")) {
                booktype = 4;
            }
            // The QDBookId below is the current millisecond time cast to int, plus 100000000.
            // Example: a cast value of 5000 gives 100005000. The cast keeps only the low 32 bits
            // of the time.
            int newCatId = (int) System.currentTimeMillis();
            String name;
            if (booktype == 2) {
                book = new BookItem();
                name = fileName.substring(fileName.lastIndexOf("/") + 1);
                // A file name with no dot keeps its whole name as the book name.
                book.BookName = name.lastIndexOf(".") > -1 ? name.substring(0, name.lastIndexOf(".")) : name;
                book.Cover = "";
                book.QDBookId = newCatId + 100000000;
                book.FilePath = fileName;
                book.FileSize = new File(book.FilePath).length();
                book.Position = 0;
                book.Position2 = 0;
                book.Position3 = 0;
                book.Type = "txt";
                book.CategoryId = categoryId;
                book.SortTime = System.currentTimeMillis();
                book.LastReadTime = System.currentTimeMillis();
                book.Author = "";
                // insertBook's return value is not checked here. result is set to true either way,
                // and the lookup by path below gives null when the insert did not store the book.
                insertBook(book);
                result = true;
            } else if (booktype == 3) {
                book = new BookItem();
                name = fileName.substring(fileName.lastIndexOf("/") + 1);
                // Unlike the txt branch, this takes a dot for granted, which the .umd suffix
                // guarantees. The epub branch relies on its suffix in the same way.
                book.BookName = name.substring(0, name.lastIndexOf("."));
                book.Cover = "";
                book.QDBookId = newCatId + 100000000;
                book.FilePath = fileName;
                book.FileSize = 0;
                book.Position = 0;
                book.Position2 = 0;
                book.CategoryId = categoryId;
                book.Type = "umd";
                book.Author = "";
                book.SortTime = System.currentTimeMillis();
                book.LastReadTime = System.currentTimeMillis();
                insertBook(book);
                result = true;
            } else if (booktype == 4) {
                book = new BookItem();
                name = fileName.substring(fileName.lastIndexOf("/") + 1);
                book.BookName = name.substring(0, name.lastIndexOf("."));
                book.Cover = "";
                book.FilePath = fileName;
                book.FileSize = 0;
                book.QDBookId = newCatId + 100000000;
                book.Position = 0;
                book.Position2 = 0;
                book.Position3 = 0;
                book.CategoryId = categoryId;
                book.Type = "epub";
                book.Author = "";
                book.SortTime = System.currentTimeMillis();
                book.LastReadTime = System.currentTimeMillis();
                insertBook(book);
                result = true;
            }
            // Re-reads the item from the cache, so the caller gets the stored object, or null when
            // insertBook rejected the book.
            if (result) {
                book = findByFilePath(fileName);
            }
        }
        return book;
    }

    /**
     * Adds a record holding only id, name and author. The add is not temporary, skips its built-in
     * sync and still fires the first-add tracking call, and then syncBookShelf runs. Success is
     * reported when the first element of the sync result parses to 0 or -20029. Otherwise the
     * answer falls back to whether the cached book now has Status 0, a lookup that expects the
     * book to be cached.
     */
    public boolean addBookByName(long qdbookid, String bookName, String bookAuthor) {
        BookItem book = new BookItem();
        book.QDBookId = qdbookid;
        book.BookName = bookName;
        book.Author = bookAuthor;
        boolean result = getInstance().addBookInternal(book, false, true, false, false);
        boolean bookResult = result;
        if (result) {
            bookResult = false;
            String[] ret = BookShelfSyncManager.getInstance().syncBookShelf();
            int statusCode = Integer.valueOf(ret[0]).intValue();
            if (statusCode == 0 || statusCode == -20029) {
                bookResult = true;
            }
        }
        if (bookResult) {
            return true;
        }
        return getInstance().findByQdBookId(book.QDBookId).Status == 0;
    }

    /**
     * Builds the item from JSON and stores the JSON CategoryId as the QDCategoryId extra under the
     * JSON BookId. It then adds the book with sync on and fromJson false, so the first-add
     * tracking call fires for a new book.
     */
    public boolean addBookFromJson(JSONObject json, boolean isTemp) {
        BookItem book = new BookItem(json);
        saveCategoryId(json);
        return addBookInternal(book, isTemp, true, true, false);
    }

    /**
     * Stores the source book id as text under the given BookId; a null book writes nothing. It
     * runs after each insert or update so that hasSourceBook can read the value.
     */
    private void saveSourceBookId(long bookId, BookItem book) {
        if (book != null) {
            setBookSetting(bookId, "SourceBookId", String.valueOf(book.SourceBookId));
        }
    }

    /**
     * Null JSON writes nothing. A missing BookId key gives 0 through optLong, a missing CategoryId
     * gives an empty string through optString, and both are still written.
     */
    public void saveCategoryId(JSONObject json) {
        long bookId = 0;
        if (json != null) {
            bookId = json.optLong("BookId");
            setBookSetting(bookId, "QDCategoryId", json.optString("CategoryId"));
        }
    }

    /**
     * Unlike the two-argument form, this overload does not save QDCategoryId. It passes fromJson
     * true, so the first-add tracking call is skipped.
     */
    public boolean addBookFromJson(JSONObject json, boolean isTemp, boolean firstInShelf) {
        return addBookInternal(new BookItem(json), isTemp, firstInShelf, true, true);
    }

    /**
     * Adds with sync on and fromJson false, so the first-add tracking call fires when the book is
     * new.
     */
    public boolean addBook(BookItem book, boolean isTemp) {
        return addBookInternal(book, isTemp, true, true, false);
    }

    public boolean addBook(BookItem book, boolean isTemp, boolean firstInShelf) {
        return addBookInternal(book, isTemp, firstInShelf, true, false);
    }

    /**
     * Sets Status -4 for a temporary add or -1 otherwise, stamps AddSource and OpTime, then takes
     * one of two paths. If a positive QDBookId is already cached, nothing is inserted. A temporary
     * add then only records the source id, while a normal add resets the cached item to Status -1
     * and saves the IsOffline and source-id extras. Otherwise the book is inserted and, on
     * success, its extras are saved. Both paths send the qd_AddBook tracking call, and the
     * cached-book path returns true whatever its writes return.
     */
    public boolean addBookInternal(BookItem book, boolean isTemp, boolean firstInShelf, boolean syncBookShelf, boolean fromJson) {
        if (isTemp) {
            book.Status = -4;
        } else {
            book.Status = -1;
        }
        book.AddSource = AddSourceManager.getAddSource();
        book.OpTime = System.currentTimeMillis();
        if (book.QDBookId > 0) {
            BookItem book1 = this.booksByQdBookId.get(book.QDBookId);
            if (book1 != null) {
                // A temporary add leaves the existing book's Status as it was and only updates the
                // source id.
                if (isTemp) {
                    saveSourceBookId((long) book1.BookId, book);
                } else {
                    book1.Status = -1;
                    boolean result = updateStatus(book.QDBookId, book1.Status);
                    setBookSetting((long) book1.BookId, "IsOffline", String.valueOf(book.getOffline()));
                    saveSourceBookId((long) book1.BookId, book);
                    // The sync is skipped when the status write failed or when the incoming book
                    // has IsJingPai 1.
                    if (result && book.IsJingPai != 1) {
                        notifyShelfChanged(firstInShelf, book.QDBookId, syncBookShelf);
                    }
                }
                UedasUidLoader.track("qd_AddBook", false, new IdNamePair(20161017, String.valueOf(book.QDBookId)));
                return true;
            }
        }
        // JSON adds skip the first-add tracking call.
        if (!fromJson) {
            AppsFlyerEvents.trackFirstAddShelf();
        }
        boolean result2 = insertBook(book);
        if (result2) {
            setBookSetting((long) book.BookId, "IsOffline", String.valueOf(book.getOffline()));
            saveSourceBookId((long) book.BookId, book);
        }
        // The sync runs whenever the add is not temporary and not IsJingPai 1, whatever insertBook
        // returned.
        if (!isTemp && book.IsJingPai != 1) {
            notifyShelfChanged(firstInShelf, book.QDBookId, syncBookShelf);
        }
        UedasUidLoader.track("qd_AddBook", false, new IdNamePair(20161017, String.valueOf(book.QDBookId)));
        return result2;
    }

    /**
     * Starts a full shelf sync when syncBookShelf is true.
     */
    private void notifyShelfChanged(boolean firstInShelf, long qdBookId, boolean syncBookShelf) {
        if (syncBookShelf) {
            BookShelfSyncManager.getInstance().syncAll(null);
        }
    }

    /**
     * The cached item is changed first and keeps the new values whatever BookDao.updateById
     * returns. A BookId that is not cached returns false with no write.
     */
    public boolean updateBookInfo(int bookId, String name, String author, String cover) {
        BookItem item = findByBookId(bookId);
        if (item == null) {
            return false;
        }
        item.BookName = name;
        item.Author = author;
        item.Cover = cover;
        ContentValues values = new ContentValues();
        values.put("BookName", name);
        values.put("Author", author);
        values.put("Cover", cover);
        return BookDao.updateById(bookId, values);
    }

    /**
     * Stores all three positions and the progress fields by local BookId. StartScrollY is always
     * set in memory but is written only when updateStartScrollY is true, so passing false keeps
     * the stored column while the cached item takes the new value. Unlike updateReadPosition it
     * leaves LastReadTime alone, so the read-time order does not change.
     */
    public boolean updateReadProgress(int bookId, int pos, int pos2, int pos3, float readPercent, int unReadChapterCount, String lastChapterName, int startScrollY, boolean updateStartScrollY) {
        BookItem item = findByBookId(bookId);
        if (item == null) {
            return false;
        }
        item.Position = (long) pos;
        item.Position2 = pos2;
        item.Position3 = pos3;
        item.StartScrollY = startScrollY;
        item.ReadPercent = readPercent;
        item.UnReadChapter = unReadChapterCount;
        item.OpTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("Position", Integer.valueOf(pos));
        values.put("Position2", Integer.valueOf(pos2));
        values.put("Position3", Integer.valueOf(pos3));
        if (updateStartScrollY) {
            values.put("StartScrollY", Integer.valueOf(startScrollY));
        }
        values.put("ReadPercent", Float.valueOf(readPercent));
        values.put("UnReadChapter", Integer.valueOf(unReadChapterCount));
        values.put("OpTime", Long.valueOf(System.currentTimeMillis()));
        return BookDao.updateById(bookId, values);
    }

    /**
     * Looks the book up by QDBookId but writes by the cached local BookId. OpTime is left
     * unchanged.
     */
    public boolean updateUnReadChapter(long qdbookId, int unReadChapterCount) {
        BookItem item = findByQdBookId(qdbookId);
        if (item == null) {
            return false;
        }
        item.UnReadChapter = unReadChapterCount;
        ContentValues values = new ContentValues();
        values.put("UnReadChapter", Integer.valueOf(unReadChapterCount));
        return BookDao.updateById(item.BookId, values);
    }

    /**
     * Returns false without writing when the BookId is not cached; otherwise it stores the flag in
     * memory and in the row.
     */
    public boolean updateGeneratedChapter(int bookId, int isLocalChapter) {
        BookItem item = findByBookId(bookId);
        if (item == null) {
            return false;
        }
        item.IsGeneratedChapter = isLocalChapter;
        ContentValues values = new ContentValues();
        values.put("IsGeneratedChapter", Integer.valueOf(isLocalChapter));
        return BookDao.updateById(bookId, values);
    }

    /**
     * Merges a server list into the shelf. Books that are not cached are collected by QDBookId, so
     * new entries with the same id collapse to the last one, and they are inserted together. If
     * that insert fails, the method returns false before any cached book is written. Cached books
     * take the server's descriptive, status, pin, category and chapter fields and are written with
     * one updateAll. Reading positions, LastReadTime and FilePath are not taken from the server.
     */
    public boolean updateBooks(ArrayList<BookItem> serverBooks) {
        if (serverBooks == null || serverBooks.size() == 0) {
            return true;
        }
        int i;
        boolean result = true;
        android.support.v4.util.LongSparseArray<BookItem> newBooks = new android.support.v4.util.LongSparseArray<>();
        ArrayList<BookItem> existedBooks = new ArrayList();
        for (i = 0; i < serverBooks.size(); i++) {
            BookItem serverBook = serverBooks.get(i);
            BookItem book = getInstance().findByQdBookId(serverBook.QDBookId);
            if (book == null) {
                newBooks.put(serverBook.QDBookId, serverBook);
            } else {
                book.BookName = serverBook.BookName;
                book.Author = serverBook.Author;
                book.Status = serverBook.Status;
                book.BookStatus = serverBook.BookStatus;
                book.IsPublication = serverBook.IsPublication;
                book.IsJingPai = serverBook.IsJingPai;
                book.WholeSale = serverBook.WholeSale;
                book.SourceBookId = serverBook.SourceBookId;
                book.CategoryId = serverBook.CategoryId;
                book.IsTop = serverBook.IsTop;
                book.LastChapterId = serverBook.LastChapterId;
                book.LastChapterName = serverBook.LastChapterName;
                book.LastChapterTime = serverBook.LastChapterTime;
                // SortTime can only rise here. Example: SortTime 500 with a new LastChapterTime of
                // 700 becomes 700, while a chapter time of 300 leaves 500.
                if (book.LastChapterTime > book.SortTime) {
                    book.SortTime = book.LastChapterTime;
                }
                book.OpTime = System.currentTimeMillis();
                book.Adid = serverBook.Adid;
                book.BookCategoryId = serverBook.BookCategoryId;
                book.BookCategoryName = serverBook.BookCategoryName;
                book.BookSubCategoryId = serverBook.BookSubCategoryId;
                book.BookSubCategoryName = serverBook.BookSubCategoryName;
                book.FreeType = serverBook.FreeType;
                existedBooks.add(book);
            }
        }
        if (newBooks != null && newBooks.size() > 0) {
            result = BookDao.insertAll(newBooks);
            if (result) {
                // The new items are keyed by whatever BookId they hold once BookDao.insertAll
                // returns, and their source-id extras are saved under that id.
                for (i = 0; i < newBooks.size(); i++) {
                    BookItem book = newBooks.valueAt(i);
                    if (book != null) {
                        saveSourceBookId((long) book.BookId, book);
                        this.books.add(book);
                        this.booksByQdBookId.put(book.QDBookId, book);
                        this.booksByBookId.put(book.BookId, book);
                    }
                }
            } else {
                return result;
            }
        }
        if (existedBooks != null && existedBooks.size() > 0) {
            for (i = 0; i < existedBooks.size(); i++) {
                BookItem book2 = existedBooks.get(i);
                if (book2 != null) {
                    // Existing books get their source-id extra refreshed before the batch row
                    // update.
                    saveSourceBookId((long) book2.BookId, book2);
                }
            }
            result = BookDao.updateAll(existedBooks);
        }
        return result;
    }

    /**
     * Copies BookName, Author and BookStatus only when they differ, comparing with null taken into
     * account, and writes just the changed columns by QDBookId. When nothing differs there is no
     * write and the result is true. A book that is not cached returns false.
     */
    public boolean updateBookFields(BookItem newbook) {
        BookItem lastbook = findByQdBookId(newbook.QDBookId);
        if (lastbook == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        if (!FormatUtils.equalsNullable(lastbook.BookName, newbook.BookName)) {
            lastbook.BookName = newbook.BookName;
            values.put("BookName", lastbook.BookName);
        }
        if (!FormatUtils.equalsNullable(lastbook.Author, newbook.Author)) {
            lastbook.Author = newbook.Author;
            values.put("Author", lastbook.Author);
        }
        if (!FormatUtils.equalsNullable(lastbook.BookStatus, newbook.BookStatus)) {
            lastbook.BookStatus = newbook.BookStatus;
            values.put("BookStatus", lastbook.BookStatus);
        }
        if (values.size() > 0) {
            return BookDao.updateByBookId(lastbook.QDBookId, values);
        }
        return true;
    }

    /**
     * Sets LastReadTime and SortTime to the same value and also uses it as OpTime, so getSortTime
     * is at least readTime afterwards. A BookId that is not cached returns true with nothing
     * written.
     */
    public boolean updateReadTime(int bookId, long readTime) {
        BookItem item = findByBookId(bookId);
        if (item != null) {
            item.LastReadTime = readTime;
            item.SortTime = item.LastReadTime;
            ContentValues values = new ContentValues();
            values.put("LastReadTime", Long.valueOf(item.LastReadTime));
            values.put("SortTime", Long.valueOf(item.SortTime));
            values.put("OpTime", Long.valueOf(item.SortTime));
            if (!BookDao.updateById(bookId, values)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects chapter id 0, an empty or null name, or a time of 0 or less before any work is done.
     * The row is updated by QDBookId even when the book is not cached; SortTime is then left out
     * of the write, since there is no cached value to raise. Example: a cached SortTime of 800 and
     * chapterTime 600 write SortTime 800 unchanged.
     */
    public boolean updateLastChapter(long qdBookId, long chapterId, String chapterName, long chapterTime) {
        if (chapterId == 0 || chapterName == null || chapterName.length() <= 0 || chapterTime <= 0) {
            return false;
        }
        BookItem item = findByQdBookId(qdBookId);
        if (item != null) {
            item.LastChapterId = chapterId;
            item.LastChapterName = chapterName;
            item.LastChapterTime = chapterTime;
            if (item.SortTime < item.LastChapterTime) {
                item.SortTime = item.LastChapterTime;
            }
        }
        ContentValues values = new ContentValues();
        values.put("LastChapterId", Long.valueOf(chapterId));
        values.put("LastChapterName", chapterName);
        values.put("LastChapterTime", Long.valueOf(chapterTime));
        if (item != null) {
            values.put("SortTime", Long.valueOf(item.SortTime));
        }
        if (BookDao.updateByBookId(qdBookId, values)) {
            return true;
        }
        return false;
    }

    /**
     * Handles two kinds of deletion in one batch. Local books, meaning QDBookId 0 or less or any
     * type other than qd, audio and comic, lose their cache entry and their book, txtchapter and
     * bookextra rows. Online books stay as rows with Status -3, category 0, no pin, cleared
     * reading position and LastReadTime 0, and their files are deleted after the batch. Unknown
     * ids are skipped, and the sync runs once at the end. Exceptions are logged and return false.
     */
    public boolean deleteBooksByIds(ArrayList<Integer> bookIds) {
        try {
            ArrayList<QDOperation> ops = new ArrayList();
            ArrayList<Long> qdBookIds = new ArrayList();
            for (int i = 0; i < bookIds.size(); i++) {
                BookItem book = findByBookId(bookIds.get(i).intValue());
                if (book != null) {
                    if (book.QDBookId <= 0 || !(book.Type.equalsIgnoreCase("qd") || book.Type.equalsIgnoreCase("audio") || book.Type.equalsIgnoreCase("comic"))) {
                        removeFromCache(book.BookId);
                        ops.add(new QDOperation("book", QDOperationType.Delete, null, "BookId=" + book.BookId));
                        ops.add(new QDOperation("txtchapter", QDOperationType.Delete, null, "BookId=" + book.BookId));
                        ops.add(new QDOperation("bookextra", QDOperationType.Delete, null, "BookId=" + book.BookId));
                    } else {
                        book.Status = -3;
                        book.OpTime = System.currentTimeMillis();
                        book.CategoryId = 0;
                        book.IsTop = 0;
                        book.Position = 0;
                        book.Position2 = 0;
                        book.Position3 = 0;
                        book.LastReadTime = 0;
                        ContentValues values = new ContentValues();
                        values.put("Status", Integer.valueOf(book.Status));
                        values.put("OpTime", Long.valueOf(book.OpTime));
                        values.put("CategoryId", Integer.valueOf(book.CategoryId));
                        values.put("IsTop", Integer.valueOf(book.IsTop));
                        values.put("Position", Long.valueOf(book.Position));
                        values.put("Position2", Integer.valueOf(book.Position2));
                        values.put("Position3", Integer.valueOf(book.Position3));
                        values.put("LastReadTime", Long.valueOf(book.LastReadTime));
                        ops.add(new QDOperation("book", QDOperationType.Update, values, "BookId=" + book.BookId));
                        // Only online books add a QDBookId, so deleteBookFiles runs only for them,
                        // and the files of local books on disk are left in place.
                        qdBookIds.add(Long.valueOf(book.QDBookId));
                    }
                }
            }
            QDOperation.applyAll(ops);
            if (qdBookIds.size() > 0) {
                deleteBookFiles(qdBookIds);
            }
            BookShelfSyncManager.getInstance().syncAll(null);
            return true;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
    }

    /**
     * Soft-deletes in the same way as the online branch of deleteBooksByIds, but updates rows only
     * for cached books of type qd with a positive QDBookId. deleteBookFiles still receives every
     * id passed, including ids whose rows were not updated, so their local files are removed too.
     */
    public boolean deleteQdBooks(ArrayList<Long> qdBookIds) {
        try {
            ArrayList<QDOperation> ops = new ArrayList();
            for (int i = 0; i < qdBookIds.size(); i++) {
                BookItem book = findByQdBookId(qdBookIds.get(i).longValue());
                if (book != null && book.QDBookId > 0 && book.Type.equalsIgnoreCase("qd")) {
                    book.Status = -3;
                    book.OpTime = System.currentTimeMillis();
                    book.CategoryId = 0;
                    book.IsTop = 0;
                    book.Position = 0;
                    book.Position2 = 0;
                    book.Position3 = 0;
                    book.LastReadTime = 0;
                    ContentValues values = new ContentValues();
                    values.put("Status", Integer.valueOf(book.Status));
                    values.put("OpTime", Long.valueOf(book.OpTime));
                    values.put("CategoryId", Integer.valueOf(book.CategoryId));
                    values.put("IsTop", Integer.valueOf(book.IsTop));
                    values.put("Position", Long.valueOf(book.Position));
                    values.put("Position2", Integer.valueOf(book.Position2));
                    values.put("Position3", Integer.valueOf(book.Position3));
                    values.put("LastReadTime", Long.valueOf(book.LastReadTime));
                    ops.add(new QDOperation("book", QDOperationType.Update, values, "BookId=" + book.BookId));
                }
            }
            QDOperation.applyAll(ops);
            deleteBookFiles(qdBookIds);
            BookShelfSyncManager.getInstance().syncAll(null);
            return true;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
    }

    /**
     * Removes the entry for this BookId from the BookId map and the matching item from books.
     */
    private void removeFromCache(int bookId) {
        BookItem item = null;
        if (this.booksByBookId != null) {
            item = this.booksByBookId.get(bookId);
            this.booksByBookId.remove(bookId);
        }
        if (this.books != null) {
            this.books.remove(item);
        }
    }

    /**
     * Public entry for the hard removal in removeBooksFromShelf, as opposed to the status-based
     * deletes above.
     */
    public boolean deleteBooks(ArrayList<Long> qdBookIds) {
        return removeBooksFromShelf(qdBookIds);
    }

    /**
     * Writes the new last-chapter data in one DAO call, then updates the cached items. It also
     * keeps the newest chapter time seen across all entries and stores it in QDUserManager only if
     * it is later than the saved value. SortTime is not raised here, but getSortTime already reads
     * LastChapterTime. When the DAO call fails, nothing in memory changes.
     */
    public boolean updateChapters(ArrayList<NewChapterInfo> chapters) {
        boolean ret = BookDao.updateLastChapters(chapters);
        if (ret) {
            long lastChapterTime = QDUserManager.getInstance().getLastChapterTime();
            long maxSortTime = lastChapterTime;
            for (int i = 0; i < chapters.size(); i++) {
                NewChapterInfo chapter = chapters.get(i);
                BookItem item = findByQdBookId(chapter.bookId);
                if (item != null && chapter != null) {
                    item.LastChapterId = chapter.chapterId;
                    item.LastChapterName = chapter.chapterName;
                    item.LastChapterTime = chapter.chapterTime;
                    if (chapter.chapterTime > maxSortTime) {
                        maxSortTime = chapter.chapterTime;
                    }
                    ChapterManager chapterManager = ChapterManager.getInstance(item.QDBookId, true);
                    // The unread count is the chapter index at the reading Position plus the
                    // number of chapters the server has beyond the local count minus one. Example:
                    // server count 120, local count 101 and reading index 95 give delta 20, so 115
                    // is written. A delta of 0 or less leaves the count alone.
                    int readChapterNum = chapterManager.getChapterIndex(item.Position);
                    int delta = chapter.chapterCount - (chapterManager.getChapterCount() - 1);
                    if (delta > 0) {
                        updateUnReadChapter(item.QDBookId, readChapterNum + delta);
                    }
                }
            }
            if (maxSortTime > lastChapterTime) {
                QDUserManager.getInstance().setLastChapterTime(maxSortTime);
            }
        }
        return ret;
    }

    /**
     * Selects books with Status -3, -2 or -1 and type qd, audio or comic. Temporary -4 entries and
     * rows with Status 0 or above are left out.
     */
    public ArrayList<BookItem> getPendingBooks() {
        ArrayList<BookItem> pendingBooks = new ArrayList();
        for (int i = 0; i < this.books.size(); i++) {
            BookItem book = this.books.get(i);
            if (book.Status > -4 && book.Status < 0 && (book.Type.equalsIgnoreCase("qd") || book.Type.equalsIgnoreCase("audio") || book.Type.equalsIgnoreCase("comic"))) {
                pendingBooks.add(book);
            }
        }
        return pendingBooks;
    }

    /**
     * Only type qd is excluded, so audio and comic books are returned here, even though the
     * online-type checks elsewhere in this class group them with qd.
     */
    public ArrayList<BookItem> getNonQdBooks() {
        ArrayList<BookItem> nonQdBooks = new ArrayList();
        for (int i = 0; i < this.books.size(); i++) {
            BookItem book = this.books.get(i);
            if (!book.Type.equalsIgnoreCase("qd")) {
                nonQdBooks.add(book);
            }
        }
        return nonQdBooks;
    }

    /**
     * Pass-through to the per-book key and value extras in BookDao. Callers in this class pass a
     * value read from a BookId field.
     */
    public boolean setBookSetting(long qdBookId, String key, String value) {
        return BookDao.saveExtra(qdBookId, key, value);
    }

    public String getBookSetting(long qdBookId, String key) {
        return BookDao.getExtra(qdBookId, key);
    }

    /**
     * Falls back only on null, so a stored empty string is returned as it is.
     */
    public String getBookSettingOrDefault(long qdBookId, String key, String defaultValue) {
        String value = BookDao.getExtra(qdBookId, key);
        return value != null ? value : defaultValue;
    }

    public ArrayList<BookItem> getVisibleBooksInCategory(int categoryId) {
        // The order comes from BookDao.getUpdatedBookIds. Only ids that are cached and pass
        // isInShelf (Status above -3) are kept, and the result keeps the DAO's order.
        ArrayList<Integer> bookIds = BookDao.getUpdatedBookIds(categoryId);
        ArrayList<BookItem> ret = new ArrayList();
        for (int i = 0; i < bookIds.size(); i++) {
            BookItem book = findByBookId(bookIds.get(i).intValue());
            if (book != null && getInstance().isInShelf(book.QDBookId)) {
                ret.add(book);
            }
        }
        return ret;
    }

    /**
     * One-time migration gated by SettingUpgradBookShelf. It runs while the setting is missing or
     * 0 and sets it to 1 afterwards, even when the transaction threw and was not marked
     * successful, so the upgrade does not run again. In one transaction it deletes CategoryId -100
     * rows, sets other negative categories to 0, gives non-qd books the current user id, resets qd
     * books to category 0 and Status -2, and marks every category Status -1. The caches of this
     * class and of CategoryManager are then reloaded.
     */
    public void upgradeShelfData() {
        String upgrade = QDConfig.getInstance().GetSetting("SettingUpgradBookShelf", "0");
        if (upgrade == null || upgrade.equalsIgnoreCase("0")) {
            try {
                ReaderDatabase.getInstance().beginTransaction();
                ReaderDatabase.getInstance().delete("book", "CategoryId=-100", (String[]) null);
                ReaderDatabase.getInstance().execSQL("update book set CategoryId=0 where CategoryId < 0");
                ReaderDatabase.getInstance().execSQL("update book set QDUserId=" + QDUserManager.getInstance().getUserId() + " where type<>'qd'");
                // With SettingNewShelf at 1, the default, qd books then take CategoryType as their
                // category when it is nonzero; otherwise they all stay in category 0.
                if (QDConfig.getInstance().GetSetting("SettingNewShelf", "1").equalsIgnoreCase("1")) {
                    ReaderDatabase.getInstance().execSQL("update book set CategoryId=0, Status=-2 where type='qd'");
                    ReaderDatabase.getInstance().execSQL("update book set CategoryId=CategoryType where type='qd' and CategoryType <> 0");
                } else {
                    ReaderDatabase.getInstance().execSQL("update book set CategoryId=0, Status=-2 where type='qd'");
                }
                ReaderDatabase.getInstance().execSQL("update category set Status=-1");
                // Only categories with QDUserId 0 are given the current user id; categories
                // already tied to a user keep theirs.
                ReaderDatabase.getInstance().execSQL("update category set QDUserId=" + QDUserManager.getInstance().getUserId() + " where QDUserId=0");
                ReaderDatabase.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                Logger.exception(e);
            } finally {
                try {
                    ReaderDatabase.getInstance().endTransaction();
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
            // Reloading after the SQL changes makes the cached views reflect the rewritten rows;
            // before this call, memory still holds the old values.
            load();
            CategoryManager.getInstance().reload();
            QDUserManager.getInstance().onShelfUpgraded();
            QDConfig.getInstance().SetSetting("SettingUpgradBookShelf", "1");
        }
    }

    /**
     * Moves files from the "0" folder under the book path into the current user's folder.
     * BookDatabase, ReadingStatsDb and ReadDurationDatabase instances are all closed first so that
     * no file is held open, then the folder is copied and the "0" folder is deleted. Nothing
     * happens when the cached shelf is empty.
     */
    public void migrateBookFiles() {
        if (this.books != null && this.books.size() > 0) {
            BookDatabase.closeAll();
            ReadingStatsDb.closeAll();
            ReadDurationDatabase.closeAll();
            String filedir = StoragePaths.getBookPath();
            FileUtil.copyDirectory(filedir + "0/", filedir + QDUserManager.getInstance().getUserId() + "/");
            FileUtil.deleteDirectory(new File(filedir + "0/"));
        }
    }

    /**
     * Parses SettingPreViewBookIds into previewBookIds on first use and reuses the array later. An
     * empty setting returns false without filling the array, so the setting is read again on the
     * next call. Matching is exact string equality on the split parts, so a space after a comma
     * prevents a match. Call reloadPreviewBookIds after changing the setting.
     */
    public boolean isPreviewBook(String bookId) {
        if (bookId == null || bookId.length() <= 0) {
            return false;
        }
        String idString;
        if (this.previewBookIds == null || this.previewBookIds.length <= 0) {
            idString = QDConfig.getInstance().GetSetting("SettingPreViewBookIds", "");
            if (TextUtils.isEmpty(idString)) {
                return false;
            }
            this.previewBookIds = idString.split(",");
            for (String id : this.previewBookIds) {
                if (bookId.equals(id)) {
                    return true;
                }
            }
            return false;
        }
        for (String id2 : this.previewBookIds) {
            if (bookId.equals(id2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads and splits the FreeBook setting on every call, so a changed setting takes effect at
     * once. Matching is exact string equality, as in isPreviewBook.
     */
    public boolean isFreeBook(String bookId) {
        if (bookId == null || bookId.length() <= 0) {
            return false;
        }
        String idString = QDConfig.getInstance().GetSetting("FreeBook", "");
        if (TextUtils.isEmpty(idString)) {
            return false;
        }
        this.freeBookIds = idString.split(",");
        if (this.freeBookIds == null) {
            return false;
        }
        for (String id : this.freeBookIds) {
            if (bookId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty setting sets the array to null, which makes isPreviewBook go back to reading the
     * setting.
     */
    public void reloadPreviewBookIds() {
        String bookIdsStr = QDConfig.getInstance().GetSetting("SettingPreViewBookIds", "");
        if (TextUtils.isEmpty(bookIdsStr)) {
            this.previewBookIds = null;
        } else {
            this.previewBookIds = bookIdsStr.split(",");
        }
    }

    /**
     * Removes the first exact match from the stored list and writes the rest back, joined by
     * commas, then refreshes the parsed array. Example: "1,2,3" without "2" becomes "1,3", and
     * removing the only id leaves an empty string. An id that is not present rewrites the same
     * list.
     */
    public void removePreviewBook(String bookId) {
        String bookIdsStr = QDConfig.getInstance().GetSetting("SettingPreViewBookIds", "");
        if (!TextUtils.isEmpty(bookIdsStr)) {
            String[] bookIds = bookIdsStr.split(",");
            List<String> bookidslist = new ArrayList();
            for (String add : bookIds) {
                bookidslist.add(add);
            }
            bookidslist.remove(bookId);
            StringBuffer sb = new StringBuffer();
            int i = 0;
            while (i < bookidslist.size()) {
                if (i == bookidslist.size() - 1) {
                    sb.append((String) bookidslist.get(i));
                } else {
                    sb.append((String) bookidslist.get(i)).append(",");
                }
                i++;
            }
            QDConfig.getInstance().SetSetting("SettingPreViewBookIds", sb.toString());
            getInstance().reloadPreviewBookIds();
        }
    }

    public BookItem getCurrentBook() {
        return this.currentBook;
    }

    public void setCurrentBook(BookItem currentBook) {
        this.currentBook = currentBook;
    }

    /**
     * Finds the book by QDBookId and writes by local BookId. It also sets LastReadTime to now,
     * which moves an unpinned book up in both sort orders. LastChapterName is written again from
     * the cached value, not from a parameter.
     */
    public boolean updateReadPosition(long qdBookId, long position, int position2, float readPercent, int unReadChapter) {
        BookItem item = findByQdBookId(qdBookId);
        if (item == null) {
            return false;
        }
        item.Position = position;
        item.Position2 = position2;
        item.ReadPercent = readPercent;
        item.UnReadChapter = unReadChapter;
        item.OpTime = System.currentTimeMillis();
        item.LastReadTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("Position", Long.valueOf(position));
        values.put("Position2", Integer.valueOf(position2));
        values.put("ReadPercent", Float.valueOf(readPercent));
        values.put("UnReadChapter", Integer.valueOf(unReadChapter));
        values.put("OpTime", Long.valueOf(System.currentTimeMillis()));
        values.put("LastReadTime", Long.valueOf(System.currentTimeMillis()));
        values.put("LastChapterName", item.LastChapterName);
        return BookDao.updateById(item.BookId, values);
    }

    /**
     * Same as the long overload, with the int position widened to long. Like it, this leaves
     * Position3 and StartScrollY unchanged.
     */
    public boolean updateReadPosition(long qdBookId, int pos, int pos2, float readPercent, int unReadChapterCount) {
        BookItem item = findByQdBookId(qdBookId);
        if (item == null) {
            return false;
        }
        item.Position = (long) pos;
        item.Position2 = pos2;
        item.ReadPercent = readPercent;
        item.UnReadChapter = unReadChapterCount;
        item.OpTime = System.currentTimeMillis();
        item.LastReadTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("Position", Integer.valueOf(pos));
        values.put("Position2", Integer.valueOf(pos2));
        values.put("ReadPercent", Float.valueOf(readPercent));
        values.put("UnReadChapter", Integer.valueOf(unReadChapterCount));
        values.put("OpTime", Long.valueOf(System.currentTimeMillis()));
        values.put("LastReadTime", Long.valueOf(System.currentTimeMillis()));
        values.put("LastChapterName", item.LastChapterName);
        return BookDao.updateById(item.BookId, values);
    }

    /**
     * Writes FilePath only when it differs, comparing with null taken into account. An unchanged
     * path returns true with no write, and a book that is not cached returns false.
     */
    public boolean updateFilePath(long qdbookid, String filepath) {
        BookItem item = findByQdBookId(qdbookid);
        if (item == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        if (!FormatUtils.equalsNullable(item.FilePath, filepath)) {
            item.FilePath = filepath;
            values.put("FilePath", item.FilePath);
        }
        if (values.size() > 0) {
            return BookDao.updateByBookId(item.QDBookId, values);
        }
        return true;
    }

    /**
     * A narrower form of updateBooks. Only cached books are touched and only descriptive fields
     * are copied; Status, IsTop, CategoryId, the source id and chapter data keep their local
     * values. Books that are not cached are ignored rather than inserted, and null or empty input
     * returns true.
     */
    public boolean updateBookDetails(ArrayList<BookItem> serverBooks) {
        if (serverBooks == null || serverBooks.size() == 0) {
            return true;
        }
        boolean result = true;
        ArrayList<BookItem> existedBooks = new ArrayList();
        for (int i = 0; i < serverBooks.size(); i++) {
            BookItem serverBook = serverBooks.get(i);
            BookItem book = getInstance().findByQdBookId(serverBook.QDBookId);
            if (book != null) {
                book.BookName = serverBook.BookName;
                book.Author = serverBook.Author;
                book.IsPublication = serverBook.IsPublication;
                book.IsJingPai = serverBook.IsJingPai;
                book.WholeSale = serverBook.WholeSale;
                book.BookCategoryId = serverBook.BookCategoryId;
                book.BookCategoryName = serverBook.BookCategoryName;
                book.BookSubCategoryId = serverBook.BookSubCategoryId;
                book.BookSubCategoryName = serverBook.BookSubCategoryName;
                book.FreeType = serverBook.FreeType;
                existedBooks.add(book);
            }
        }
        if (existedBooks != null && existedBooks.size() > 0) {
            result = BookDao.updateAll(existedBooks);
        }
        return result;
    }
}
