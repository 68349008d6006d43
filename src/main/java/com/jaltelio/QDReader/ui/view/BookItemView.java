/*
 * Shows a pull-to-refresh list of book items that it loads from a URL by GET or POST. It parses
 * the JSON reply into a shared items list and pushes it into one BookStoreCategoryDetailAdapter. A
 * refresh resets paging to page 1 and replaces the list, while load-more adds a pageIndex query
 * value and appends the results. Each mode writes a marker to QDConfig under
 * "BookItemIsRefreshOrLoadMore", which the failure callback reads to choose between an inline
 * error and a toast. The context must be a BaseActivity. init runs during construction, while url
 * is still null, so a load begins only once loadData gets a URL or a refresh fires after setUrl.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.entity.BookStoreHeadItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.UrlUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BookLastPageBookShortageActivity;
import com.jaltelio.QDReader.ui.adapter.BookStoreCategoryDetailAdapter;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookItemView extends QDRefreshLayout {
    private BookStoreCategoryDetailAdapter adapter;
    private BaseActivity activity;
    private String addFrom;
    private Class<?> fromClass;
    private BookStoreHeadItem headItem;
    private boolean isLoadMore;
    private boolean isPost;
    private OnBookItemLoadListener loadListener;
    private String url;
    /**
     * The adapter is given this same list instance in updateAdapter, and the callbacks clear and
     * refill it in place.
     */
    private List<BookStoreItem> items = new ArrayList();
    private String groupName;
    /**
     * The page number last requested; loadNextPage raises it before a request, and failures lower
     * it again.
     */
    private int pageIndex = 1;
    private boolean isShowSubTag = true;
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Marker "1" means the latest request was a pull refresh; onFailure reads it to decide
            // how to report errors.
            QDConfig.getInstance().SetSetting("BookItemIsRefreshOrLoadMore", "1");
            BookItemView.this.pageIndex = 1;
            // Clears the load-more-complete state so paging can resume after a refresh.
            BookItemView.this.setLoadMoreComplete(false);
            BookItemView.this.loadData(BookItemView.this.url, true, false);
        }
    };

    public interface OnBookItemLoadListener {
        void onLoadFailed();

        void onLoadProgress();

        void onLoadStart();

        void onLoadSuccess(JSONObject jSONObject);
    }

    public BookItemView(Context context) {
        super(context);
        // Throws ClassCastException when the view is inflated with a context that is not a
        // BaseActivity.
        this.activity = (BaseActivity) context;
        init();
    }

    public BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (BaseActivity) context;
        init();
    }

    public BookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.activity = (BaseActivity) context;
        init();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIsShowSubTag(boolean isShowSubTag) {
        this.isShowSubTag = isShowSubTag;
    }

    public void setIsPost(boolean isPost) {
        this.isPost = isPost;
    }

    public void setFromClass(Class<?> fromClass) {
        this.fromClass = fromClass;
    }

    public void setOnBookItemLoadListener(OnBookItemLoadListener listener) {
        this.loadListener = listener;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void init() {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this.activity, 1, this.activity.getResources().getDimensionPixelSize(R.dimen.length_1px), ContextCompat.getColor(this.activity, R.color.item_divider_color));
        itemDecoration.setPaddingStart(this.activity.getResources().getDimensionPixelSize(R.dimen.length_16));
        itemDecoration.setPaddingEnd(this.activity.getResources().getDimensionPixelSize(R.dimen.length_16));
        getQDRecycleView().addItemDecoration(itemDecoration);
        // -1 is the ARGB int for opaque white.
        setBackgroundColor(-1);
        setIsEmpty(false);
        setEmptyLayoutPadingTop(0);
        setEmptyViewInfo(this.activity.getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);
        setOnRefreshListener(this.refreshListener);
        setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Marker "2" means the latest request was a load-more.
                QDConfig.getInstance().SetSetting("BookItemIsRefreshOrLoadMore", "2");
                BookItemView.this.loadNextPage();
            }
        });
        showLoadingView();
        loadData(this.url, false, false);
    }

    public void setAddfrom(String from) {
        this.addFrom = from;
    }

    public String getAddfrom() {
        return this.addFrom;
    }

    /**
     * Returns an empty list for null or empty input; an entry that is not a JSON object reaches
     * BookStoreItem as null, because optJSONObject returns null.
     */
    private List<BookStoreItem> parseItems(JSONArray data) {
        List<BookStoreItem> items = new ArrayList<>();
        if (data != null && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.optJSONObject(i);
                items.add(new BookStoreItem(jsonObject));
            }
        }
        return items;
    }

    /**
     * isRefresh is not read here; isLoadMore goes into a field, and the shared callback reads
     * whichever value was stored last.
     */
    public void loadData(String url, boolean isRefresh, boolean isLoadMore) {
        if (url == null) {
            setRefreshing(false);
            return;
        }
        this.isLoadMore = isLoadMore;
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(true).build();
        if (this.isPost) {
            // For POST, the request parameters are built from the URL itself with
            // UrlUtils.toContentValues.
            ContentValues params = UrlUtils.toContentValues(url);
            // The context's toString() is used as the request tag.
            httpClient.enqueuePost(getContext().toString(), url, params, this.httpCallback);
        } else {
            httpClient.enqueueGet(getContext().toString(), url, this.httpCallback);
        }
    }

    private void setLoading(boolean refreshing) {
        setRefreshing(refreshing);
    }

    ResponseListener httpCallback = new ResponseListener() {
        @Override
        public void onStart() {
            super.onStart();
            if (BookItemView.this.loadListener != null) {
                BookItemView.this.loadListener.onLoadStart();
            }
        }

        @Override
        public void onProgress(long current, long total) {
            super.onProgress(current, total);
            if (BookItemView.this.loadListener != null) {
                BookItemView.this.loadListener.onLoadProgress();
            }
        }

        @Override
        public void onFailure(QDHttpResp error) {
            BookItemView.this.setLoading(false);
            // Undoes the increment from loadNextPage, so retrying the same page asks for the same
            // pageIndex.
            if (BookItemView.this.isLoadMore) {
                BookItemView.this.pageIndex--;
                BookItemView.this.setLoadMoreComplete(false);
            }
            // Integer.parseInt throws if either stored setting is not numeric; both default to
            // "0".
            int tempIsRefreshOrLoadMore = Integer.parseInt(QDConfig.getInstance().GetSetting("BookItemIsRefreshOrLoadMore", "0"));
            int isClickRefresh = Integer.parseInt(QDConfig.getInstance().GetSetting("IsClickRefresh", "0"));
            // After a refresh or load-more, a click-triggered refresh (IsClickRefresh 1) or a
            // hidden reset view shows the inline error. When the reset view is visible (0 is
            // View.VISIBLE), only a toast is shown. Marker 0, meaning no refresh or load-more has
            // been recorded, always shows the inline error, and any other marker value shows
            // nothing.
            if (tempIsRefreshOrLoadMore == 1 || tempIsRefreshOrLoadMore == 2) {
                if (isClickRefresh == 1) {
                    BookItemView.this.setLoadingError(error.getErrorMessage());
                } else if (BookItemView.this.getVisibilityOfResetView() != 0) {
                    BookItemView.this.setLoadingError(error.getErrorMessage());
                } else {
                    QDToast.show(BookItemView.this.activity, error.getErrorMessage(), false);
                }
            } else if (tempIsRefreshOrLoadMore == 0) {
                BookItemView.this.setLoadingError(error.getErrorMessage());
            }
            if (BookItemView.this.loadListener != null) {
                BookItemView.this.loadListener.onLoadFailed();
            }
        }

        @Override
        public void onSuccess(QDHttpResp error) {
            // The parameter holds the response despite its name; a null response, or one that does
            // not parse to JSON, only stops the spinner and reports failure.
            if (error == null) {
                BookItemView.this.setLoading(false);
                if (BookItemView.this.loadListener != null) {
                    BookItemView.this.loadListener.onLoadFailed();
                    return;
                }
                return;
            }
            JSONObject jo = error.toJson();
            if (jo == null) {
                BookItemView.this.setLoading(false);
                if (BookItemView.this.loadListener != null) {
                    BookItemView.this.loadListener.onLoadFailed();
                    return;
                }
                return;
            }
            // A negative Result counts as an error; a missing Result reads as 0 through optInt and
            // is handled as success.
            int code = jo.optInt("Result");
            String msg = jo.optString("Message");
            if (code < 0) {
                // When the message equals the weizhicuowu string, the list is marked as fully
                // loaded and no error view is shown; any other message rolls back a pending
                // load-more and shows the message.
                if (BookItemView.this.activity.getString(R.string.weizhicuowu).equals(msg)) {
                    BookItemView.this.setLoadMoreComplete(true);
                } else {
                    if (BookItemView.this.isLoadMore) {
                        BookItemView.this.pageIndex--;
                        BookItemView.this.setLoadMoreComplete(false);
                    }
                    BookItemView.this.setLoadingError(msg);
                }
                if (BookItemView.this.loadListener != null) {
                    BookItemView.this.loadListener.onLoadFailed();
                    return;
                }
                return;
            }
            BookItemView.this.setLoading(false);
            // When shown from BookLastPageBookShortageActivity, the reply is one page under
            // "RecommendList"; it replaces the items, and paging is marked complete at once.
            if (BookItemView.this.fromClass == BookLastPageBookShortageActivity.class) {
                try {
                    JSONArray data = jo.optJSONArray("RecommendList");
                    List<BookStoreItem> list = BookItemView.this.parseItems(data);
                    if (BookItemView.this.items.size() > 0) {
                        BookItemView.this.items.clear();
                    }
                    BookItemView.this.items.addAll(list);
                    BookItemView.this.setLoadMoreComplete(true);
                } catch (Exception e) {
                    Logger.exception(e);
                }
            } else {
                try {
                    JSONObject bookListJsonObject = jo.optJSONObject("BookListInfo");
                    // headItem is only replaced when "BookListWithSameCategory" is present;
                    // otherwise the previous head item stays in use.
                    if (bookListJsonObject != null && bookListJsonObject.optJSONObject("BookListWithSameCategory") != null) {
                        BookItemView.this.headItem = new BookStoreHeadItem(bookListJsonObject);
                    }
                    // Items come either from a top-level "Data" array or, when "Data" is an
                    // object, from its nested "Data" object's "Items" array.
                    JSONArray data2 = jo.optJSONArray("Data");
                    List<BookStoreItem> list2 = null;
                    if (data2 != null) {
                        list2 = BookItemView.this.parseItems(data2);
                    } else {
                        JSONObject dataJsonObject = jo.optJSONObject("Data");
                        if (dataJsonObject != null) {
                            JSONObject itemsJosnObject = dataJsonObject.optJSONObject("Data");
                            if (itemsJosnObject != null) {
                                JSONArray data3 = itemsJosnObject.optJSONArray("Items");
                                list2 = BookItemView.this.parseItems(data3);
                            }
                        }
                    }
                    // For load-more, an empty page marks paging complete. A non-empty page is
                    // appended unless every one of its items is already in the list, using
                    // BookStoreItem equality.
                    if (BookItemView.this.isLoadMore) {
                        if (list2.size() > 0) {
                            if (!BookItemView.this.items.containsAll(list2)) {
                                BookItemView.this.items.addAll(list2);
                            }
                        } else {
                            BookItemView.this.setLoadMoreComplete(true);
                        }
                    } else {
                        if (BookItemView.this.items.size() > 0) {
                            BookItemView.this.items.clear();
                        }
                        BookItemView.this.items.addAll(list2);
                    }
                } catch (Exception e2) {
                    Logger.exception(e2);
                }
            }
            // Runs for both branches, so even a parse error logged above still refreshes the
            // adapter with whatever items the list now holds.
            BookItemView.this.updateAdapter();
            if (BookItemView.this.loadListener != null) {
                BookItemView.this.loadListener.onLoadSuccess(jo);
            }
            // The data is still shown, but a toast with the message for code -10004 appears when
            // neither network check passes.
            if (!NetworkUtil.isNetworkAvailable() && !NetworkUtil.isConnected()) {
                QDToast.show(BookItemView.this.activity, ErrorCode.getResultMessage(-10004), false);
            }
        }
    };

    /**
     * The adapter is built once, with addFrom or "" when addFrom is null or empty. Later calls
     * reuse it and hand it the same items list, sub-tag flag and current headItem before refresh.
     */
    private void updateAdapter() {
        if (this.adapter == null) {
            if (this.addFrom == null || this.addFrom.equals("")) {
                this.adapter = new BookStoreCategoryDetailAdapter(this.activity, "");
            } else {
                this.adapter = new BookStoreCategoryDetailAdapter(this.activity, this.addFrom);
            }
            this.adapter.setVisible(this.isShowSubTag);
            this.adapter.setHeadItem(this.headItem);
            this.adapter.setItems(this.items);
            setAdapter(this.adapter);
        } else {
            this.adapter.setVisible(this.isShowSubTag);
            this.adapter.setHeadItem(this.headItem);
            this.adapter.setItems(this.items);
        }
        this.adapter.refresh();
    }

    public void loadNextPage() {
        if (this.url != null) {
            // pageIndex is incremented before the request and is rolled back if the request
            // fails. A refresh resets it to 1.
            this.pageIndex++;
            // The page number joins with "&" when the URL has a query and with "?" otherwise. For
            // example, with pageIndex 2, "api/books" becomes "api/books?pageIndex=2" and
            // "api/books?cat=3" becomes "api/books?cat=3&pageIndex=2". The stored url is not
            // changed, so each page is built from the base URL.
            String pageUrl = this.url.indexOf("?") > 0 ? this.url + "&pageIndex=" + this.pageIndex : this.url + "?pageIndex=" + this.pageIndex;
            loadData(pageUrl, false, true);
        }
    }
}
