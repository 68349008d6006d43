/*
 * Shows a paged list of honors for one book, merging honors passed in the launching intent with
 * pages fetched through BookHonorApi. onCreate sets up the refresh layout, takes any passed-in
 * honors, then requests the total count and the first page of 20 items. Pull-to-refresh resets
 * page to 1 and repeats both requests, while load-more increments page and fetches the next page.
 * Both callbacks end in showFooter, which sets the title or subtitle from countText, and the list
 * path continues into showHeader, which builds or refreshes the adapter over shownHonors and
 * honors.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jaltelio.QDReader.component.api.BookHonorApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.BookHonorItem;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookHonorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookHonorListActivity extends BaseActivity
{
    /**
     * Created on the first showHeader call, so the callbacks check it for null before touching it.
     */
    private BookHonorAdapter adapter;
    public long bookId;
    /**
     * Kept as text; the value "0" makes showFooter show only the plain title.
     */
    private String countText = "0";
    private List<BookHonorItem> honors = new ArrayList();
    /**
     * One-based page index read by loadHonors at call time and rolled back by the failure
     * callbacks.
     */
    private int page = 1;
    private QDRefreshLayout refreshLayout;
    /**
     * Replaced by the intent's list in showLoadingMore when the extra is present; otherwise it
     * stays empty.
     */
    private List<BookHonorItem> shownHonors = new ArrayList();

    private void loadHonorCount(boolean refresh)
    {
        // XOR with true inverts the flag, so a refresh passes false as the third argument and a
        // non-refresh passes true.
        BookHonorApi.requestHonorCount(this, this.bookId, refresh ^ true, new BookHonorApi.HonorCountCallback()
        {
            @Override
            public void onError(String message)
            {
            }

            @Override
            public void onFailure(String message)
            {
            }

            @Override
            public void onSuccess(int count)
            {
                // Adds the passed-in honors to the fetched count, e.g. a count of 12 with 3 shown
                // honors gives "15".
                BookHonorListActivity.this.countText = String.valueOf(count + BookHonorListActivity.this.shownHonors.size());
                BookHonorListActivity.this.showFooter();
            }
        });
    }

    private void loadHonors(boolean refresh)
    {
        // Requests 20 items for the current page value.
        BookHonorApi.requestHonorList(this, this.bookId, refresh ^ true, this.page, 20, new BookHonorApi.HonorListCallback()
        {
            @Override
            public void onError(String message)
            {
                BookHonorListActivity.this.refreshLayout.setRefreshing(false);
                BookHonorListActivity.this.refreshLayout.setLoadingError(message);
                // A failed load-more steps page back so the next load-more asks for the same page
                // again, e.g. page 3 fails, page becomes 2, and the next load-more sets it to 3
                // again.
                if (BookHonorListActivity.this.page > 1)
                {
                    BookHonorListActivity.this.page--;
                    BookHonorListActivity.this.refreshLayout.setLoadMoreComplete(false);
                }
                // The list is hidden and the plain title restored only when the layout is showing
                // its error view.
                if ((BookHonorListActivity.this.adapter != null) && (BookHonorListActivity.this.refreshLayout.isErrorViewShowing()))
                {
                    BookHonorListActivity.this.adapter.setVisible(false);
                    BookHonorListActivity.this.setTitle(BookHonorListActivity.this.getResources().getString(R.string.zuopinrongyu));
                }
            }

            @Override
            public void onFailure(String message)
            {
                BookHonorListActivity.this.refreshLayout.setRefreshing(false);
                if (BookHonorListActivity.this.page > 1)
                {
                    BookHonorListActivity.this.page--;
                    BookHonorListActivity.this.refreshLayout.setLoadMoreComplete(false);
                }
            }

            @Override
            public void onSuccess(List<BookHonorItem> items)
            {
                BookHonorListActivity.this.refreshLayout.setRefreshing(false);
                if (BookHonorListActivity.this.adapter != null)
                    BookHonorListActivity.this.adapter.setVisible(true);
                // The item count, 0 for a null list, is passed to ResultCodes.isOk to set the
                // load-more completion state.
                BookHonorListActivity.this.refreshLayout.setLoadMoreComplete(ResultCodes.isOk(items != null ? items.size() : 0));
                // Page 1 replaces earlier results; later pages append to them.
                if ((BookHonorListActivity.this.page == 1) && (BookHonorListActivity.this.honors != null) && (BookHonorListActivity.this.honors.size() > 0))
                    BookHonorListActivity.this.honors.clear();
                BookHonorListActivity.this.honors.addAll(items);
                BookHonorListActivity.this.showHeader();
            }
        });
    }

    private void onNoticeClick()
    {
        setTitle(getResources().getString(R.string.zuopinrongyu));
        this.refreshLayout = ((QDRefreshLayout)findViewById(R.id.mQDRefreshRecyclerView));
        this.refreshLayout.setEnabled(false);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Resets load-more state and page before both requests, so loadHonors asks for
                // page 1.
                BookHonorListActivity.this.refreshLayout.setLoadMoreComplete(false);
                BookHonorListActivity.this.page = 1;
                BookHonorListActivity.this.loadHonorCount(true);
                BookHonorListActivity.this.loadHonors(true);
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // Incremented before the call because loadHonors reads the field, not a parameter.
                BookHonorListActivity.this.page++;
                BookHonorListActivity.this.loadHonors(false);
            }
        });
        // Clears the empty state; showHeader sets it again only when both lists are empty.
        this.refreshLayout.setIsEmpty(false);
    }

    private void showFooter()
    {
        if ("0".equals(this.countText))
        {
            setTitle(getResources().getString(R.string.zuopinrongyu));
            return;
        }
        // Any count other than "0" goes into the format_xiang string as the toolbar subtitle.
        setSubTitle(String.format(getResources().getString(R.string.format_xiang), new Object[] { this.countText }));
    }

    private void showHeader()
    {
        // Updates the title first so it reflects the latest countText before the list changes.
        showFooter();
        if (this.adapter == null)
        {
            // The adapter keeps the shownHonors list it is given here; later calls only pass a new
            // honors list through setCommonItems.
            this.adapter = new BookHonorAdapter(this, this.shownHonors, this.honors);
            this.refreshLayout.setAdapter(this.adapter);
        }
        else
        {
            this.adapter.setCommonItems(this.honors);
            this.adapter.refresh();
        }
        // Empty only when neither the passed-in list nor the fetched list has any item.
        if ((this.shownHonors.size() == 0) && (this.honors.size() == 0))
            this.refreshLayout.setIsEmpty(true);
    }

    private void showLoadingMore()
    {
        Intent intent = getIntent();
        if ((intent != null) && (intent.hasExtra("HonorsFromShowBook")))
        {
            this.shownHonors = intent.getParcelableArrayListExtra("HonorsFromShowBook");
            // Lets the subtitle show the passed-in count before the count request returns.
            this.countText = String.valueOf(this.shownHonors.size());
            showHeader();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_bookhonor_list);
        // Defaults to 0 when the intent has no QDBookId extra.
        this.bookId = getIntent().getLongExtra("QDBookId", 0L);
        // Must run before showLoadingMore, since showHeader uses refreshLayout.
        onNoticeClick();
        // Runs before any request, so an adapter built here already holds the passed-in honors.
        showLoadingMore();
        this.page = 1;
        loadHonorCount(true);
        this.refreshLayout.showLoadingView();
        loadHonors(true);
        withParams(this, new HashMap());
    }
}
