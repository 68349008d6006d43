/*
 * Lists books for a label name in pages fetched over HTTP, with pull-to-refresh and load-more.
 * Each request builds a search URL from the label name and page number. The success callback
 * parses the Data array into SearchItem objects with the reader's shelf status and appends them to
 * searchItems, clearing it first for page 1. The adapter is created on the first response and only
 * notified after that. pageIndex is shared with the callbacks, so a failed load-more steps it back
 * only if no newer request has moved it.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SearchAuthorBooksAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelBookListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        QDOverScrollRefreshLayout.LoadMoreListener {

    private QDRefreshLayout refreshLayout;
    private ArrayList<SearchItem> searchItems = new ArrayList<>();
    private SearchAuthorBooksAdapter adapter;
    /**
     * Page of the most recent request; each callback compares its own captured page with this
     * value.
     */
    private int pageIndex = 1;
    private TextView titleView;
    private ImageView titleImage;
    private RelativeLayout menuLayout;
    private String labelName;
    private long labelId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_hotkey_rank_layout);
        parseIntent();
        initViews();
        initTitle();
        loadFirstPage();
        withParams(LabelBookListActivity.this, new HashMap<String, Object>());
    }

    private void parseIntent() {
        labelName = getIntent().getStringExtra("LabelName");
        // Read as an int extra and widened to long; -1 when absent.
        labelId = getIntent().getIntExtra("LabelId", -1);
    }

    private void loadFirstPage() {
        pageIndex = 1;
        // Clears any earlier end-of-list state so load-more works again.
        refreshLayout.setLoadMoreComplete(false);
        loadBooks(labelName, pageIndex);
    }

    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleImage = (ImageView) findViewById(R.id.title_img);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.hot_search_works_recycle_view);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.search_key_no_data), R.drawable.v7_recombooklist, false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Stays visible until the first response.
        refreshLayout.showLoadingView();
        menuLayout.setVisibility(View.GONE);
    }

    private void initTitle() {
        titleView.setText(labelName);
        titleImage.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        refreshLayout.setLoadMoreComplete(false);
        loadBooks(labelName, pageIndex);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request is sent; onFailure undoes it when needed.
        pageIndex++;
        loadBooks(labelName, pageIndex);
    }

    /**
     * The parameter shadows the field, so the callbacks see the page this request asked for, not
     * whatever the field holds when they run.
     */
    private void loadBooks(String tag, final int pageIndex) {
        QDHttpClient httpClient = new QDHttpClient.Builder()
                .setFlagB(true)
                .setFlagC(true)
                .build();
        String params = "tag=" + tag + "&pageIndex=" + pageIndex;
        String url = Urls.getBookStoreSearchWithCategoryUrl(params);
        httpClient.enqueueGet(toString(), url, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp response) {
                refreshLayout.setIsEmpty(true);
                refreshLayout.setRefreshing(false);
                if (response != null) {
                    JSONObject jsonObject = response.toJson();
                    if (jsonObject != null) {
                        // Page 1 replaces the list; later pages append to it.
                        if (pageIndex == 1) {
                            searchItems.clear();
                        }
                        ArrayList<SearchItem> tempItems = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.optJSONArray("Data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.optJSONObject(i);
                                if (json != null) {
                                    SearchItem searchItem = new SearchItem();
                                    searchItem.Type = 10;
                                    searchItem.BookId = json.optLong("BookId");
                                    searchItem.BookName = json.optString("BookName");
                                    searchItem.AuthorId = json.optLong("AuthorId");
                                    searchItem.AuthorName = json.optString("Author");
                                    searchItem.IsVip = json.optInt("IsVip");
                                    searchItem.LastUpdateChapterName = json.optString("LastUpdateChapterName");
                                    searchItem.LastChapterUpdateTime = json.optLong("LastChapterUpdateTime");
                                    searchItem.LastVipUpdateChapterName = json.optString("LastVipUpdateChapterName");
                                    searchItem.LastVipChapterUpdateTime = json.optLong("LastVipChapterUpdateTime");
                                    searchItem.WordsCount = json.optLong("WordsCount");
                                    searchItem.CategoryName = json.optString("CategoryName");
                                    searchItem.BookStatus = json.optString("BookStatus");
                                    searchItem.BssReadTotal = json.optInt("BssReadTotal");
                                    searchItem.BssRecomTotal = json.optInt("BssRecomTotal");
                                    searchItem.Description = json.optString("Description");
                                    searchItem.EnableBookUnitBuy = json.optInt("EnableBookUnitBuy");
                                    searchItem.EnableBookUnitLease = json.optInt("EnableBookUnitLease");
                                    searchItem.AlgInfo = json.optString("AlgInfo");

                                    searchItem.AudioId = json.optLong("Adid");
                                    searchItem.CmId = json.optLong("CmId");

                                    // Shelf status is looked up per book. A shelf copy with
                                    // progress gets the formatted read percentage and one without
                                    // progress gets the on-shelf text. A book not on the shelf
                                    // gets an empty string.
                                    if (BookShelfManager.getInstance().isInShelf(searchItem.BookId)) {
                                        BookItem item = BookShelfManager.getInstance().findByQdBookId(searchItem.BookId);
                                        if (item != null && item.ReadPercent > 0) {
                                            searchItem.ReadPercent = String.format(AppContext.getApplication().getString(R.string.yidu),
                                                    FormatUtils.formatPercent(item.ReadPercent));
                                        } else {
                                            searchItem.ReadPercent = AppContext.getApplication().getString(R.string.yizaishujia);
                                        }
                                    } else {
                                        searchItem.ReadPercent = "";
                                    }

                                    tempItems.add(searchItem);
                                }
                            }
                        }
                        // An empty page ends load-more; since containsAll of an empty list is
                        // true, nothing is appended either.
                        if (tempItems.size() == 0) {
                            refreshLayout.setLoadMoreComplete(true);
                        }

                        // Uses SearchItem equals. A page whose items are all present already is
                        // skipped, but one that only partly overlaps is appended whole, repeats
                        // included.
                        if (!searchItems.containsAll(tempItems)) {
                            searchItems.addAll(tempItems);
                        }

                        // Runs even when nothing was appended, so an empty page 1 still refreshes
                        // the adapter to an empty list.
                        refreshAdapter();
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp error) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setIsEmpty(false);
                refreshLayout.setLoadingError(error.getErrorMessage());
                // Rolls back only a load-more whose page is still the latest request. If page 3
                // fails while the field is 3, it becomes 2 and load-more is re-enabled. If a
                // refresh has set it to 1 meanwhile, 3 differs and nothing changes.
                if (pageIndex > 1 && LabelBookListActivity.this.pageIndex == pageIndex) {
                    LabelBookListActivity.this.pageIndex--;
                    refreshLayout.setLoadMoreComplete(false);
                }
            }
        });
    }

    private void refreshAdapter() {
        // The adapter is attached only on the first successful response, so until then the layout
        // has no adapter.
        if (adapter == null) {
            adapter = new SearchAuthorBooksAdapter(LabelBookListActivity.this);
            adapter.setItems(searchItems);
            refreshLayout.setAdapter(adapter);
            if (searchItems.size() == 0) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // The same searchItems list is passed each time, then the adapter is notified to
            // redraw.
            adapter.setItems(searchItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void clearItems() {
        if (searchItems != null && searchItems.size() > 0) {
            searchItems.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the list and notifies the adapter after the base teardown.
        clearItems();
    }
}
