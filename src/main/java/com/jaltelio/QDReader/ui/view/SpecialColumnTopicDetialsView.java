/*
 * Shows one topic's columns in a list that can be refreshed and paged, with a presenter doing the
 * loading and calling back into the view methods. loadData remembers the topic id, so
 * swipe-to-refresh and load-more both reload that same topic: refresh starts from the beginning
 * and load-more asks for the next page. Results arrive in showColumnItems, which replaces the
 * whole column list and keeps the topic for getDetailBean. When the view sits in the topic details
 * screen, it also passes up the title and the state of the write button.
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
import com.jaltelio.QDReader.ui.activity.SpecialColumnTopicDetailsActivity;
import com.jaltelio.QDReader.ui.adapter.SpecialTopicDetailAdapter;
import com.jaltelio.QDReader.ui.contract.TopicListContract;
import com.jaltelio.QDReader.ui.presenter.SpecialTopicListPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * One special topic: its columns, page by page, under the topic.
 */
public class SpecialColumnTopicDetialsView extends QDRefreshLayout implements TopicListContract.TopicListView,
        SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private SpecialTopicListPresenter presenter;
    private SpecialTopicDetailAdapter adapter;
    private final List<SpecialTopicItem> topics = new ArrayList<>();
    private final List<SpecialColumnNewItem> columns = new ArrayList<>();

    public SpecialColumnTopicDetialsView(Context context) {
        super(context);
        init(context);
    }

    public SpecialColumnTopicDetialsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        presenter = new SpecialTopicListPresenter(context, this);
        adapter = new SpecialTopicDetailAdapter(context);
        setAdapter(adapter);
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
    }

    /**
     * This is zero until loadData is first called, and refresh and load-more reuse it, so loadData
     * must run before any swipe.
     */
    private long topicId;
    /**
     * This is null until the first showColumnItems, then replaced by whatever topic each result
     * carries, null included.
     */
    private SpecialTopicItem topic;

    /** The presenter counts the pages; the order asked is 0, the most liked first. */
    public void loadData(boolean showLoading, boolean refresh, long topicId) {
        this.topicId = topicId;
        if (showLoading) {
            showLoadingView();
        }
        // The refresh flag tells the presenter whether to start over or to go on to the next page.
        presenter.loadColumnTopics(refresh, 0, topicId);
    }

    public SpecialTopicItem getDetailBean() {
        return topic;
    }

    public void release() {
        presenter.loadComments();
    }

    @Override
    public void onRefresh() {
        loadData(false, true, topicId);
    }

    @Override
    public void onLoadMore() {
        loadData(false, false, topicId);
    }

    @Override
    public void showNetworkError(QDHttpResp mError, String parseHint) {
        // Every callback stops the refresh spinner first, so a swipe never leaves it spinning,
        // whatever the outcome.
        setRefreshing(false);
        // A non-empty parseHint wins; otherwise the response's own message is shown, so mError
        // must not be null when the hint is empty.
        setLoadingError(parseHint != null && parseHint.length() > 0 ? parseHint : mError.getErrorMessage());
    }

    @Override
    public void showColumnItems(List<SpecialColumnNewItem> showItems, SpecialTopicItem mTopic, boolean showEmpty) {
        setRefreshing(false);
        topic = mTopic;
        // The list is cleared rather than added to, so each call must bring every column loaded so
        // far.
        columns.clear();
        if (showItems != null) {
            columns.addAll(showItems);
        }
        // The adapter gets the topic and the negation of showEmpty. The same showEmpty then ends
        // load-more, so an empty result both flags the adapter and stops further paging.
        adapter.setData(columns, mTopic, !showEmpty);
        adapter.notifyDataSetChanged();
        setLoadMoreComplete(showEmpty);
        // The screen takes its title from the topic, and offers writing for it when the topic is open to it.
        if (mTopic != null && getContext() instanceof SpecialColumnTopicDetailsActivity) {
            ((SpecialColumnTopicDetailsActivity) getContext()).setTitleText(mTopic.title);
            ((SpecialColumnTopicDetailsActivity) getContext()).setWriteVisible(mTopic.enable == 1);
        }
    }

    @Override
    public void showEmptyState() {
        setRefreshing(false);
        setIsEmpty(true);
        showEmptyData();
    }

    @Override
    public void showTopics(List<SpecialTopicItem> showItems, boolean isLoadMore) {
        setRefreshing(false);
        // A fresh load drops the earlier topics, and a load-more adds to them.
        if (!isLoadMore) {
            topics.clear();
        }
        if (showItems != null) {
            topics.addAll(showItems);
        }
        adapter.notifyDataSetChanged();
        // Paging stops when a call brings no topics, whether the list is null or empty.
        setLoadMoreComplete(showItems == null || showItems.isEmpty());
    }

    @Override
    public void setPresenter(TopicListContract.TopicListPresenter presenter) {
    }
}
