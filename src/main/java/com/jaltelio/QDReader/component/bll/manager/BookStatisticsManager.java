/*
 * Builds the bookshelf filter statistics in a single pass over the visible books of
 * BookShelfManager. The result is a TreeMap keyed by section number, so iteration runs 1, 3, 4, 5,
 * 6. Section 1 holds the total. Section 3 counts books by kind, and section 4 counts serial
 * status, reading progress and recent updates. Sections 5 and 6 count qd books per category, split
 * by FreeType 1 and 0. Every BookStatistics gets its section number, a label, a count and a
 * trailing int, which is the category id in sections 5 and 6. When the book list is null, only
 * section 1 is returned, with a count of 0.
 */
package com.jaltelio.QDReader.component.bll.manager;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.jaltelio.QDReader.component.R;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 书架上的本质上的一些分类
 */
public class BookStatisticsManager {


    /**
     * 获取书籍统计数量
     */
    public static Map<Integer, List<BookStatistics>> getBookStatistics(long sumTime) {

        // Start time for the duration that is logged at the end.
        long lastTime = System.currentTimeMillis();
        Map<Integer, List<BookStatistics>> mapCategories = new TreeMap<Integer, List<BookStatistics>>();

        List<BookItem> books = BookShelfManager.getInstance().getVisibleBooks();

        // A null book list counts as 0 here, and later sections are skipped entirely.
        int allCount = books != null ? books.size() : 0;
        List<BookStatistics> allBook = new ArrayList<BookStatistics>();
        allBook.add(new BookStatistics(1, "全部", allCount, -1));
        mapCategories.put(1, allBook);

        // Names and counts are kept in parallel sparse maps keyed by BookCategoryId; for one id,
        // the name of the last book seen wins.
        SparseArray<String> freeCategoryNames = new SparseArray<>();
        SparseIntArray freeCategoryCounts = new SparseIntArray();

        SparseArray<String> paidCategoryNames = new SparseArray<>();
        SparseIntArray paidCategoryCounts = new SparseIntArray();

        if (books != null) {

            // Both cutoffs come from the same Date, keep the current time of day, and rely on
            // lenient Calendar rolling back across months. For example, on Aug 5 the day is set to
            // -5, which becomes Jul 26 for the 10-day cutoff.
            Date date = new Date();

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.DATE, (cal.get(Calendar.DATE) - 10));
            long lastDay10 = cal.getTimeInMillis();

            cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.DATE, (cal.get(Calendar.DATE) - 30));
            long lastDay30 = cal.getTimeInMillis();


            int audioCount = 0;  // 听书
            int comicCount = 0;  // 漫画
            int femaleCount = 0; // 女生
            int maleCount = 0;   // 男生
            int txtCount = 0;    // TXT
            int publicationCount = 0; // 出版

            int serialCount = 0; //连载
            int completedCount = 0; //完本

            int unreadCount = 0;      //未读过
            int readFinishedCount = 0; //已读完

            // Tallies for started books with at least 50 or at least 100 unread chapters; a book
            // with 120 unread chapters counts in both.
            int unreadCap50 = 0;
            int unreadCap100 = 0;

            int updateWithIn10 = 0;
            int updateWithIn30 = 0;

