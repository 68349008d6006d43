/*
 * Synchronizes the user's bookshelf with a server. syncBookShelf packs local pending category and
 * book changes into one JSON request, posts it with the last stored sync time, and merges the
 * reply into CategoryManager and BookShelfManager in a fixed order. syncAll runs syncBookShelf on
 * a new thread and, only when its code is "0", follows with refreshBaseInfo and refreshUpdateInfo,
 * then posts the sync result to the main looper. Every public step returns a three-string array of
 * code, count and message, and each keeps its own 5-second throttle timestamp. putBookChanges
 * fills sentBookKeys so that restoreBookStatus, which runs only after a successful merge, clears
 * just the books that were actually sent.
 */
package com.jaltelio.QDReader.component.bll.manager;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.ComponentRes;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.CategoryItem;
import com.jaltelio.QDReader.component.bookshelf.BookShelfSyncParser;
import com.jaltelio.QDReader.component.bookshelf.ParserFactory;
import com.jaltelio.QDReader.component.statistics.ChannelCodes;
import com.jaltelio.QDReader.component.user.QDLoginManager;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书架同步类
 * <p/>
 * 同步时向服务器提交本地待同步的分组和书籍（新增、编辑、删除），并把服务器返回的结果合并到本地；
 * 同步成功后再刷新书籍基本信息和更新提醒。
 * <p/>
 * 状态值：-1 新增，-2 新增或编辑，-3 删除，0 正常。
 */
public class BookShelfSyncManager {

    /**
     * Gets the result of syncAll on the main thread; the code and count strings are parsed to int
     * there, and an empty string becomes 0.
     */
    public interface SyncCallback {
        /**
         * 同步结果回调
         *
         * @param resultCode 错误码，为0时为成功
         * @param resultCount 结果数量
         * @param msg 服务器或本地自定义的错误文字提示
         * */
        void onResult(int resultCode, int resultCount, String msg);
    }

    /**
     * loginAndNotify calls onSuccess and then onFinish on the main thread once
     * QDLoginManager.login has returned; no login result is checked before the calls.
     */
    public interface LoginCallback {
        void onSuccess();
        void onFinish();
    }

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls still yield
     * one instance whose throttle times and flags all callers share.
     */
    private static BookShelfSyncManager instance;

    public static synchronized BookShelfSyncManager getInstance() {
        if (instance == null) {
            instance = new BookShelfSyncManager();
        }
        return instance;
    }

    /**
     * 最近同步时间
     */
    private long lastSyncTime = 0;
    /**
     * 最近刷新时间
     */
    private long lastBaseInfoRefreshTime = 0;
    /**
     * Wall-clock millis of the last refreshUpdateInfo attempt past its checks; it is set before
     * the request, so a failed attempt also blocks another one for 5 seconds.
     */
    private long lastUpdateInfoRefreshTime = 0;
    /**
     * 是否正在同步或刷新
     */
    private boolean isSyncing = false;
    /**
     * 本次提交的书籍（ID、状态、操作时间）
     */
    private final HashSet<String> sentBookKeys = new HashSet<String>();


