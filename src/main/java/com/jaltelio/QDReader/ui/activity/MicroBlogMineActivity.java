/*
 * Shows the users the current user follows in a pull-to-refresh list. An inline RecyclerView
 * adapter reads rows straight from the users list. Pages come from
 * MicroBlogApi.getRecommendAuthors by pageIndex: a refresh resets to page 1 and replaces the rows,
 * and load-more appends. The list ends only when a page comes back empty. pageIndex advances only
 * on success, so a failed page is asked for again with the same index.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.MicroBlogApi;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

/**
 * The authors and users the user follows, a page at a time: name and introduction per row.
 */
public class MicroBlogMineActivity extends BaseActivity {
    private QDRefreshLayout refreshLayout;
    /**
     * The backing list of the adapter; it changes only inside the load callback, which then calls
     * notifyDataSetChanged.
     */
    private final ArrayList<MicroBlogBaseUser> users = new ArrayList<>();
    private int pageIndex = 1;

    /**
     * Each row holds two TextViews, child 0 for the name and child 1 for the introduction; the
     * binding below depends on that order.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12));
            row.addView(new TextView(parent.getContext()));
            row.addView(new TextView(parent.getContext()));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MicroBlogBaseUser user = users.get(position);
            LinearLayout row = (LinearLayout) holder.itemView;
            ((TextView) row.getChildAt(0)).setText(user.getUserName());
            ((TextView) row.getChildAt(1)).setText(user.getInformation());
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        refreshLayout = new QDRefreshLayout(this);
        setContentView(refreshLayout);
        setTitle(getString(R.string.guanzhu));
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(false);
            }
        });
        refreshLayout.showLoadingView();
        loadPage(true);
    }

    private void loadPage(final boolean refresh) {
        if (refresh) {
            // The reset happens before the request; load-more uses whatever page the last success
            // left.
            pageIndex = 1;
        }
        MicroBlogApi.getRecommendAuthors(this, pageIndex, new MicroBlogApi.FavorUserCallback() {
            @Override
            public void onSuccess(ArrayList<MicroBlogBaseUser> items) {
                if (refresh) {
                    // Old rows are cleared only once the refresh succeeds, so a failed refresh
                    // keeps them.
                    users.clear();
                }
                users.addAll(items);
                pageIndex++;
                refreshLayout.setRefreshing(false);
                // Only an empty page ends the list. For example, pages of 20, 20 and 0 users take
                // three requests.
                refreshLayout.setLoadMoreComplete(items.isEmpty());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                refreshLayout.setRefreshing(false);
                // The error shows in the list's own error state, even when rows are already shown.
                refreshLayout.setLoadingError(message);
            }
        });
    }
}
