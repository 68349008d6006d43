/*
 * Refreshes stored details of shelf books on a background thread. repairBookInfo picks visible
 * books of type "qd" with a negative FreeType and posts their QDBookIds to the repair endpoint in
 * batches of up to 100. Each reply is parsed into BookItems and handed to saveBooksWithCategory,
 * which fills missing local category ids before writing through BookShelfManager. The repairing
 * flag keeps a second call from starting while one runs. QDUserManager's repaired flag is set only
 * when no batch fails, and once it is set later calls return without work.
 */
package com.jaltelio.QDReader.component.bll.manager;

import android.content.ContentValues;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bookshelf.BookListParser;
import com.jaltelio.QDReader.component.bookshelf.ParserFactory;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.CategoryItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

public class BookInfoRepairManager {
    /**
     * True while the worker thread is collecting and sending batches; repairBookInfo reads it on
     * the calling thread to skip a second run.
     */
    private boolean repairing = false;

    private static BookInfoRepairManager instance;

    /**
     * Lazily creates the single shared instance; synchronized so two first callers cannot each
     * build one.
     */
    public synchronized static BookInfoRepairManager getInstance() {
        if (null == instance) {
            instance = new BookInfoRepairManager();
        }

        return instance;
    }

    /**
     * 根据 QDCategoryId 补全 CategoryId 后保存书籍信息
     *
     * @param list 入参
     */
    private boolean saveBooksWithCategory(ArrayList<BookItem> list) {
        // Stays true for a null or empty list, so nothing is written and the caller sees success;
        // otherwise the result comes from BookShelfManager.updateBookDetails.
        boolean result = true;

        if (null != list && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                BookItem bookItem = list.get(i);

                // Only books that lack a local category but carry a QDCategoryId are looked up;
                // when CategoryManager finds no match, CategoryId stays 0 and the book is still
                // saved.
                if (bookItem.CategoryId == 0 && bookItem.QDCategoryId != 0) {
                    CategoryItem category = CategoryManager.getInstance().getCategoryByQDCategoryId(bookItem.QDCategoryId);
                    if (null != category) {
                        bookItem.CategoryId = category.Id;
                    }
                }
            }

            // The whole list goes to storage in one call, including books whose category stayed
            // unresolved.
            result = BookShelfManager.getInstance().updateBookDetails(list);
        }

        return result;
    }

    public void repairBookInfo() {
        // This check runs on the calling thread, but the flag is raised only inside the worker
        // after the network and repaired checks pass. With no network, or once the repair is done,
        // the call starts a thread that does nothing.
        if (repairing) {
            Logger.d("QDRepairBookInfoManager", "修复数据中");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable()) {
                    if (QDUserManager.getInstance().isBookInfoRepaired()) {
                        Logger.d("QDRepairBookInfoManager", "数据已经全部修复完成了");
                    } else {
                        repairing = true;

                        // 获取所有需要修复的书籍
                        Queue<Long> q = new LinkedList<>();
                        ArrayList<BookItem> books = BookShelfManager.getInstance().getVisibleBooks();
                        for (BookItem item : books) {
                            // Only visible books of type "qd", in any letter case, with a negative
                            // FreeType are queued.
                            if (item.FreeType < 0 && "qd".equalsIgnoreCase(item.Type)) {
                                q.add(item.QDBookId);
                            }
                        }
                        Logger.d("QDRepairBookInfoManager", "doRepairBaseBookInfo 共收集到" + q.size() + "本书数据需要处理");

                        boolean failed = false;
                        // 多于100个，则分多次请求
                        while (q.size() > 0) {
                            StringBuffer ids = new StringBuffer();
                            for (int i = 0; i < 100; ++i) {
                                if (q.size() > 0) {
                                    ids.append(q.poll()).append(",");
                                }
                            }

                            // Drops the trailing comma so the ids read as "a,b,c"; the queue is
                            // non-empty on entry, so at least one id was appended.
                            if (ids.length() > 0) {
                                ids.deleteCharAt(ids.length() - 1);
                            }

                            try {
                                long startTime = System.currentTimeMillis();

                                QDHttpClient httpClient = new QDHttpClient.Builder().build();

                                ContentValues values = new ContentValues();
                                values.put("bookids", ids.toString());
                                QDHttpResp httpResp = httpClient.executePost(Urls.getRepairBookInfoUrl(), values);

                                Logger.d("QDRepairBookInfoManager", "修复书籍基本信息repairBookBaseInfo 耗时:" + (System.currentTimeMillis() - startTime) + "ms");

                                // With no JSON body, Result is taken as 0 and parsing still goes
                                // ahead. A nonzero Result skips the batch without setting failed,
                                // so only an unsuccessful response or an exception keeps the
                                // repaired flag unset.
                                if (httpResp.isSuccess()) {
                                    JSONObject json = null;
                                    if (httpResp.isSuccess()) {
                                        json = httpResp.toJson();
                                    }
                                    int result = 0;
                                    if (null != json) {
                                        result = json.optInt("Result");
                                    }
                                    if (result == 0) {
                                        BookListParser parser = ParserFactory.createListParser();
                                        // Books are saved only when the parser accepts the raw
                                        // response data; a parse failure drops the batch without
                                        // setting failed.
                                        boolean b = parser.parseJson(httpResp.getData());
                                        if (b) {
                                            saveBooksWithCategory(parser.getBookList());
                                        }
                                    }
                                } else {
                                    failed = true;
                                }
                            } catch (Exception e) {
                                failed = true;
                                Logger.exception(e);
                            }
                        }
                        // Marked repaired once every batch has been tried, unless a request
                        // failed, so a later call tries again.
                        if (!failed) {
                            QDUserManager.getInstance().setBookInfoRepaired(true);
                        }

                        // Cleared whether or not any batch failed, so a later call can start a
                        // fresh run.
                        repairing = false;

                        Logger.d("QDRepairBookInfoManager", "doRepairBaseBookInfo 处理完成");
                    }
                }
            }
        }).start();
    }
}