            // Each book is classified independently several times, so one book can add to a kind
            // count, a status count, an unread or unread-cap count, the finished count and both
            // update windows.
            for (int i = 0; i < books.size(); i++) {
                BookItem bookItem = books.get(i);

                //书本类型
                if ("audio".equalsIgnoreCase(bookItem.Type)) {
                    audioCount += 1;

                } else if ("comic".equalsIgnoreCase(bookItem.Type)) {
                    comicCount += 1;

                } else if ("qd".equalsIgnoreCase(bookItem.Type)) {
                    // For qd books, publication takes precedence over FreeType. FreeType 1 goes to
                    // maleCount and 0 to femaleCount; any other value is not counted by kind.
                    if (bookItem.getIsPublication() == 1) {
                        publicationCount += 1;
                    } else if (bookItem.getFreeType() == 1) {
                        maleCount += 1;
                    } else if (bookItem.getFreeType() == 0) {
                        femaleCount += 1;
                    }
                } else if ("txt".equalsIgnoreCase(bookItem.Type)) {
                    txtCount += 1;
                }

                //连载状态
                if ("1".equals(bookItem.BookStatus) || "连载".equalsIgnoreCase(bookItem.BookStatus) || "連載".equalsIgnoreCase(bookItem.BookStatus)) {
                    // Status matches either the code "1" or a serial label; "2" or 完本 counts as
                    // completed; any other status adds to neither.
                    serialCount += 1;
                } else if ("2".equals(bookItem.BookStatus) || "完本".equalsIgnoreCase(bookItem.BookStatus)) {
                    completedCount += 1;
                }

                //未读 收未读上限
                if (bookItem.LastReadTime != 0 && bookItem.Position != 0) {
                    // A book counts as started only when both LastReadTime and Position are
                    // non-zero; otherwise it is counted as never read and is kept out of the
                    // 50/100 tallies.
                    if (bookItem.UnReadChapter >= 50) {
                        unreadCap50++;
                    }
                    if (bookItem.UnReadChapter >= 100) {
                        unreadCap100++;
                    }
                } else {
                    unreadCount++;
                }


                // Only completed books can count as finished, and only when their type is qd,
                // audio or comic. The flag named unread is set when the book counts as finished.
                if ("2".equals(bookItem.BookStatus) || "完本".equals(bookItem.BookStatus)) { //如果是完本

                    boolean unread = false;
                    if (bookItem.Type.equalsIgnoreCase("qd")) { //如果是起点

                        // && binds tighter than ||. A non-JingPai book needs to be started and
                        // also either have Position at or past LastChapterId or have no unread
                        // chapters; a JingPai book needs only ReadPercent >= 1.0.
                        if (!bookItem.isJingPai() && bookItem.LastReadTime != 0
                                && bookItem.Position != 0
                                && (bookItem.Position >= bookItem.LastChapterId || bookItem.UnReadChapter == 0)

                                || bookItem.isJingPai() && bookItem.ReadPercent >= 1.0f) { //精排 已读完

                            unread = true;
                        }
                    } else if (bookItem.Type.equalsIgnoreCase("audio")) { //如果是音频书

                        // Audio books count as finished when started with zero unread chapters;
                        // comics below use the same test.
                        if (bookItem.LastReadTime != 0
                                && bookItem.Position != 0
                                && bookItem.UnReadChapter == 0) {

                            unread = true;
                        }
                    } else if (bookItem.Type.equalsIgnoreCase("comic")) { //如果是漫画

                        if (bookItem.LastReadTime != 0
                                && bookItem.Position != 0
                                && bookItem.UnReadChapter == 0) {

                            unread = true;
                        }
                    }

                    if (unread) {
                        readFinishedCount++;
                    }
                }

                // Both windows compare LastChapterTime in milliseconds against the cutoffs, so a
                // book updated within 10 days also counts toward 30.
                if (bookItem.LastChapterTime >= lastDay10) {
                    updateWithIn10 += 1;
                }

                if (bookItem.LastChapterTime >= lastDay30) {
                    updateWithIn30 += 1;
                }

                if ("qd".equalsIgnoreCase(bookItem.Type)) {
                    // Publications are kept out of both category sections.
                    if (bookItem.getIsPublication() == 1) {

                    } else {
                        if (bookItem.FreeType == 1) {

                            // SparseIntArray.get returns 0 for a missing key, so the first book of
                            // a category is stored as 1.
                            int count = freeCategoryCounts.get(bookItem.BookCategoryId);
                            freeCategoryCounts.put(bookItem.BookCategoryId, count + 1);
                            freeCategoryNames.put(bookItem.BookCategoryId, bookItem.BookCategoryName);


                        } else if (bookItem.FreeType == 0) {

                            int count = paidCategoryCounts.get(bookItem.BookCategoryId);
                            paidCategoryCounts.put(bookItem.BookCategoryId, count + 1);
                            paidCategoryNames.put(bookItem.BookCategoryId, bookItem.BookCategoryName);

                        }
                    }
                }
            }