    /**
     * 把本地待同步的分组（新增、编辑、删除）写入提交数据，
     * 名称超过20个字符时先截断并保证不与已有分组重名。
     * 新增分组用本地ID的负值作为分组ID。
     *
     * @param data 数据
     * @return 是否成功
     */
    private boolean putCategoryChanges(JSONObject data) {
        // Any exception while building the arrays is logged and turns into false, and
        // syncBookShelf then stops with -20008 before any request is sent.
        try {
            // The list is sorted below by Status: -1 goes to NewCate, -2 to NewCate or EditCate,
            // -3 to DelCate; an item with another status is sent nowhere but can still be renamed.
            ArrayList<CategoryItem> deletedList = CategoryManager.getInstance().getDeletedCategories();
            JSONArray newcate = new JSONArray();
            JSONArray editcate = new JSONArray();
            JSONArray delcate = new JSONArray();
            //后缀，当名称存在时用作命名后缀
            int i = 0;
            // The fallback suffix counter i lives outside this loop, so suffixes keep rising
            // across categories; two categories that both need the default name try suffix 0 and
            // then suffix 1.
            for (int index = 0; index < deletedList.size(); index++) {
                CategoryItem item = deletedList.get(index);
                // A null name becomes empty so that length() and substring below cannot throw.
                if (item.Name == null) {
                    item.Name = "";
                }
                //名称过长时截取到20个字符以内且不重名，截取不到时用默认分组名加后缀
                if (item.Name.length() > 20) {
                    //分组名的最大长度
                    int maxCategoryLength = 20;
                    // If every prefix down to one character is taken, the loop ends at ii = 0 and
                    // tmp is the empty string, which the blank check below catches.
                    String tmp = "";

                    // Tries prefixes of length 20, 19, ... and stops at the first one no category
                    // uses; a 25-character name whose 20-character prefix is taken but whose
                    // 19-character prefix is free becomes that 19-character prefix.
                    for (int ii = maxCategoryLength; ii > -1; ii--) {
                        tmp = item.Name;
                        tmp = tmp.substring(0, ii);
                        //找到不重名的截取结果即停止
                        if (!CategoryManager.getInstance().containsCategoryName(tmp)) {
                            break;
                        }
                    }
                    //截取结果为空时改用默认分组名加序号
                    if (FormatUtils.isBlank(tmp)) {
                        // The first candidate uses the current suffix; the while loop raises it
                        // only while the name is in use and gives up once i reaches 100, keeping
                        // the last candidate.
                        tmp = String.format("%1$s%2$d", AppContext.getContext().getString(ComponentRes.StringIds.fenzu), i);
                        i++;
                        while ((CategoryManager.getInstance().containsCategoryName(tmp)) && i < 100) {
                            tmp = String.format("%1$s%2$d", AppContext.getContext().getString(ComponentRes.StringIds.fenzu), i);
                            i++;
                        }
                    }
                    // The shortened name is both saved locally and sent in this request, so the
                    // device and the server get the same name.
                    item.Name = tmp;
                    //保存截取后的名字
                    CategoryManager.getInstance().renameCategory(item.Id, item.Name);
                }

                // A new category is sent with its negated local ID (local 7 goes out as -7);
                // applyCategoryResponse takes Math.abs of the id the server echoes back to find
                // the local row again.
                if (item.Status == -1) {
                    //新增的分组
                    JSONObject obj = new JSONObject();
                    //用本地ID的负值作为分组ID
                    obj.put("Id", 0 - item.Id);
                    obj.put("Name", item.Name);
                    obj.put("OpTime", item.CreateTime);
                    newcate.put(obj);
                } else if (item.Status == -2) {
                    // A -2 item with QDCategoryId 0 has no server ID yet, so it goes into NewCate
                    // with a negated local ID; only one with a server ID is sent as an edit.
                    JSONObject obj = new JSONObject();
                    obj.put("Name", item.Name);
                    obj.put("OpTime", item.CreateTime);
                    //是新的数据还是编辑数据
                    if (item.QDCategoryId == 0) {
                        //还没有服务器ID，用本地ID的负值作为分组ID
                        obj.put("Id", 0 - item.Id);
                        newcate.put(obj);
                    } else {
                        // Edits are keyed by the server's category ID, not the local one.
                        obj.put("Id", item.QDCategoryId);
                        editcate.put(obj);
                    }
                } else if (item.Status == -3) {
                    //删除分组
                    JSONObject obj = new JSONObject();
                    // Deletions carry the server ID; a -3 category that never got a server ID is
                    // sent with Id 0.
                    obj.put("Id", item.QDCategoryId);
                    obj.put("Name", item.Name);
                    obj.put("OpTime", item.CreateTime);
                    delcate.put(obj);
                }
            }
            // All three arrays are written even when empty, so the request always has the NewCate,
            // EditCate and DelCate keys once this method returns true.
            data.put("NewCate", newcate);
            data.put("EditCate", editcate);
            data.put("DelCate", delcate);
            return true;
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return false;
    }

    /**
     * 把本地待同步的书籍（新增、编辑、删除）写入提交数据
     *
     * @param data 数据
     * @return 是否成功
     */
    private boolean putBookChanges(JSONObject data) {
        // Any exception, including one from a null book Type below, is logged and returns false,
        // and syncBookShelf then stops with -20009.
        try {
            // Books with status -1, -2 and -3 are sorted below; statuses outside these three
            // produce no entry but are still recorded in sentBookKeys.
            ArrayList<BookItem> deletedList = BookShelfManager.getInstance().getPendingBooks();
            // Cleared first so the set holds only the books of this request when restoreBookStatus
            // later compares against it.
            sentBookKeys.clear();
            JSONArray newbook = new JSONArray();
            JSONArray editbook = new JSONArray();
            JSONArray delbook = new JSONArray();

            for (int index = 0; index < deletedList.size(); index++) {
                BookItem item = deletedList.get(index);
                // The key holds ID, status and op time as they were when sent, so any later change
                // to the book gives it a different key.
                sentBookKeys.add(bookKey(item));
                int newDeletedCid = 0;
                // The CId uses the same scheme as putCategoryChanges: the server ID if one exists,
                // else the negated local ID, else 0; a book in unsynced local category 7 sends CId
                // -7, matching Id -7 in NewCate of the same request.
                CategoryItem citem = CategoryManager.getInstance().getCategoryById(item.CategoryId);
                if (citem == null) {
                    //没有分组
                    newDeletedCid = 0;
                } else {
                    //分组还没有服务器ID，则用本地分组ID
                    if (citem.QDCategoryId == 0) {
                        //取负值
                        newDeletedCid = 0 - citem.Id;
                    } else {
                        //存在则服务器的ID
                        newDeletedCid = citem.QDCategoryId;
                    }
                }
                // New and edited books send the same fields and differ only in the array they go
                // into.
                if (item.Status == -1) {
                    JSONObject obj = new JSONObject();
                    obj.put("CId", newDeletedCid);
                    obj.put("BId", item.QDBookId);
                    obj.put("Ref", item.AddSource);
                    obj.put("OpTime", item.OpTime);
                    obj.put("IsTop", item.IsTop);
                    // Type qd maps to BookType 1, audio to 2, comic to 3; any other type omits
                    // BookType.
                    if (item.Type.equalsIgnoreCase("qd")) {
                        obj.put("BookType", 1);
                    } else if (item.Type.equalsIgnoreCase("audio")) {
                        obj.put("BookType", 2);
                    } else if (item.Type.equalsIgnoreCase("comic")) {
                        obj.put("BookType", 3);
                    }
                    newbook.put(obj);
                } else if (item.Status == -2) {
                    JSONObject obj = new JSONObject();
                    obj.put("CId", newDeletedCid);
                    obj.put("BId", item.QDBookId);
                    obj.put("Ref", item.AddSource);
                    obj.put("OpTime", item.OpTime);
                    obj.put("IsTop", item.IsTop);
                    if (item.Type.equalsIgnoreCase("qd")) {
                        obj.put("BookType", 1);
                    } else if (item.Type.equalsIgnoreCase("audio")) {
                        obj.put("BookType", 2);
                    } else if (item.Type.equalsIgnoreCase("comic")) {
                        obj.put("BookType", 3);
                    }
                    editbook.put(obj);
                } else if (item.Status == -3) {
                    // A deleted book sends no category or Ref, only ID, op time and type.
                    JSONObject obj = new JSONObject();
                    obj.put("BId", item.QDBookId);
                    obj.put("OpTime", item.OpTime);
                    if (item.Type.equalsIgnoreCase("qd")) {
                        obj.put("BookType", 1);
                    } else if (item.Type.equalsIgnoreCase("audio")) {
                        obj.put("BookType", 2);
                    } else if (item.Type.equalsIgnoreCase("comic")) {
                        obj.put("BookType", 3);
                    }
                    delbook.put(obj);
                }
            }
            data.put("NewBook", newbook);
            data.put("EditBook", editbook);
            data.put("DelBook", delbook);
            return true;
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return false;
    }

    /**
     * @param parser 同步书架 应答实体
     * @return 成功:TRUE, 失败:FALSE.
     */
    private boolean applyCategoryResponse(BookShelfSyncParser parser) {
        // Each case-map entry pairs the id sent for a new category with the server ID sid it was
        // given.
        ArrayList<BookShelfSyncParser.CaseMapItem> mapList = parser.getCaseMap();
        ArrayList<CategoryItem> rlist = new ArrayList<CategoryItem>();

        for (int i = 0; i < mapList.size(); i++) {
            BookShelfSyncParser.CaseMapItem ccitem = mapList.get(i);
            //绝对值，以便取得本地的ID
            CategoryItem item = CategoryManager.getInstance().getCategoryById(Math.abs(ccitem.id));
            //本地分组可能已不存在
            if (item != null) {
                // Storing sid here lets saveCategories match this local row by server ID; a local
                // category that has since disappeared is skipped.
                item.QDCategoryId = ccitem.sid;
                rlist.add(item);
            }
        }
        //更新关联的ID
        if (rlist != null && rlist.size() > 0) {
            // An empty map, such as a request with no new categories, counts as success without
            // touching storage.
            return CategoryManager.getInstance().saveCategories(rlist);
        } else {
            return true;
        }
    }

    /**
     * @param parser 同步书架 应答实体
     * @return 成功:TRUE, 失败:FALSE.
     */
    private boolean saveCategories(BookShelfSyncParser parser) {
        // The server's category list is treated as the full set: rows it names are updated or
        // created, and local rows it omits are removed.
        ArrayList<BookShelfSyncParser.CateInfo> list = parser.getCateInfoList();
        ArrayList<CategoryItem> rlist = new ArrayList<CategoryItem>();
        //定义一个哈希表，存储服务器端的所有值，以便作为数据融合后本地多余的数据删除
        HashSet<Integer> all = new HashSet<Integer>();

        for (int i = 0; i < list.size(); i++) {
            BookShelfSyncParser.CateInfo ccitem = list.get(i);
            // all collects every server ID, including those that match no local row yet.
            all.add(ccitem.id);
            // An unknown server ID gets a new row for the current user; this lookup only finds
            // newly created categories because applyCategoryResponse has already stored their
            // server IDs.
            CategoryItem item = CategoryManager.getInstance().getCategoryByQDCategoryId(ccitem.id);
            if (item == null) {
                item = new CategoryItem();
                item.QDUserId = QDUserManager.getInstance().getUserId();
                item.QDCategoryId = ccitem.id;
            }
            item.Name = ccitem.name;
            // CreateTime is reset to the current time for every category the server returns.
            item.CreateTime = System.currentTimeMillis();
            //服务器端上来的可以认为是成功的操作，那么为正常的状态
            item.Status = 0;
            // Status 0 clears any pending mark on categories the server reports.
            rlist.add(item);
        }

        if (rlist != null && rlist.size() > 0) {
            // The result of this save does not change the return value, which is true on every
            // path that finishes.
            CategoryManager.getInstance().saveCategories(rlist);
        }
        //以上,服务器端过来的值全部更新,以下,删除服务器端已没有的本地分组
        rlist = CategoryManager.getInstance().getCategories();

        // The list is re-read after saving so new rows have local IDs; if the server returns IDs
        // {3, 5} and local rows hold 3, 5 and 8, the row with 8 is removed.
        for (int index = 0; index < rlist.size(); index++) {
            CategoryItem item = rlist.get(index);
            // A local row still holding QDCategoryId 0 is removed too unless the server listed ID
            // 0.
            if (!all.contains(item.QDCategoryId)) {
                CategoryManager.getInstance().removeCategory(item.Id);
            }
        }
        return true;
    }

    /**
     * @param parser 同步书架 应答实体
     * @return 成功:TRUE, 失败:FALSE.
     */
    private boolean applyBookResponse(BookShelfSyncParser parser) {
        // Books from the reply carry a server category ID that must be turned into a local one
        // before saving.
        ArrayList<BookItem> list = parser.getBookList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BookItem item = list.get(i);
                // Only books with no local category but a server category are mapped; if no local
                // row matches, CategoryId stays 0.
                if (item.CategoryId == 0 && item.QDCategoryId != 0) {
                    CategoryItem citem = CategoryManager.getInstance().getCategoryByQDCategoryId(item.QDCategoryId);
                    if (citem != null) {
                        item.CategoryId = citem.Id;
                    }
                }
            }
            // This mapping needs saveCategories to have run, which syncBookShelf does first;
            // otherwise new server categories would have no local row to find.
            return BookShelfManager.getInstance().updateBooks(list);
        } else {
            return true;
        }
    }

