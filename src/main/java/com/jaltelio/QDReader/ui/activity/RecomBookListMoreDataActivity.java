package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * "More" book lists of one kind. Extras: "Type", "Parameter" (the id the kind is about) and
 * "Count" (shown in the title). Types 0 to 2 are the lists related to a book or book list
 * (20 a page); types 4 to 6 are the lists of a user or author ("userIdOrAuthorId"), leaving out
 * "FilterBookListId" when given.
 */
public class RecomBookListMoreDataActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private final ArrayList<RecomBookListSimpleItem> bookListItems = new ArrayList<>();
    private final Gson gson = new Gson();
    private QDRefreshLayout refreshLayout;
    private BookListAdapter adapter;
    private int type;
    private long parameter;
    private long filterBookListId;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.qd_no_toolbar_layout);
        type = getIntent().getIntExtra("Type", 0);
        parameter = getIntent().getLongExtra("Parameter", -1L);
        filterBookListId = getIntent().getLongExtra("FilterBookListId", 0L);
        setTitle(String.format(getString(R.string.recombooklist_recommendwords_title),
                Math.max(0, getIntent().getIntExtra("Count", 0))));
        refreshLayout = (QDRefreshLayout) findViewById(R.id.qdRefreshRecycleView);
        refreshLayout.setBackgroundResource(R.color.white);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        adapter = new BookListAdapter(this);
        adapter.setItems(bookListItems);
        refreshLayout.setAdapter(adapter);
        refreshLayout.showLoadingView();
        loadBookLists(true);
        withParams(this, new HashMap<>());
    }

    @Override
    public void onRefresh() {
        loadBookLists(true);
    }

    @Override
    public void onLoadMore() {
        loadBookLists(false);
    }

    private void loadBookLists(final boolean refresh) {
        if (refresh) {
            page = 1;
            refreshLayout.setLoadMoreComplete(false);
        }
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String message, int status) {
                refreshLayout.setRefreshing(false);
                JSONObject data = json.optJSONObject("Data");
                if (json.optInt("Result", -1) != 0 || data == null) {
                    refreshLayout.setLoadingError(json.optString("Message"));
                    return;
                }
                if (refresh) {
                    bookListItems.clear();
                }
                JSONArray lists = data.optJSONArray("BookLists");
                for (int i = 0; lists != null && i < lists.length(); i++) {
                    JSONObject item = lists.optJSONObject(i);
                    if (item != null && item.length() > 0) {
                        RecomBookListSimpleItem listItem = gson.fromJson(item.toString(), RecomBookListSimpleItem.class);
                        if (!bookListItems.contains(listItem)) {
                            bookListItems.add(listItem);
                        }
                    }
                }
                // The user and author lists come in one page.
                refreshLayout.setLoadMoreComplete(type >= 4 || ResultCodes.isOk(lists == null ? 0 : lists.length()));
                page++;
                adapter.setItems(bookListItems);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(QDHttpResp resp, String message) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(message);
            }
        };
        if (type >= 4) {
            BookActionApi.fetchUserBookLists(this, parameter, type, filterBookListId, !refresh, callback);
        } else {
            BookActionApi.fetchBookComments(this, parameter, type, 20, page, !refresh, callback);
        }
    }
}
