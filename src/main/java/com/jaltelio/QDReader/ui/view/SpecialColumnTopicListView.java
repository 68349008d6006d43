/*
 * Lists every special topic in a list that can be refreshed and paged, driven by a presenter that
 * calls back into the view methods. A swipe reloads from the first page and reaching the end asks
 * for the next. Each topics result replaces the adapter's data and tells the list whether more can
 * load. The presenter uses the same contract as the topic details view, so column results also
 * arrive here.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.ui.adapter.SpecialTopicListAdapter;
import com.jaltelio.QDReader.ui.contract.TopicListContract;
import com.jaltelio.QDReader.ui.presenter.SpecialTopicListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * All special topics, page by page.
 */
public class SpecialColumnTopicListView extends QDRefreshLayout implements TopicListContract.TopicListView,
        SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private SpecialTopicListPresenter presenter;
    private SpecialTopicListAdapter adapter;
    private final List<SpecialTopicItem> topics = new ArrayList<>();
    private final List<SpecialColumnNewItem> columns = new ArrayList<>();

    public SpecialColumnTopicListView(Context context) {
        super(context);
        init(context);
    }

    public SpecialColumnTopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        presenter = new SpecialTopicListPresenter(context, this);
        adapter = new SpecialTopicListAdapter(context);
        setAdapter(adapter);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
    }

    /**
     * showLoading is false for swipes and load-more, which show their own progress, and refresh
     * picks between starting over and loading the next page.
     */
    public void loadTopics(boolean showLoading, boolean refresh) {
        if (showLoading) {
            showLoadingView();
        }
        presenter.loadTopicsPage(refresh);
    }

    public void releasePresenter() {
        presenter.loadComments();
    }

    @Override
    public void onRefresh() {
        loadTopics(false, true);
    }

    @Override
    public void onLoadMore() {
        loadTopics(false, false);
    }

    @Override
    public void showNetworkError(QDHttpResp mError, String parseHint) {
        setRefreshing(false);
        // A non-empty parseHint wins over the response's own message.
        setLoadingError(parseHint != null && parseHint.length() > 0 ? parseHint : mError.getErrorMessage());
    }

    @Override
    public void showColumnItems(List<SpecialColumnNewItem> showItems, SpecialTopicItem mTopic, boolean showEmpty) {
        setRefreshing(false);
        // The list is replaced whole on each call, and a null list leaves it empty.
        columns.clear();
        if (showItems != null) {
            columns.addAll(showItems);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyState() {
        // The spinner is stopped before the view switches to the empty state, so it never stays up
        // behind it.
        setRefreshing(false);
        setIsEmpty(true);
        showEmptyData();
    }

    @Override
    /** The presenter hands all the topics loaded so far, and whether its last page came back empty. */
    public void showTopics(List<SpecialTopicItem> showItems, boolean isLoadMore) {
        setRefreshing(false);
        // The list is cleared before filling, so a null list empties the topics shown.
        topics.clear();
        if (showItems != null) {
            topics.addAll(showItems);
        }
        adapter.setTopics(topics);
        adapter.notifyDataSetChanged();
        // Unlike the details view, paging here stops on the presenter's flag, not on the size of
        // this list.
        setLoadMoreComplete(isLoadMore);
    }

    @Override
    public void setPresenter(TopicListContract.TopicListPresenter presenter) {
    }
}