    /**
     * Does the same category mapping as applyBookResponse for the book list from refreshBaseInfo,
     * but saves through updateBookDetails; a null or empty list counts as success.
     */
    private boolean updateBookCategories(ArrayList<BookItem> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BookItem item = list.get(i);
                //如果本地的分组ID为0，服务器的分组ID不为0，则按服务器分组ID查找本地分组
                if (item.CategoryId == 0 && item.QDCategoryId != 0) {
                    CategoryItem citem = CategoryManager.getInstance().getCategoryByQDCategoryId(item.QDCategoryId);
                    if (citem != null) {
                        item.CategoryId = citem.Id;
                    }
                }
            }
            return BookShelfManager.getInstance().updateBookDetails(list);
        } else {
            return true;
        }
    }

    /**
     * @param parser 同步书架 应答实体
     * @return 成功:TRUE, 失败:FALSE.
     */
    private boolean applyBookRemovals(BookShelfSyncParser parser) {
        // IDs the server reports as deleted; an empty or missing list is success.
        ArrayList<Long> list = parser.getDelBookIds();
        if (list != null && list.size() > 0) {
            //先删除服务器返回的要删除的书籍，然后再执行本地数据库的删除
            BookShelfManager.getInstance().deleteQdBooks(list);
            // Both managers are called with the same IDs, and only deleteBooks decides the return
            // value.
            return BookShelfManager.getInstance().deleteBooks(list);
        } else {
            return true;
        }
    }

    /**
     * 保存书籍的更新信息
     *
     * @param parser 同步书架 应答实体
     * @return 成功返回0，保存失败返回-20003，没有更新数据返回-20029.
     */
    private int applyBookUpdates(BookShelfSyncParser parser) {
        // Returns 0 when the chapter info is saved, -20003 when saving fails and -20029 when the
        // reply has no entries.
        ArrayList<BookShelfSyncParser.NewChapterInfo> list = parser.getNewList();
        if (list != null && list.size() > 0) {
            // refreshUpdateInfo treats only -20003 as failure and passes the other two values
            // through as its result code.
            if (BookShelfManager.getInstance().updateChapters(list)) {
                return 0;
            } else {
                return -20003;
            }
        } else {
            return -20029;
        }
    }

    /**
     * Runs only after the server accepted the changes. Pending new or edited books (-1, -2) that
     * were sent in this request become normal (0), and sent books marked deleted (-3) are removed
     * for good; changes made since then stay pending. Running it before the merge
     * would lose the pending marks if the request failed.
     */
    private void restoreBookStatus() {
        // The pending list is read again instead of reusing the sent one, so books changed while
        // the request was in flight can be told apart by key.
        ArrayList<BookItem> deletedBooks = BookShelfManager.getInstance().getPendingBooks();
        ArrayList<BookItem> updateBooks = new ArrayList<BookItem>();
        ArrayList<Long> deleteBooks = new ArrayList<Long>();
        if (deletedBooks != null && deletedBooks.size() > 0) {
            for (int index = 0; index < deletedBooks.size(); index++) {
                BookItem item = deletedBooks.get(index);
                // Keys that differ stay pending; a book sent as 123_-1_1000 and then changed to
                // status -2 at OpTime 2000 now has key 123_-2_2000 and is sent in the next sync.
                if (!sentBookKeys.contains(bookKey(item))) {
                    continue;
                }
                if (item.Status == -1 || item.Status == -2) {
                    item.Status = 0;
                    updateBooks.add(item);
                } else if (item.Status == -3) {
                    deleteBooks.add(item.QDBookId);
                }
            }
            // Both calls run whenever any book is pending, even if no key matched and both lists
            // are empty.
            BookShelfManager.getInstance().deleteBooks(deleteBooks);
            BookShelfManager.getInstance().updateBooks(updateBooks);
        }
    }

    /**
     * Combines ID, status and op time as text, so a change to any of them after sending makes the
     * key differ.
     */
    private static String bookKey(BookItem item) {
        return item.QDBookId + "_" + item.Status + "_" + item.OpTime;
    }

    /**
     * Unlike restoreBookStatus there is no sent-key check here: every category with status -1 or
     * -2 becomes 0 and every -3 one is removed, including any marked after the request was built.
     */
    private void restoreCategoryStatus() {
        ArrayList<CategoryItem> deletedCategories = CategoryManager.getInstance().getDeletedCategories();
        ArrayList<CategoryItem> updateBooks = new ArrayList<CategoryItem>();
        if (deletedCategories != null && deletedCategories.size() > 0) {
            for (int index = 0; index < deletedCategories.size(); index++) {
                CategoryItem item = deletedCategories.get(index);
                // Categories the server returned were already set to 0 by saveCategories, so
                // mostly those that were sent but not listed back reach this branch.
                if (item.Status == -1 || item.Status == -2) {
                    item.Status = 0;
                    updateBooks.add(item);
                } else if (item.Status == -3) {
                    CategoryManager.getInstance().removeCategory(item.Id);
                }
            }
            CategoryManager.getInstance().saveCategories(updateBooks);
        }
    }

    /**
     * 把免费书籍ID列表保存到配置
     *
     * @param jsonObject
     */
    private void saveFreeBooks(JSONObject jsonObject){
        // A null object leaves the stored setting unchanged, while a missing or empty FreeBooks
        // array stores an empty string and so clears it.
        if(jsonObject != null){
            JSONArray freeList  = jsonObject.optJSONArray("FreeBooks");

            StringBuffer strBook = new StringBuffer();
            if(freeList != null && freeList.length() > 0){
                // Walks from the end so IDs are written in reverse order with no trailing comma,
                // e.g. [11, 22, 33] becomes "33,22,11"; a non-numeric entry is written as 0 by
                // optLong.
                for(int i=freeList.length() - 1; i>=0 ;i--){
                    long bookId =  freeList.optLong(i);
                    if(i == 0) {
                        strBook.append(bookId);
                    }else{
                        strBook.append(bookId);
                        strBook.append(",");
                    }
                }
            }
            // The whole list is replaced on each call, never appended to.
            QDConfig.getInstance().SetSetting("FreeBook", strBook.toString());
        }
    }

    /**
     * 在后台线程同步书架，同步成功后接着刷新书籍基本信息和更新提醒，结果在主线程回调。
     *
     * @param callback 结果回调
     */
    public void syncAll(final SyncCallback callback) {
        // Bound to the main looper so the callback runs on the UI thread even when syncAll is
        // called from a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts a new thread rather than using ThreadPool.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // This default (code "0", count "0", message for -20006) is what the callback gets
                // when the run is skipped because isSyncing is already set.
                String[] result = new String[3];
                result[0] = String.valueOf(0);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20006);

                // started records whether this run set isSyncing, so the finally block never
                // clears a flag set by another run that is still going.
                boolean started = false;
                try {
                    // 正在同步则退出
                    if (!isSyncing) {
                        isSyncing = true;
                        started = true;

                        // 同步
                        result = syncBookShelf();
                        // The throttled return of syncBookShelf also has code "0", so a second
                        // call within 5 seconds skips the sync but still reaches the refreshes,
                        // which apply their own throttles.
                        if (result != null && result.length > 0 && String.valueOf(0).equals(result[0])) {
                            // 刷新
                            refreshBaseInfo();
                            // The refresh results are discarded; the callback reports only the
                            // sync result.
                            refreshUpdateInfo();
                        }
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                } finally {
                    // 只有本次开始的同步才清除标记
                    if (started) {
                        // Cleared in finally so an exception cannot leave isSyncing set and block
                        // every later sync.
                        isSyncing = false;
                    }
                }

                final String code=result[0];
                final String count=result[1];
                final String desc=result[2];

                if (callback!=null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Codes and counts set in this class come from String.valueOf of an
                            // int or "0", so the parse does not fail on them.
                            int codeInt = TextUtils.isEmpty(code) ? 0 : Integer.valueOf(code);
                            int countInt= !TextUtils.isEmpty(count)?Integer.valueOf(count):0;
                            callback.onResult(codeInt,countInt,desc);
                        }
                    });
                }
            }
        });
        t.start();
    }

    public void loginAndNotify(final Context context, final LoginCallback callback){
        final Handler handler = new Handler(Looper.getMainLooper());
        // login runs off the main thread on ThreadPool instance 0, and the callbacks are posted
        // back to the main looper afterwards.
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                QDLoginManager.login(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null){
                            callback.onSuccess();
                            callback.onFinish();
                        }
                    }
                });
            }
        });
    }

    /**
     * 提交本地书架变更，并把服务器返回的数据合并到本地
     *
     * @return 错误码、数量、提示信息
     */
    public String[] syncBookShelf() {
        // Code "0" with the -20006 message stays the result only if no later branch replaces it.
        String[] result = new String[3];
        result[0] = String.valueOf(0);
        result[1] = "0";
        result[2] = ErrorCode.getResultMessage(-20006);
        try {
            // 当前没网络
            if (!NetworkUtil.isNetworkAvailable()) {
                // The network and login checks come before the throttle and do not set
                // lastSyncTime, so they do not start a 5-second window.
                result[0] = String.valueOf(-10004);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-10004);
                return result;
            }

            if (!QDUserManager.getInstance().isLogin()) {
                result[0] = String.valueOf(401);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(401);
                return result;
            }

            // At most one attempt per 5000 ms: with the last attempt at t = 10000, a call at 14000
            // (4000 apart) returns code 0 with the -20071 message, while one at 15001 goes on.
            if (System.currentTimeMillis() - lastSyncTime <= 5 * 1000) {
                result[0] = String.valueOf(0);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20071);
                return result;
            }
            // Set before any work so failed attempts also start the window.
            lastSyncTime = System.currentTimeMillis();
            // updateTime is both the start for the cost figures in logSync and the fallback sync
            // time when the server sends none.
            long updateTime = System.currentTimeMillis();

            // 提交数据
            JSONObject data = new JSONObject();
            // 提交分组变更
            if (!putCategoryChanges(data)) {
                // 如果失败

                logSync(false, System.currentTimeMillis() - updateTime, -1, String.valueOf(-20008));

                // A failure here returns before any HTTP call, so nothing is sent and all pending
                // marks stay.
                result[0] = String.valueOf(-20008);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20008);
                return result;
            }

            // 提交书籍变更
            if (!putBookChanges(data)) {
                // 如果失败
                logSync(false, System.currentTimeMillis() - updateTime, -1, String.valueOf(-20009));
                result[0] = String.valueOf(-20009);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20009);
                return result;
            }
            // The time stored by the previous successful sync is sent with the changes.
            long sTime = QDUserManager.getInstance().getLastSyncTime();
            QDHttpResp httpResp = null;
            QDHttpClient client = new QDHttpClient.Builder().build();
            ContentValues params = new ContentValues();
            // The whole change set goes as one JSON string in the caseinfo field.
            params.put("caseinfo", data.toString());
            params.put("lastsynctime", String.valueOf(sTime));
            // executePost runs synchronously, which is why every public method here must be called
            // off the main thread, as syncAll does.
            httpResp = client.executePost(Urls.getSyncBookShelfUrl(), params);
            Logger.d("同步书架的请求类型是："+ httpResp.getSubCode());

            // On a transport failure the HTTP code is returned and nothing local has changed, so
            // the same changes are sent again next time.
            if (!httpResp.isSuccess()) {
                logSync(false, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), String.valueOf(httpResp.getCode()));

                result[0] = String.valueOf(httpResp.getCode());
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(httpResp.getCode());
                return result;
            }

            JSONObject jsonObject = null;
            if (httpResp.isSuccess()) {
                jsonObject = httpResp.toJson();
            }
            // 错误代码映射
            int resultCode = 0;
            String resultMessage = "";
            if (jsonObject != null) {
                // optInt and optString give 0 and "" when the fields are missing, so a body
                // without Result counts as success.
                resultCode = jsonObject.optInt("Result");
                resultMessage = jsonObject.optString("Message");
            }

            // The message is built as text plus code, e.g. Message "x" with Result 3 gives "x(3)";
            // this path does not call logSync.
            if (resultCode != 0) {
                result[0] = String.valueOf(resultCode);
                result[1] = "0";
                result[2] = resultMessage + "(" + resultCode + ")";
                return result;
            }

            // 解析应答数据包
            BookShelfSyncParser parser = ParserFactory.createItemParser();
            // A parse failure is logged with the HTTP code but returned as -20002.
            if (!parser.parseJson(httpResp.getData())) {
                logSync(false, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), String.valueOf(httpResp.getCode()));
                result[0] = String.valueOf(-20002);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20002);
                return result;
            }

            // 执行同步
            if (!applyCategoryResponse(parser)) {
                // 如果失败
                logSync(false, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), String.valueOf(-20010));
                // Every merge failure returns before the restore calls below, so the local pending
                // marks stay for the next sync.
                result[0] = String.valueOf(-20010);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20010);
                return result;
            }

            // Must follow applyCategoryResponse: without the stored server IDs it would create a
            // second row for each new category and then remove the original row, whose
            // QDCategoryId is still 0.
            if (!saveCategories(parser)) {
                // 如果失败
                logSync(false, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), String.valueOf(-20011));
                result[0] = String.valueOf(-20011);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20011);
                return result;
            }

            // Runs after both category steps so server category IDs on books can be mapped to
            // local rows.
            if (!applyBookResponse(parser)) {
                // 如果失败

                logSync(false, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), String.valueOf(-20012));

                result[0] = String.valueOf(-20012);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20012);
                return result;
            }

            // Removals come after the book updates, so a book the server both returns and deletes
            // is deleted.
            if (!applyBookRemovals(parser)) {
                // 如果失败
                logSync(false, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), String.valueOf(-20013));

                result[0] = String.valueOf(-20013);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20013);
                return result;
            }

            // 恢复状态
            restoreBookStatus();
            // Restoring happens only after every merge succeeded; a failure above leaves the marks
            // for a retry.
            restoreCategoryStatus();

            // 保存时间
            long syncTime = updateTime;
            // Server time is preferred over the device clock; the local start time is used only
            // when the server sends none.
            if (parser.getServerTime() > 0) {
                syncTime = parser.getServerTime();
            }
            // A failure to store the time returns -20010 even though the merge and restore are
            // already done.
            if (!QDUserManager.getInstance().setLastSyncTime(syncTime)) {
                logSync(false, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), String.valueOf(-20010));

                result[0] = String.valueOf(-20010);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20010);
                return result;
            }

            // 成功比率打点
            logSync(true, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), null);

            result[0] = String.valueOf(0);
            // The count reported to the callback is the parser's new-book count.
            result[1] = String.valueOf(parser.getNewBookCount());
            result[2] = "";
            return result;
        } catch (Exception e) {
            Logger.exception(e);
            // Any exception becomes -20072; lastSyncTime may already be set, so a retry within 5
            // seconds is throttled.
            result[0] = String.valueOf(-20072);
            result[1] = "0";
            result[2] = ErrorCode.getResultMessage(-20072);
            return result;
        }
    }

    /**
     * 刷新书籍基本信息
     *
     * @return 错误码、数量、提示信息
     */
    public String[] refreshBaseInfo() {
        // Follows the same steps as syncBookShelf but sends no local changes and only updates book
        // details.
        String[] result = new String[3];
        result[0] = String.valueOf(0);
        result[1] = "0";
        result[2] = ErrorCode.getResultMessage(-20006);

        // 当前没网络
        if (!NetworkUtil.isNetworkAvailable()) {
            // The network and login checks sit outside the try block, before the throttle.
            result[0] = String.valueOf(-10004);
            result[1] = "0";
            result[2] = ErrorCode.getResultMessage(-10004);
            return result;
        }

        if (!QDUserManager.getInstance().isLogin()) {
            result[0] = String.valueOf(401);
            result[1] = "0";
            result[2] = ErrorCode.getResultMessage(401);
            return result;
        }

        try {
            // This throttle has its own timestamp, so it does not share the 5-second window with
            // syncBookShelf or refreshUpdateInfo.
            if (System.currentTimeMillis() - lastBaseInfoRefreshTime <= 5 * 1000) {
                result[0] = String.valueOf(0);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20071);
                return result;
            }
            lastBaseInfoRefreshTime = System.currentTimeMillis();
            long updateTime = System.currentTimeMillis();
            // The time saved at the end of the last successful base-info refresh.
            long sTime = QDUserManager.getInstance().getLastRefreshBaseInfoTime();// 上次更新基本信息的时间

            QDHttpClient client = new QDHttpClient.Builder().build();
            ContentValues params = new ContentValues();
            // Unlike syncBookShelf, the time is put as a Long rather than a String.
            params.put("lastsynctime", Long.valueOf(sTime));
            QDHttpResp httpResp = client.executePost(Urls.getRefreshBaseInfoUrl(), params);

            // A transport failure is only written to the debug log and not reported through
            // logSync.
            if (!httpResp.isSuccess()) {

                Logger.d("QDBookShelfSyncManager", "更新书籍基本信息" + "refreshBaseInfo 耗时:" + (System.currentTimeMillis() - updateTime) + "ms");

                result[0] = String.valueOf(httpResp.getCode());
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(httpResp.getCode());
                return result;
            }
            JSONObject jsonObject = null;
            if (httpResp.isSuccess()) {
                jsonObject = httpResp.toJson();
            }
            // 错误代码映射
            int resultCode = 0;
            String resultMessage = "";
            if (jsonObject != null) {
                resultCode = jsonObject.optInt("Result");
                resultMessage = jsonObject.optString("Message");
            }

            if (resultCode != 0) {
                result[0] = String.valueOf(resultCode);
                result[1] = "0";
                result[2] = resultMessage + "(" + resultCode + ")";
                return result;
            } else {
                //保存免费书籍
                if(jsonObject != null) {
                    // The free-book list is read from the Data object and stored before the reply
                    // is parsed, so it is saved even if parsing then fails.
                    JSONObject dataInfo = jsonObject.optJSONObject("Data");
                    // A null Data object leaves the stored free-book setting as it was.
                    saveFreeBooks(dataInfo);
                }
            }

            // 解析应答数据包
            BookShelfSyncParser parser = ParserFactory.createItemParser();
            // A parse failure here is reported through logSync with the sync tag.
            if (!parser.parseJson(httpResp.getData())) {
                logSync(false, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), String.valueOf(httpResp.getCode()));
                result[0] = String.valueOf(-20002);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20002);
                return result;
            }

            // 执行更新
            updateBookCategories(parser.getSimpleBookList());
            // The time saved below comes from the top-level ServerTime field, not from the parser.
            long serverTime = 0;
            if (jsonObject != null) {
                // A missing ServerTime yields updateTime through the optLong default.
                serverTime = jsonObject.optLong("ServerTime", updateTime);
            }
            // A zero or negative ServerTime also falls back to updateTime, e.g. ServerTime 0
            // stores updateTime.
            if (serverTime <= 0) {
                serverTime = updateTime;
            }
            // 保存时间
            QDUserManager.getInstance().setLastRefreshBaseInfoTime(serverTime);

            Logger.d("QDBookShelfSyncManager", "更新书籍基本信息" + "refreshBaseInfo 耗时:" + (System.currentTimeMillis() - updateTime) + "ms");

            result[0] = String.valueOf(0);
            // The count is the parser's new-book count for this reply.
            result[1] = String.valueOf(parser.getNewBookCount());
            result[2] = "";
            return result;
        } catch (Exception e) {
            Logger.exception(e);
            result[0] = String.valueOf(-20072);
            result[1] = "0";
            result[2] = ErrorCode.getResultMessage(-20072);
            return result;
        }
    }

    /**
     * 刷新书籍更新提醒
     *
     * @return 错误码、数量、提示信息
     */
    public String[] refreshUpdateInfo() {
        // Fetches chapter update info since the last stored refresh time and saves it through
        // applyBookUpdates.
        String[] result = new String[3];
        result[0] = String.valueOf(0);
        result[1] = "0";
        result[2] = ErrorCode.getResultMessage(-20006);

        // 当前没网络
        if (!NetworkUtil.isNetworkAvailable()) {
            result[0] = String.valueOf(-10004);
            result[1] = "0";
            result[2] = ErrorCode.getResultMessage(-10004);
            return result;
        }

        if (!QDUserManager.getInstance().isLogin()) {
            result[0] = String.valueOf(401);
            result[1] = "0";
            result[2] = ErrorCode.getResultMessage(401);
            return result;
        }

        try {
            // This throttle uses lastUpdateInfoRefreshTime and is independent of the other two
            // methods.
            if (System.currentTimeMillis() - lastUpdateInfoRefreshTime <= 5 * 1000) {
                result[0] = String.valueOf(0);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20071);
                return result;
            }
            lastUpdateInfoRefreshTime = System.currentTimeMillis();
            long updateTime = System.currentTimeMillis();

            // The time saved at the end of the last successful update-info refresh.
            long sTime = QDUserManager.getInstance().getLastRefreshUpdateInfoTime();// 上次更新时间

            QDHttpClient client = new QDHttpClient.Builder().build();
            ContentValues params = new ContentValues();
            params.put("lastsynctime", Long.valueOf(sTime));
            QDHttpResp httpResp = client.executePost(Urls.getRefreshUpdateInfoUrl(), params);

            if (!httpResp.isSuccess()) {
                Logger.d("QDBookShelfSyncManager", "更新书籍更新提醒" + "refreshUpdateInfo 耗时:" + (System.currentTimeMillis() - updateTime) + "ms");

                result[0] = String.valueOf(httpResp.getCode());
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(httpResp.getCode());
                return result;
            }
            JSONObject jsonObject = null;
            if (httpResp.isSuccess()) {
                jsonObject = httpResp.toJson();
            }
            // 错误代码映射
            int resultCode = 0;
            String resultMessage = "";
            if (jsonObject != null) {
                resultCode = jsonObject.optInt("Result");
                resultMessage = jsonObject.optString("Message");
            }

            if (resultCode != 0) {
                result[0] = String.valueOf(resultCode);
                result[1] = "0";
                result[2] = resultMessage + "(" + resultCode + ")";
                return result;
            }

            // 解析应答数据包
            BookShelfSyncParser parser = ParserFactory.createItemParser();
            // A parse failure is reported through logSync with the HTTP code and returned as
            // -20002.
            if (!parser.parseJson(httpResp.getData())) {
                logSync(false, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), String.valueOf(httpResp.getCode()));
                result[0] = String.valueOf(-20002);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20002);
                return result;
            }

            // 执行更新
            int counts = applyBookUpdates(parser);
            // Only -20003 stops here; -20029, meaning the reply had no entries, continues and
            // still saves the refresh time.
            boolean success = counts != -20003;
            if (!success) {
                logSync(false, System.currentTimeMillis() - updateTime, httpResp.getElapsed(), String.valueOf(-20014));

                result[0] = String.valueOf(-20014);
                result[1] = "0";
                result[2] = ErrorCode.getResultMessage(-20014);
                return result;
            }

            // The server time is chosen the same way as in refreshBaseInfo: ServerTime if
            // positive, else updateTime.
            long serverTime = 0;
            if (jsonObject != null) {
                serverTime = jsonObject.optLong("ServerTime", updateTime);
            }
            if (serverTime <= 0) {
                serverTime = updateTime;
            }
            // 保存时间
            QDUserManager.getInstance().setLastRefreshUpdateInfoTime(serverTime);

            Logger.d("QDBookShelfSyncManager", "更新书籍更新提醒" + "refreshUpdateInfo 耗时:" + (System.currentTimeMillis() - updateTime) + "ms");

            // The code is the value from applyBookUpdates, so a reply with nothing new returns
            // "-20029" from this path.
            result[0] = String.valueOf(counts);
            result[1] = String.valueOf(parser.getNewBookCount());
            result[2] = "";
            return result;
        } catch (Exception e) {
            Logger.exception(e);
            result[0] = String.valueOf(-20072);
            result[1] = "0";
            result[2] = ErrorCode.getResultMessage(-20072);
            return result;
        }
    }

    /**
     * Success and failure are reported under one tag; the parse failures of the two refresh
     * methods also use it, and errCode is null on success.
     */
    private void logSync(boolean isSuccess, long costTime, long serverCostTime, String errCode) {
        ChannelCodes.reportFailure(isSuccess, costTime, serverCostTime, errCode, "DEV_SYNCBOOKSHELF");
    }
}
