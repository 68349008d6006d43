/*
 * Builds the user's book-list tab: the user's own lists from CommentApi.fetchMessages, followed by
 * paged recommended lists from CommentApi.fetchPage, merged into displayList for the view.
 * refreshAll loads the own lists first and then chains into loadRecommendPage, whose paging
 * follows pageIndex. Per-list collect and comment counts live in bookListInfoMap, which is loaded
 * from BookListDao on a pool thread at construction and written back by saveBookListCache. Each
 * own list can therefore show how many collects and comments were added since the stored counts.
 * When neither list has items, a single item built with 103 is shown.
 */
package com.jaltelio.QDReader.ui.presenter;

import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.cache.BookListDao;
import com.jaltelio.QDReader.component.entity.BookListInfoItem;
import com.jaltelio.QDReader.component.entity.QDRecomBookListMineTabItem;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.contract.RecomBookListContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBookListPresenter extends BasePresenter<RecomBookListContract.RecomBookListView> implements RecomBookListContract.RecomBookListPresenterMarker {


    /**
     * Starts as an empty map and is replaced by BookListDao.loadAll once the background load ends.
     * Lists parsed before that find no cached entry and are treated as first seen.
     */
    public Map<Long, BookListInfoItem> bookListInfoMap;
    private List<QDRecomBookListMineTabItem> myCreateList;
    private List<QDRecomBookListMineTabItem> recommendList;
    private List<QDRecomBookListMineTabItem> displayList;
    private BaseActivity activity;
    /**
     * Set true when a page brings fewer than 20 items or none, and false after a full page; passed
     * unchanged to showBookLists.
     */
    private boolean hasMore = false;
    /**
     * Filled from the own-list reply and reset to 0 and empty strings by handleNotLoggedIn.
     */
    public String description, listUrl;
    public int enabled = 0;
    private int pageIndex = 1;

    public MyBookListPresenter(BaseActivity activity, RecomBookListContract.RecomBookListView view) {
        bookListInfoMap = new HashMap<>();
        myCreateList = new ArrayList<>();
        recommendList = new ArrayList<>();
        displayList = new ArrayList<>();
        this.activity = activity;
        super.attachView(view);
        initBookListCache();
    }

    public void refreshAll(final boolean reset, final boolean showToast) {
        // Returns true, shows the 103 placeholder and skips the request when the activity is not
        // refreshing and both lists are empty.
        boolean loginAnonymous = handleNotLoggedIn(false, false, "");
        if (!loginAnonymous) {
            // Cleared so the success handler below chains into loadRecommendPage;
            // loadRecommendPage sets it true on any non-null response.
            dataLoaded = false;
            CommentApi.fetchMessages(activity, new CommentApi.ListCallback() {
                @Override
                public void onSuccess(String str, JSONObject responseObject) {
                    if (responseObject != null) {
                        int code = responseObject.optInt("Result", -1);
                        if (code == 0 && responseObject.has("Data")) {
                            parseMyCreateList(responseObject.optJSONObject("Data"));
                        } else if (code == -2) {//没有登录
                            handleNotLoggedIn(true, showToast, responseObject.optString("Message"));
                            return;
                        }
                    }
                    if (!dataLoaded) {
                        loadRecommendPage(reset);
                    }
                }

                @Override
                public void onResult(String errorMessage, int errorCode) {
                    // -10000 and -10004 only show the message; any other error still loads the
                    // recommended lists.
                    if (errorCode == -10000 || errorCode == -10004) {
                        getView().showMessage(errorMessage);
                    } else {
                        loadRecommendPage(reset);
                    }
                }
            });
        }
    }

    public void loadRecommendPage(final boolean reset) {
        if (reset) {
            // A reset restarts paging, and parseRecommendList then clears the old recommended
            // items because pageIndex is 1.
            pageIndex = 1;
        }
        CommentApi.fetchPage(activity, pageIndex, 20, new CommentApi.ListCallback() {
            @Override
            public void onSuccess(String str, JSONObject responseObject) {
                if (responseObject != null) {
                    dataLoaded = true;
                    int code = responseObject.optInt("Result", -1);

                    String msg = responseObject.optString("Message", "");
                    if (code == 0 && responseObject.has("Data")) {
                        // loadingMore is the inverse of reset: a reset replaces the list, a later
                        // page appends.
                        parseRecommendList(responseObject.optJSONArray("Data"), reset ? false : true);
                        refreshDisplayList();

                    } else {
                        getView().showError(msg);
                    }
                } else {
                    getView().showError("");
                }
            }

            @Override
            public void onResult(String errorMessage, int errorCode) {
                getView().showMessage(errorMessage);
            }
        });
    }

    public void setCollectState(final long mListId, int mIsCollected, final RecomBookListContract.ResultCallback callback) {
        // Toggles the state: 0 becomes 1 and any other value becomes 0.
        int setIsCollected = mIsCollected == 0 ? 1 : 0;
        CommentApi.fetchCommentDetail(activity, mListId, setIsCollected, new CommentApi.ErrorAwareCallback() {

            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFail(String message) {
            }

            // Only success reaches the callback, always with code 0; the unauthorized and fail
            // paths never call it.
            @Override
            public void onSuccess(String message, JSONObject jsonObject) {
                QDToast.show(activity, message, 0);
                callback.onResult(0, message);
            }
        });
    }

    boolean dataLoaded = false;

    /**
     * Rebuilds the list from scratch, own lists first and then recommended, so repeated calls do
     * not duplicate items.
     */
    private void refreshDisplayList() {
        if (displayList != null && displayList.size() > 0)
            displayList.clear();
        if (myCreateList != null && myCreateList.size() > 0) {
            displayList.addAll(myCreateList);
        }
        if (recommendList != null && recommendList.size() > 0) {
            displayList.addAll(recommendList);
        }

        boolean isMyCreateListEmpty = myCreateList == null || myCreateList.isEmpty();
        boolean isRecommendListEmpty = recommendList == null || recommendList.isEmpty();

        // With both sources empty, the list is reduced to the single 103 placeholder.
        if (isMyCreateListEmpty && isRecommendListEmpty) {
            if (displayList != null && displayList.size() > 0)
                displayList.clear();
            displayList.add(new QDRecomBookListMineTabItem(103));
        }
        getView().showBookLists(displayList, hasMore);
    }

    private void parseMyCreateList(JSONObject data) {
        if (data != null) {
            if (myCreateList == null)
                myCreateList = new ArrayList<>();
            else
                myCreateList.clear();

            // Missing keys fall back to 0 and empty strings.
            this.enabled = data.optInt("enable", 0);
            this.description = data.optString("des", "");
            this.listUrl = data.optString("url", "");

            JSONArray myCreate = data.optJSONArray("myCreate");
            if (myCreate != null && myCreate.length() > 0) {
                String xinzeng = activity.getString(R.string.xinzeng);
                String shoucang = activity.getString(R.string.shoucang);
                String pinglun = activity.getString(R.string.pinglun);
                for (int i = 0; i < myCreate.length(); i++) {
                    JSONObject object = myCreate.optJSONObject(i);
                    if (object != null) {
                        QDRecomBookListMineTabItem item = new QDRecomBookListMineTabItem(object, 100);
                        StringBuffer mNewStr = new StringBuffer();
                        if (bookListInfoMap == null) {
                            bookListInfoMap = new HashMap<>();
                        }
                        // Only increases produce text. For example, with cached collect 5 and
                        // comment 2 and new values 8 and 3, newStr becomes
                        // xinzeng·3shoucang·1pinglun. The cache is then set to 8 and 3, so the
                        // next refresh shows nothing unless the counts grow again. A decrease
                        // shows nothing but still lowers the cached value.
                        if (bookListInfoMap.containsKey(item.mListId)) {
                            boolean isFirstAppear = false;
                            if (item.mBeCollectedCount - bookListInfoMap.get(item.mListId).mBeCollectedCount > 0) {//json获取当前的收藏数和缓存的收藏数做对比
                                isFirstAppear = true;
                                mNewStr.append(xinzeng + "·" + (item.mBeCollectedCount - bookListInfoMap.get(item.mListId).mBeCollectedCount) + shoucang);
                            }
                            if (item.commentCount - bookListInfoMap.get(item.mListId).commentCount > 0) {
                                if (isFirstAppear) {
                                    mNewStr.append("·" + (item.commentCount - bookListInfoMap.get(item.mListId).commentCount) + pinglun);
                                } else {
                                    mNewStr.append(xinzeng + " " + (item.commentCount - bookListInfoMap.get(item.mListId).commentCount) + pinglun);
                                }
                            }
                            //设置新增数
                            item.newStr = mNewStr.toString();
                            //修改已当前的收藏数
                            bookListInfoMap.get(item.mListId).mBeCollectedCount = item.mBeCollectedCount;
                            bookListInfoMap.get(item.mListId).commentCount = item.commentCount;
                        } else {//缓存没有
                            // A list not yet cached shows no added text and seeds the cache with
                            // its current counts.
                            item.newStr = "";
                            bookListInfoMap.put(item.mListId, new BookListInfoItem(item.mListId, item.mBeCollectedCount, item.commentCount));
                        }
                        myCreateList.add(item);
                    }
                }
            }
        }
    }

    private void parseRecommendList(JSONArray data, boolean loadingMore) {
        // Page 1 always starts from an empty recommended list.
        if (pageIndex == 1) {
            if (recommendList != null)
                recommendList.clear();
        }
        // An empty page sets hasMore true and leaves pageIndex as it was; on a reset load the
        // recommended list is also emptied.
        if (data == null || data.length() == 0) {
            if (!loadingMore) {//没有更多啦
                if (recommendList != null && recommendList.size() > 0)
                    recommendList.clear();
            }
            hasMore = true;
            return;
        }
        hasMore = false;
        if (recommendList == null)
            recommendList = new ArrayList<>();
        else if (!loadingMore)
            recommendList.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            if (object != null) {
                QDRecomBookListMineTabItem item = new QDRecomBookListMineTabItem(object, 101);
                recommendList.add(item);
            }
        }
        // The threshold matches the page size of 20 used by fetchPage. A page of 20 gives hasMore
        // false and moves pageIndex from 1 to 2; a page of 7 gives hasMore true.
        if (data.length() < 20) {
            this.hasMore = true;
        } else {
            this.hasMore = false;
        }
        this.pageIndex++;
    }

    public boolean handleNotLoggedIn(boolean isNetReloginNeeded, boolean canShowToast, String msg) {
        boolean code = false;
        // Holds the negation of activity.isRefreshing(). The placeholder branch therefore runs
        // when the activity is not refreshing, or re-login is needed, and both lists are empty.
        boolean isRefreshing = !activity.isRefreshing();
        boolean myCreateListEmpty = myCreateList == null || myCreateList.isEmpty();
        boolean recommendListEmpty = recommendList == null || recommendList.isEmpty();
        if (((isRefreshing || isNetReloginNeeded) && myCreateListEmpty && recommendListEmpty)) {
            enabled = 0;
            description = "";
            listUrl = "";
            code = true;
            if (displayList != null && displayList.size() > 0)
                displayList.clear();
            displayList.add(new QDRecomBookListMineTabItem(103));
            getView().showBookLists(displayList, false);
        }
        // A toast appears only when allowed and the message is not blank.
        if (canShowToast) {
            if (!FormatUtils.isBlank(msg)) {
                QDToast.show(activity, msg, 0);
            }
        }

        return code;
    }

    public void initBookListCache() {
        // Runs on pool 0 and replaces the whole map when the DAO load finishes.
        ThreadPool.getInstance(0).submit(new Runnable() {
            public void run() {
                bookListInfoMap = BookListDao.loadAll();
            }
        });
    }

    public void saveBookListCache() {
        ThreadPool.getInstance(0).submit(new Runnable() {
            public void run() {
                // An empty map saves nothing. After a save the map is cleared, so lists parsed
                // later find no cached counts and reseed them.
                if (bookListInfoMap != null && bookListInfoMap.size() > 0) {
                    BookListDao.saveAll(bookListInfoMap);
                    bookListInfoMap.clear();
                }
            }
        });
    }
}
