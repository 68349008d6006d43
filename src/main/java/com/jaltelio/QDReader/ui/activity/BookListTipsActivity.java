/*
 * Shows a paged list of tip records for a book list, above a header with tip totals. onCreate
 * binds the views in showLoadingMore and then calls onNoticeClick, which asks
 * BookActionApi.fetchTopicPage for a page of 20 at pageIndex. TipsCallback turns the response's
 * Data object into the header summary and a batch of rows, then replaces or extends tipList
 * according to loadMode. The refresh listener resets pageIndex to 1 and the load-more listener
 * advances it, and both set loadMode before fetching. The app bar listener enables pull-to-refresh
 * only while the collapsing header is fully expanded.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.BookListTipInfoItem;
import com.jaltelio.QDReader.component.entity.BookListTipTopInfoItem;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookListTipAdapter;
import com.jaltelio.QDReader.ui.widget.material.AppBarStateChangeListener;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListTipsActivity extends BaseActivity
{
    /**
     * True until the first fetch starts, so only that first request shows the full loading view.
     */
    private boolean isFirstLoad;
    QDRefreshLayout listView;
    Context context;
    BookListTipAdapter adapter;
    /**
     * One-based page number sent with each request; refresh resets it to 1 and load-more adds 1
     * before fetching.
     */
    int pageIndex = 1;
    /**
     * Read by TipsCallback when the response arrives to decide whether the page replaces tipList
     * (init or refresh) or is appended (load more).
     */
    int loadMode = 0;
    private final int modeInit;
    private final int modeRefresh;
    private final int modeLoadMore;
    private BookListTipTopInfoItem topInfo;
    /**
     * Rows gathered across all loaded pages; the adapter is handed this same list, so changes to
     * it show after a notify.
     */
    private ArrayList<BookListTipInfoItem> tipList;
    CollapsingToolbarLayout collapsingToolbar;
    TextView titleView;
    AppBarLayout appBarLayout;
    TextView flowerAmountView;
    TextView flowerUserCountView;

    public BookListTipsActivity()
    {
        // The three modes are 0, 1 and 2, so the loadMode value 0 set in onCreate matches
        // modeInit.
        modeInit = 0;
        modeRefresh = 1;
        modeLoadMore = 2;
        isFirstLoad = true;
        tipList = new ArrayList<BookListTipInfoItem>();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.booklist_tips_activity);
        context = this;
        // Marks the first response as an init load, so the callback clears the list and attaches
        // the adapter.
        loadMode = 0;
        setImmersive(true);
        // Must come before onNoticeClick, because it assigns listView and the adapter that the
        // fetch and its callback use.
        showLoadingMore();
        onNoticeClick();
        trackEvent("qd_P_huashudetail", false);
        withParams(this, new HashMap());
    }

    private void onNoticeClick()
    {
        if (isFirstLoad)
        {
            listView.showLoadingView();
            isFirstLoad = false;
        }
        // The callback reads loadMode when the response arrives, not when the request is sent.
        BookActionApi.fetchTopicPage(this, 20, pageIndex, new TipsCallback());
    }

    private void showTopInfo(BookListTipTopInfoItem booklisttiptopinfoitem)
    {
        try
        {
            // Only alltimes goes into the formatted count string; flowersCount is shown as a plain
            // number and alltips is not displayed.
            int i = booklisttiptopinfoitem.alltimes;
            String s = String.format(context.getResources().getString(R.string.booklist_tips_topshow_count), new Object[] {
                Integer.valueOf(i)
            });
            flowerUserCountView.setText(s);
            flowerAmountView.setText(String.valueOf(booklisttiptopinfoitem.flowersCount));
            return;
        }
        catch (Exception exception)
        {
            // Any exception from formatting or setting the text is logged, and the header keeps
            // its earlier text.
            Logger.exception(exception);
        }
    }

    private void showLoadingMore()
    {
        StatusBarUtil.setStatusBarMode(this, false);
        flowerAmountView = (TextView)findViewById(R.id.mFlowerAmount);
        flowerUserCountView = (TextView)findViewById(R.id.mFlowerUserCount);
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsingToolbarLayout);
        appBarLayout = (AppBarLayout)findViewById(R.id.appbarLayout);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        titleView = (TextView)findViewById(R.id.tvTitleName);
        listView = (QDRefreshLayout)findViewById(R.id.mList);
        listView.setEmptyLayoutPadingTop(0);
        adapter = new BookListTipAdapter(this);
        // The listeners only set the mode and page number before calling onNoticeClick; all list
        // updates happen in TipsCallback.
        listView.setOnRefreshListener(new TipsRefreshListener());
        listView.setOnLoadMoreListener(new TipsLoadMoreListener());
        // The title block runs only when the support action bar is non-null.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.booklist_tipstitle));
        }
        // Sets the layout's own title view even when there is no support action bar.
        titleView.setText(getString(R.string.booklist_tipstitle));
        // Switches pull-to-refresh on and off as the collapsing header changes state.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener(this));
        toolbar.setNavigationOnClickListener(new BackClickListener());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    private class TipsCallback extends JsonCallback
    {

        @Override
        public void onSuccess(JSONObject jsonobject, String s, int i)
        {
            // Stops the refresh spinner for every successful response, including one without a
            // Data object.
            listView.setRefreshing(false);
            JSONObject data = jsonobject.optJSONObject("Data");
            // When Data is missing, the header and the list stay as they were.
            if (data != null)
            {
                // optInt gives 0 for any missing key, so an absent count shows as zero.
                int receiveCount = data.optInt("receiveCount");
                int tipTimes = data.optInt("tipTimes");
                int flowerCount = data.optInt("flowerCount");
                topInfo = new BookListTipTopInfoItem();
                topInfo.alltimes = tipTimes;
                topInfo.alltips = receiveCount;
                topInfo.flowersCount = flowerCount;
                showTopInfo(topInfo);
                JSONArray array = data.optJSONArray("booklistreceivelist");
                ArrayList<BookListTipInfoItem> arraylist = new ArrayList<BookListTipInfoItem>();
                if (array != null)
                {
                    for (int index = 0; index < array.length(); index++)
                    {
                        JSONObject itemJson = array.optJSONObject(index);
                        arraylist.add(new BookListTipInfoItem(itemJson));
                    }
                }
                // Example: after a first page of 20 rows, a load-more page of 20 makes tipList
                // hold 40; an empty load-more page changes no rows and only signals completion to
                // the adapter.
                if (loadMode != modeInit && loadMode != modeRefresh)
                {
                    if (loadMode == modeLoadMore)
                    {
                        if (arraylist.size() > 0)
                        {
                            tipList.addAll(arraylist);
                            adapter.setItems(tipList);
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            adapter.setLoadMoreComplete2(ResultCodes.isOk(0));
                        }
                    }
                }
                else
                {
                    // Init and refresh discard the rows already held and set the adapter again.
                    tipList.clear();
                    tipList.addAll(arraylist);
                    adapter.setItems(tipList);
                    listView.setAdapter(adapter);
                }
                // Checks the whole gathered list, so the empty view appears only when no page has
                // produced any rows.
                if (tipList.size() == 0)
                {
                    listView.setEmptyViewInfo(getString(R.string.booklist_tips_empty), R.drawable.booklist_tip_empty, false);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(QDHttpResp qdhttpresp, String s)
        {
            // On failure the spinner stops, the message appears as a toast, and the list shows it
            // as a loading error.
            listView.setRefreshing(false);
            QDToast.show(context, s, 1);
            listView.setLoadingError(s);
        }

        TipsCallback()
        {
        }
    }


    private class TipsRefreshListener
        implements SwipeRefreshLayout.OnRefreshListener
    {

        @Override
        public void onRefresh()
        {
            loadMode = modeRefresh;
            pageIndex = 1;
            onNoticeClick();
        }

        TipsRefreshListener()
        {
        }
    }


    private class TipsLoadMoreListener
        implements QDOverScrollRefreshLayout.LoadMoreListener
    {

        @Override
        public void onLoadMore()
        {
            loadMode = modeLoadMore;
            pageIndex = pageIndex + 1;
            onNoticeClick();
        }

        TipsLoadMoreListener()
        {
        }
    }


    private class AppBarStateListener extends AppBarStateChangeListener
    {

        @Override
        public void onStateChanged(AppBarLayout appbarlayout, AppBarStateChangeListener.State state)
        {
            // Pull-to-refresh stays on only in the EXPANDED state. COLLAPSED and any in-between
            // state turn it off, so a pull while the header is partly open does not start a
            // refresh.
            if (state == AppBarStateChangeListener.State.EXPANDED)
            {
                toolbar.setBackgroundDrawable(null);
                listView.setEnabled(true);
                return;
            }
            if (state == AppBarStateChangeListener.State.COLLAPSED)
            {
                listView.setEnabled(false);
                return;
            } else
            {
                toolbar.setBackgroundDrawable(null);
                listView.setEnabled(false);
                return;
            }
        }

        AppBarStateListener(Context context)
        {
            super(context);
        }
    }


    private class BackClickListener
        implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            // The toolbar's navigation icon closes the screen.
            finish();
        }

        BackClickListener()
        {
        }
    }

}
