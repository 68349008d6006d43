/*
 * Shows a paged list of limited-time books for a site and book type taken from the Intent.
 * loadBooks requests one page over HTTP and turns the JSON reply into BookLimitItem rows: one
 * group header carrying the start and end dates, then one row per book. Those rows are appended to
 * bookItems and the adapter is rebound with them. Pull-to-refresh restarts at page 1 and clears
 * the list once a good reply arrives, while load-more advances page before sending. bookItems is
 * shared by every callback and always handed whole to the adapter.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookLimitItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookLimitAdapter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookLimitListActivity  extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener
{

    private QDRefreshLayout refreshLayout;
    private int siteId;
    private int bookType;
    private BookLimitAdapter2 adapter;
    /**
     * Flat row list: each loaded page adds a header row with ViewType 2, then its book rows with
     * ViewType 1, the last of them marked isGroupLast.
     */
    private List<BookLimitItem> bookItems = new ArrayList<BookLimitItem>();
    /**
     * Set to 1 on refresh and incremented before each load-more request is sent.
     */
    private int page;

    /**
     * Extras that are missing fall back to 0 when onCreate reads them.
     */
    public static void start(Context context, int siteId, int bookTypeId)
    {
        Intent intent = new Intent();
        intent.setClass(context, BookLimitListActivity.class);
        intent.putExtra("SITE_ID", siteId);
        intent.putExtra("BOOK_TYPE", bookTypeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_book_limit_list);

        Intent intent = getIntent();
        if(intent != null){
            siteId = intent.getIntExtra("SITE_ID", 0);
            bookType = intent.getIntExtra("BOOK_TYPE", 0);
        }

        setTitle(getString(R.string.xianshi_title));

        refreshLayout = (QDRefreshLayout) findViewById(R.id.recycler_view);
        // The empty state starts off and is switched on only when a load returns no books while
        // the list is empty.
        refreshLayout.setIsEmpty(false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);

        adapter = new BookLimitAdapter2(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // The first page is requested at once, with the loading view showing meanwhile.
        refreshLayout.showLoadingView();
        loadBooks(true);

        Map<String, Object> properties = new HashMap<>();
        withParams(this, properties);
    }


    private void loadBooks(final  boolean refresh)
    {
        // Offline, the no-network error is shown and page is left unchanged.
        if(!NetworkUtil.isNetworkAvailable()){
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));
        }else{
            if(refresh){
                page = 1;
                refreshLayout.setLoadMoreComplete(false);
            }else{
                page ++;
            }

            QDHttpClient httpClient = new QDHttpClient.Builder().build();
            // The request is tagged with this activity's toString() and fetches the current page
            // for the stored site and book type.
            httpClient.enqueueGet(this.toString(), Urls.getLimitFreeListUrl(siteId, page, bookType), new ResponseListener()
            {
                @Override
                public void onSuccess(QDHttpResp response)
                {
                    JSONObject json = response.toJson();
                    if (json != null)
                    {
                        try
                        {
                            int result = json.optInt("Result");
                            // Result 0 marks success; any other value shows the server's Message
                            // on refresh and ends load-more otherwise.
                            if (result == 0)
                            {
                                json = json.optJSONObject("Data");
                                if (json != null)
                                {
                                    // Clearing waits for a successful Data object, so a failed
                                    // refresh keeps the previous rows.
                                    if (refresh)
                                        bookItems.clear();
                                    JSONArray jsonArray = json.optJSONArray("BookInfos");
                                    String startDate = json.optString("StartDate");
                                    String endDate = json.optString("EndDate");

                                    // A page with 3 books adds 4 rows: the header, then books 0 to
                                    // 2, with book 2 flagged isGroupLast.
                                    if (jsonArray != null && jsonArray.length() > 0){
                                        // group header row
                                        BookLimitItem groupItem = new BookLimitItem();
                                        groupItem.ViewType = 2;
                                        groupItem.StartData = startDate;
                                        groupItem.EndData = endDate;
                                        bookItems.add(groupItem);
                                        for (int i=0; i<jsonArray.length(); i++)
                                        {
                                            JSONObject childJson = jsonArray.getJSONObject(i);
                                            BookStoreItem bookStoreItem = new BookStoreItem(childJson);
                                            BookLimitItem viewItem = new BookLimitItem();
                                            viewItem.BookStoreItem = bookStoreItem;
                                            viewItem.ViewType = 1;
                                            if(i == jsonArray.length() -1){
                                                viewItem.isGroupLast = true;
                                            }
                                            bookItems.add(viewItem);
                                        }

                                        refreshLayout.setRefreshing(false);
                                        adapter.setItems(bookItems);
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        // An empty page ends load-more when rows already exist, or
                                        // shows the empty view when the list has none.
                                        refreshLayout.setRefreshing(false);
                                        if(bookItems.size()>0){
                                            refreshLayout.setLoadMoreComplete(true);
                                        }else{
                                            refreshLayout.setIsEmpty(true);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }else{
                                if(refresh){
                                    refreshLayout.setLoadingError(json.optString("Message"));
                                }else{
                                    refreshLayout.setLoadMoreComplete(true);
                                }
                            }
                        } catch (Exception e)
                        {
                            e.getStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp response)
                {
                    // Transport failures show the error view for both refresh and load-more.
                    refreshLayout.setLoadingError(response.getErrorMessage());
                }

            });
        }
    }

    @Override
    public void onRefresh()
    {
        loadBooks(true);
    }

    @Override
    public void onLoadMore()
    {
        loadBooks(false);
    }
}
