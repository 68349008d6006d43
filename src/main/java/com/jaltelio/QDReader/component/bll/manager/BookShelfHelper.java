/*
 * Builds lists of BookShelfItem rows from the books BookShelfManager holds. Books are filtered by
 * category, by book Type ("qd", "audio", "comic" or anything else), and by statistics kinds. Each
 * book's free and preview flags are read from BookShelfManager as it is wrapped.
 * getFilteredBookShelfItems can also emit one row per visible category from CategoryManager, with
 * a last update time computed by updateLastUpdateTime. getGroupBookShelfItems and
 * getBookShelfItemsByStatistics pass their result through sortBookShelfItems, which orders the
 * list in place through BookShelfManager; the other builders return rows in the order they were
 * built.
 */
package com.jaltelio.QDReader.component.bll.manager;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.component.entity.CategoryItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookShelfHelper {
    /**
     * Wraps every book in category cateID. With justQidian, only books whose Type is "qd",
     * ignoring case, are kept.
     */
    public static ArrayList<BookShelfItem> getBookShelfItems(int cateID, boolean justQidian) {
        ArrayList<BookShelfItem> listShelfItem = new ArrayList<BookShelfItem>();
        List<BookItem> books = BookShelfManager.getInstance().getBooksInCategory(cateID);

        for (int i = 0; i < books.size(); i++) {
            BookItem item = books.get(i);

            if (justQidian && !item.Type.equalsIgnoreCase("qd")) {
                continue;
            }

            BookShelfItem shelfItem = new BookShelfItem(item);
            // Both flags are looked up with the book id converted to a string, one manager call
            // each per book.
            shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
            shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
            listShelfItem.add(shelfItem);
        }

        return listShelfItem;
    }

    public static ArrayList<BookShelfItem> getAllBookShelfItems() {
        // Lists category 0's books first, then one grouped row per non-empty visible category,
        // with no type filter.
        return getFilteredBookShelfItems(0, true, false, false, false);
    }

    /**
     * 获取所有书架上的书
     *
     * @param sortBy          先列出其中书籍的分类
     * @param justQidian      是否把每个分类作为一项列出
     */
    public static ArrayList<BookShelfItem> getFilteredBookShelfItems(int sortBy, boolean justQidian, boolean hideAudio, boolean hideComic, boolean accessibleBooks) {
        // Works in two passes. The first adds the books of category sortBy itself, each as its own
        // row. The second walks the visible categories. With justQidian, each category becomes a
        // single row holding all of its books, so the hide flags do not apply to it. Otherwise the
        // category's books are flattened into the list with the same filters as the first pass.
        ArrayList<BookShelfItem> listShelfItem = new ArrayList<BookShelfItem>();
        List<BookItem> books = BookShelfManager.getInstance().getBooksInCategory(sortBy);
        for (int i = 0; i < books.size(); i++) {
            BookItem item = books.get(i);
            if (item == null) {
                continue;
            }

            // Type is compared ignoring case: hideAudio drops "audio" books and hideComic drops
            // "comic" books.
            if (hideAudio && item.Type.equalsIgnoreCase("audio")) {
                continue;
            }

            if (hideComic && item.Type.equalsIgnoreCase("comic")) {
                continue;
            }

            // accessibleBooks keeps only the three known types and drops any other Type.
            if (accessibleBooks && !item.Type.equalsIgnoreCase("qd") && !item.Type.equalsIgnoreCase("audio") && !item.Type.equalsIgnoreCase("comic")) {
                continue;
            }

            BookShelfItem shelfItem = new BookShelfItem(item);
            shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
            shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
            listShelfItem.add(shelfItem);
        }

        List<CategoryItem> categories = CategoryManager.getInstance().getVisibleCategories();
        // A null category list is treated as empty.
        int n = categories == null ? 0 : categories.size();
        for (int i = 0; i < n; i++) {
            CategoryItem cateItem = categories.get(i);
            if (cateItem == null) {
                continue;
            }

            List<BookItem> books_cate = BookShelfManager.getInstance().getBooksInCategory(cateItem.Id);
            // A null or empty category produces no row at all.
            if (books_cate != null && books_cate.size() > 0) {
                if (justQidian) {
                    BookShelfItem shelfItem = new BookShelfItem(cateItem, books_cate);
                    listShelfItem.add(shelfItem);
                    // The row is already in the list, so the time set here is what the caller
                    // sees.
                    updateLastUpdateTime(shelfItem);
                } else {
                    for (int j = 0; j < books_cate.size(); j++) {
                        BookItem item = books_cate.get(j);
                        if (item == null)
                            continue;

                        if (hideAudio && item.Type.equalsIgnoreCase("audio"))
                            continue;

                        if (hideComic && item.Type.equalsIgnoreCase("comic"))
                            continue;

                        if (accessibleBooks && !item.Type.equalsIgnoreCase("qd") && !item.Type.equalsIgnoreCase("audio") && !item.Type.equalsIgnoreCase("comic")) {
                            continue;
                        }

                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        listShelfItem.add(shelfItem);
                    }
                }
            }
        }

        return listShelfItem;
    }

    /**
     * 获取所有起点书
     */
    public static ArrayList<BookShelfItem> getQdBookShelfItems(boolean hideAudio, boolean hideComic, boolean accessibleBooks) {
        ArrayList<BookShelfItem> listShelfItem = new ArrayList<BookShelfItem>();

        // Starts from every visible book rather than one category. No "qd" check is made here;
        // only the three flags filter.
        List<BookItem> books = BookShelfManager.getInstance().getVisibleBooks();
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                BookItem item = books.get(i);

                if (item == null)
                    continue;

                if (hideAudio && item.Type.equalsIgnoreCase("audio"))
                    continue;

                if (hideComic && item.Type.equalsIgnoreCase("comic"))
                    continue;

                if (accessibleBooks && !item.Type.equalsIgnoreCase("qd") && !item.Type.equalsIgnoreCase("audio") && !item.Type.equalsIgnoreCase("comic")) {
                    continue;
                }

                BookShelfItem shelfItem = new BookShelfItem(item);
                shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                listShelfItem.add(shelfItem);
            }
        }

        return listShelfItem;
    }

    /**
     * 获取所有未分类书籍
     */
    public static ArrayList<BookShelfItem> getUncategorizedBookShelfItems(boolean hideAudio, boolean hideComic, boolean accessibleBooks) {
        ArrayList<BookShelfItem> listShelfItem = new ArrayList<BookShelfItem>();

        List<BookItem> books = BookShelfManager.getInstance().getVisibleBooks();
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                BookItem item = books.get(i);

                if (item == null)
                    continue;

                // Only books with CategoryId 0 count as uncategorized.
                if (item.CategoryId != 0)
                    continue;

                if (hideAudio && item.Type.equalsIgnoreCase("audio"))
                    continue;

                if (hideComic && item.Type.equalsIgnoreCase("comic"))
                    continue;

                if (accessibleBooks && !item.Type.equalsIgnoreCase("qd") && !item.Type.equalsIgnoreCase("audio") && !item.Type.equalsIgnoreCase("comic")) {
                    continue;
                }

                BookShelfItem shelfItem = new BookShelfItem(item);
                shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                listShelfItem.add(shelfItem);
            }
        }

        return listShelfItem;
    }

    public static ArrayList<BookShelfItem> getGroupBookShelfItems(int groupID, int sortBy,
            boolean isInnert) {
        ArrayList<BookShelfItem> listShelfItem = null;
        // groupID 0 means the whole shelf as built by getAllBookShelfItems. Any other value is a
        // category id, and isInnert then keeps only "qd" books.
        if (groupID == 0) {
            listShelfItem = getAllBookShelfItems();
        } else {
            listShelfItem = getBookShelfItems(groupID, isInnert);
        }

        return sortBookShelfItems(listShelfItem);
    }

    public static ArrayList<BookShelfItem> getBookShelfItemsByStatistics(
            BookStatistics statistics) {

        ArrayList<BookShelfItem> shelfItems = new ArrayList<BookShelfItem>();
        // Dispatches on statistics.type, and for types 3 and 4 on refId as well. A null statistics
        // or type 1 gives the whole shelf. An unmatched type or refId gives an empty list, which
        // is still sorted at the end.
        if (statistics == null || statistics.type == 1) {
            shelfItems.addAll(getAllBookShelfItems());
        }
        else if (statistics.type == 11) {
            // Types 11 to 14 all keep only the three known types and differ only in what is
            // hidden: 11 nothing, 12 audio, 13 comic, 14 both.
            shelfItems.addAll(getQdBookShelfItems(false, false, true));
        } else if (statistics.type == 12) {
            shelfItems.addAll(getQdBookShelfItems(true, false, true));
        } else if (statistics.type == 13) {
            shelfItems.addAll(getQdBookShelfItems(false, true, true));
        } else if (statistics.type == 14) {
            shelfItems.addAll(getQdBookShelfItems(true, true, true));
        } else if (statistics.type == 7) {
            // Type 7 lists uncategorized books with no type filter.
            shelfItems.addAll(getUncategorizedBookShelfItems(false, false, false));
        }
        else if (statistics.type == 2) {
            // For type 2, refId is a category id, narrowed from long to int by the cast. Books
            // here are taken without any null or type check.
            List<BookItem> bookItems = BookShelfManager.getInstance().getBooksInCategory((int) statistics.refId);
            for (int i = 0; i < bookItems.size(); i++) {
                BookItem item =  bookItems.get(i);
                BookShelfItem shelfItem = new BookShelfItem(item);
                shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                shelfItems.add(shelfItem);
            }
        }
        else if (statistics.type == 5 || statistics.type == 6) {
            // Type 5 keeps FreeType 1 and type 6 keeps FreeType 0; the starting value of -1 is
            // replaced on both paths.
            int freeTag = -1;
            if (statistics.type == 5) freeTag = 1;
            else if (statistics.type == 6) freeTag = 0;

            List<BookItem> bookItems = BookShelfManager.getInstance().getVisibleBooks();
            for (BookItem item : bookItems) {
                // Keeps non-publication "qd" books whose BookCategoryId equals refId.
                // BookCategoryId is a different field from the CategoryId used for uncategorized
                // books.
                if (item.getIsPublication() != 1 &&
                        "qd".equalsIgnoreCase(item.Type) && item.FreeType == freeTag) {
                    if (item.BookCategoryId == statistics.refId) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
        }
        else if (statistics.type == 3) {
            List<BookItem> bookItems = BookShelfManager.getInstance().getVisibleBooks();
            // For type 3, refId picks the kind: 1 is non-publication qd with FreeType 1, 0 is the
            // same with FreeType 0, 2 is qd publications, 4 is comics, 3 is audio, and 5 is every
            // other Type.
            if (statistics.refId == 1) {
                for (BookItem item : bookItems) {
                    if (item.getIsPublication() != 1 && "qd".equalsIgnoreCase(item.Type)) {
                        if (item.FreeType == 1) {
                            BookShelfItem shelfItem = new BookShelfItem(item);
                            shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                            shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                            shelfItems.add(shelfItem);
                        }
                    }
                }
            }
            else if (statistics.refId == 0) {
                for (BookItem item : bookItems) {
                    if (item.getIsPublication() != 1 && "qd".equalsIgnoreCase(item.Type)) {
                        if (item.FreeType == 0) {
                            BookShelfItem shelfItem = new BookShelfItem(item);
                            shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                            shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                            shelfItems.add(shelfItem);
                        }
                    }
                }
            }
            else if (statistics.refId == 2) {
                for (BookItem item : bookItems) {
                    if (item.getIsPublication() == 1 && "qd".equalsIgnoreCase(item.Type)) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
            else if (statistics.refId == 4) {
                for (BookItem item : bookItems) {
                    if ("comic".equalsIgnoreCase(item.Type)) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
            else if (statistics.refId == 3) {
                for (BookItem item : bookItems) {
                    if ("audio".equalsIgnoreCase(item.Type)) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
            else if (statistics.refId == 5) { //import
                for (BookItem item : bookItems) {
                    // Every Type outside qd, audio and comic lands here.
                    if (!item.Type.equalsIgnoreCase("qd") && !item.Type.equalsIgnoreCase("audio") && !item.Type.equalsIgnoreCase("comic")) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
        }
        else if (statistics.type == 4) {
            List<BookItem> bookItems = BookShelfManager.getInstance().getVisibleBooks();
            // For type 4, refId picks a status or reading-progress filter. refId 2 and 1 match
            // BookStatus against a numeric code or literal text values.
            if (statistics.refId == 2) {
                for (BookItem item : bookItems) {
                    // BookStatus "1", or either of the two literal text values, counts for refId
                    // 2.
                    if ("1".equals(item.BookStatus) ||
                            "连载".equalsIgnoreCase(item.BookStatus) ||
                            "連載".equalsIgnoreCase(item.BookStatus)) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
            else if (statistics.refId == 1) {
                for (BookItem item : bookItems) {
                    if ("2".equals(item.BookStatus) ||
                            "完本".equalsIgnoreCase(item.BookStatus)) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
            else if (statistics.refId == 3) {
                for (BookItem item : bookItems) {
                    // A book counts as never read when LastReadTime or Position is 0. refId 3 and
                    // 4 need the book read and at least 50 or 100 unread chapters, so a read book
                    // with 120 unread chapters appears under both.
                    boolean isNeverRead = item.LastReadTime == 0 || item.Position == 0;
                    if (!isNeverRead && item.UnReadChapter >= 50) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
            else if (statistics.refId == 4) {
                for (BookItem item : bookItems) {
                    boolean isNeverRead = item.LastReadTime == 0 || item.Position == 0;
                    if (!isNeverRead && item.UnReadChapter >= 100) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
            else if (statistics.refId == 5) {
                for (BookItem item : bookItems) {
                    boolean isNeverRead = item.LastReadTime == 0 || item.Position == 0;
                    // refId 5 is the opposite of the read test above and applies to every type.
                    if (isNeverRead) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
            else if (statistics.refId == 6) {
                for (BookItem item : bookItems) {
                    // refId 6 needs a finished status and then a type-specific finished test. Here
                    // the text value is compared with equals, where refId 1 uses equalsIgnoreCase.
                    if ("2".equals(item.BookStatus) ||
                            "完本".equals(item.BookStatus)) {
                        boolean isFinishRead = false;

                        if (item.Type.equalsIgnoreCase("qd")) {
                            // For "qd" books the rule depends on isJingPai. A non-JingPai book
                            // must have been read, and must either have Position at or past
                            // LastChapterId or have no unread chapters. A JingPai book counts only
                            // when ReadPercent is at least 1.0.
                            if ((!item.isJingPai() && item.LastReadTime != 0 && item.Position != 0
                                    && (item.Position >= item.LastChapterId || item.UnReadChapter == 0))
                                    || (item.isJingPai() && item.ReadPercent >= 1.0f)) {
                                isFinishRead = true;
                            }
                        }
                        else if (item.Type.equalsIgnoreCase("audio")) {
                            // Audio and comic books use the same test: read, with no unread
                            // chapters.
                            if (item.LastReadTime != 0 && item.Position != 0 && item.UnReadChapter == 0) {
                                isFinishRead = true;
                            }
                        }
                        else if (item.Type.equalsIgnoreCase("comic")) {
                            if (item.LastReadTime != 0 && item.Position != 0 && item.UnReadChapter == 0) {
                                isFinishRead = true;
                            }
                        }

                        // Types other than qd, audio and comic never count as finished.
                        if (isFinishRead) {
                            BookShelfItem shelfItem = new BookShelfItem(item);
                            shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                            shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                            shelfItems.add(shelfItem);
                        }
                    }
                }
            }
            else if (statistics.refId == 7) {
                Date time = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(time);
                // Lowering DAY_OF_MONTH relies on the lenient Calendar rolling back across month
                // ends. On the 5th of a month the day becomes -5, which lands ten days earlier in
                // the previous month. The time of day is kept, so the cutoff is exactly ten
                // calendar days before now in local time.
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 10);
                long tenDaysAgo = cal.getTimeInMillis();

                for (BookItem item : bookItems) {
                    // LastChapterTime is compared with epoch milliseconds from getTimeInMillis, so
                    // it must be stored in that unit. A chapter exactly at the cutoff counts.
                    boolean isUpdateInTenDays = item.LastChapterTime >= tenDaysAgo;
                    if (isUpdateInTenDays) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
            else if (statistics.refId == 8) {
                Date time = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(time);
                // Same as refId 7, but with a thirty-day window.
                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 30);
                long thirtyDaysAgo = cal.getTimeInMillis();

                for (BookItem item : bookItems) {
                    boolean isUpdateInThirtyDays = item.LastChapterTime >= thirtyDaysAgo;
                    if (isUpdateInThirtyDays) {
                        BookShelfItem shelfItem = new BookShelfItem(item);
                        shelfItem.setIsFreeBook(BookShelfManager.getInstance().isFreeBook(String.valueOf(item.QDBookId)));
                        shelfItem.setIsPreloadBook(BookShelfManager.getInstance().isPreviewBook(String.valueOf(item.QDBookId)));
                        shelfItems.add(shelfItem);
                    }
                }
            }
        }

        return sortBookShelfItems(shelfItems);
    }

    /**
     * Sets the row's last update time to the latest LastChapterTime among books whose
     * LastChapterTime is later than their LastReadTime, or 0 when no book has such an unread
     * update. Example: books (chapter 100, read 150) and (chapter 120, read 90). The start value
     * is 0 because the first was read after its chapter; the loop then skips the first book and
     * takes 120 from the second.
     */
    protected static void updateLastUpdateTime(BookShelfItem item) {
        // A null or empty book list leaves the row's time untouched.
        if (item.getBookItems() == null || item.getBookItems().size() == 0)
            return;

        long updateTime = item.getBookItems().get(0).LastChapterTime;
        // The first book's chapter time is used as the start only when it is unread, so the loop
        // treats it like the others.
        updateTime = item.getBookItems().get(0).LastReadTime >= item
                .getBookItems().get(0).LastChapterTime ? 0 : updateTime;
        for (int i = 0; i < item.getBookItems().size(); i++) {
            if (item.getBookItems().get(i).LastChapterTime > updateTime
                    && item.getBookItems().get(i).LastChapterTime > item
                            .getBookItems().get(i).LastReadTime)
                updateTime = item.getBookItems().get(i).LastChapterTime;
        }
        item.setLastUpdateTime(updateTime);
    }

	/**
	 * Sorts in place through BookShelfManager.sortBooks and returns the same list object.
	 */
	public static ArrayList<BookShelfItem> sortBookShelfItems(
			ArrayList<BookShelfItem> shelfItems) {
		BookShelfManager.getInstance().sortBooks(shelfItems);
		return shelfItems;
	}

}