            List<BookStatistics> typeList = new ArrayList<BookStatistics>();
            // Section 3 holds three entries in fixed order, with trailing values 1, 0 and 4.
            typeList.add(new BookStatistics(3,
                    AppContext.getInstance().getString(R.string.booktype_nansheng),
                    maleCount, 1));
            typeList.add(new BookStatistics(3,
                    AppContext.getInstance().getString(R.string.booktype_nvsheng),
                    femaleCount, 0));
            typeList.add(new BookStatistics(3,
                    AppContext.getInstance().getString(R.string.booktype_comic),
                    comicCount, 4));

            mapCategories.put(3, typeList);

            // --------------------------------------------------------------------------------------

            List<BookStatistics> statusList = new ArrayList<BookStatistics>();
            // Section 4 entries are inserted in this order, with trailing values 2, 1, 5, 6, 3, 4,
            // 7, 8; the list keeps insertion order, not value order.
            statusList.add(new BookStatistics(4,
                    AppContext.getInstance().getString(R.string.lianzai),
                    serialCount, 2));
            statusList.add(new BookStatistics(4,
                    AppContext.getInstance().getString(R.string.wanben),
                    completedCount, 1));
            statusList.add(new BookStatistics(4,
                    AppContext.getInstance().getString(R.string.weiduguo),
                    unreadCount, 5));
            statusList.add(new BookStatistics(4,
                    AppContext.getInstance().getString(R.string.yiduwan),
                    readFinishedCount, 6));

            statusList.add(new BookStatistics(4,
                    AppContext.getInstance().getString(R.string.unread_up_50),
                    unreadCap50, 3));
            statusList.add(new BookStatistics(4,
                    AppContext.getInstance().getString(R.string.unread_up_100),
                    unreadCap100, 4));

            statusList.add(new BookStatistics(4,
                    AppContext.getInstance().getString(R.string.update_within_10_day),
                    updateWithIn10, 7));
            statusList.add(new BookStatistics(4,
                    AppContext.getInstance().getString(R.string.update_within_30_day),
                    updateWithIn30, 8));

            mapCategories.put(4, statusList);


            //--------------------------------------------------------------------------------------

            List<BookStatistics> freeCategoryList = new ArrayList<BookStatistics>();
            // keyAt walks the sparse array in ascending category id, so the list comes out sorted
            // by id; entries with a blank name are dropped.
            for (int i = 0; i < freeCategoryCounts.size(); i++) {
                int key = freeCategoryCounts.keyAt(i);
                int count = freeCategoryCounts.get(key);
                String name = freeCategoryNames.get(key);
                if (count <= 0 || FormatUtils.isBlank(name)) {
                    continue;
                }

                freeCategoryList.add(new BookStatistics(5, name, count, key));
            }

            List<BookStatistics> paidCategoryList = new ArrayList<BookStatistics>();
            for (int i = 0; i < paidCategoryCounts.size(); i++) {
                int key = paidCategoryCounts.keyAt(i);
                int count = paidCategoryCounts.get(key);
                String name = paidCategoryNames.get(key);
                if (count <= 0 || FormatUtils.isBlank(name)) {
                    continue;
                }

                paidCategoryList.add(new BookStatistics(6, name, count, key));
            }

            // Sections 5 and 6 are put into the map even when their lists are empty.
            mapCategories.put(5, freeCategoryList);
            mapCategories.put(6, paidCategoryList);
        }


        // Only the elapsed time is logged, at warning level.
        long endTime = System.currentTimeMillis();
        Logger.w("QDBookStatisticesManager", "getBookStatisticsCount 消耗时间:" + (endTime - lastTime) + "ms");

        return mapCategories;
    }
}
