/*
 * Shows one site's book-store list in a pull-to-refresh recycler view. It asks a presenter for the
 * first page on the first visible show or on a pull-down, and for further pages of 20 on
 * load-more. The presenter's callbacks either replace or append to one items list and then notify
 * the adapter. Vertical scrolling is summed into a distance, and a store-tab scroll-state event is
 * posted on the bus: 1 once the distance reaches three screen heights, otherwise 0. The fragment
 * registers on the bus in onCreate and unregisters in onDestroy.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.BookStoreDynamicItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.event.ScrollStateEvent;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.BusProvider;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.DynamicAdapter;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.contract.BookStoreDynamicContract;
import com.jaltelio.QDReader.ui.presenter.BookStoreDynamicPresenter;
import com.jaltelio.QDReader.ui.widget.animator.QDItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QDBookStorePagerFragment extends BasePagerFragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener, QDOverScrollRefreshLayout.LoadMoreListener, BookStoreDynamicContract.BookStoreDynamicView {

    private DynamicAdapter adapter;

    /**
     * Built with this fragment as its callback; handleMessage returns false for every message.
     */
    private UiHandler pagerHelper;

    /**
     * Passed to every presenter request and to visibility tracking, so set it through setSiteId
     * before the first show.
     */
    private int siteId;
    /**
     * The first page replaces the contents and later pages are appended, both before the adapter
     * is notified.
     */
    private ArrayList<BookStoreDynamicItem> items = new ArrayList<>();
    private QDRefreshLayout refreshLayout;
    private BookStoreDynamicContract.Presenter presenter;
    /**
     * Reset to 1 on reload and incremented before each load-more request, so the first load-more
     * asks for page 2.
     */
    private int pageIndex;
    /**
     * Running sum of dy since the last reload or first show; for example, scrolls of 400, 500 and
     * 300 give 1200.
     */
    private int scrollDistance = 0;

    public QDBookStorePagerFragment() {
        pagerHelper = new UiHandler(this);
    }

    @Override
    public void setPresenter(Object presenter) {
        // Throws ClassCastException if the object is not a BookStoreDynamicContract.Presenter.
        bindPresenter((BookStoreDynamicContract.Presenter)presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
        // Replaces any presenter bound earlier through bindPresenter or setPresenter; one bound
        // after this point replaces it in turn.
        presenter = new BookStoreDynamicPresenter(activity, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_store;
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = (QDRefreshLayout) contentView.findViewById(R.id.recyclerView);
        refreshLayout.setEmptyViewInfo(activity.getString(R.string.zanwushuji), R.drawable.v7_ic_empty_book_or_booklist, false);
        refreshLayout.setEmptyLayoutPadingTop(0);
        // Starts as not empty, so the empty view appears only after showItemsPage delivers a page
        // with no items.
        refreshLayout.setIsEmpty(false);
        adapter = new DynamicAdapter(activity, refreshLayout, fragmentName);
        refreshLayout.setAdapter(adapter);

        QDItemAnimator animator = new QDItemAnimator(refreshLayout.getQDRecycleView());
        animator.setAddDuration(500L);
        animator.setRemoveDuration(500L);
        refreshLayout.getQDRecycleView().setItemAnimator(animator);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnQDScrollListener(new QDOverScrollRefreshLayout.QDScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only when this preference is false is the distance counted and the scroll state
                // re-posted on every scroll callback.
                if (!PreferenceUtil.getBoolean(activity, "NEW_USE_SCROLL_TOP")) {
                    scrollDistance += dy;
                    dispatchScrollEvent();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> items) {
                if (activity != null) {
                    ArrayList<BookStoreItem> bookStoreItems = new ArrayList<>();
                    // Keeps only non-null BookStoreItem entries from the exposed items and drops
                    // everything else.
                    for (int i = 0; i < items.size(); i++) {
                        Object obj = items.get(i);
                        if (obj != null && obj instanceof BookStoreItem) {
                            BookStoreItem item = (BookStoreItem) items.get(i);
                            if (item != null) {
                                bookStoreItems.add(item);
                            }
                        }
                    }
                    // Reports exposed items under the fragment name plus the "_Recommend" suffix.
                    activity.withList(fragmentName + "_Recommend", new ArrayList<Object>(bookStoreItems));
                }
            }
        }));
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visible, boolean setVisibleReal) {
        // Tracking runs on every visible call, before the gates below, so it also runs for calls
        // those gates stop.
        if (visible){
            Map<String, Object> data = new HashMap<>();
            data.put("siteId", String.valueOf(siteId));
            trackData(this, data);
        }
        // A visible call while the fragment is not currently visible stops here, as does any call
        // while the main activity's current fragment is not the parent and setVisibleReal is
        // false.
        if (visible && !isCurrentlyVisible()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainGroupActivity) {
            //现在显示的不是这个页面，则不放行
            if (!((MainGroupActivity) activity).isFragmentCurrent(getParentFragment()) && !setVisibleReal) {
                return;
            }
        }

        super.onFragmentVisibilityChanged(visible, setVisibleReal);

        if (visible) {
            // On the first show it displays the loading view and does a full reload. On later
            // shows it pauses the visible items and re-posts the scroll state, so the main page
            // gets this list's state again.
            if (!this.firstShown) {
                this.firstShown = true;
                refreshLayout.showLoadingView();
                scrollDistance = 0;
                loadData(false, true);
            } else {
                if (adapter != null)
                    adapter.pauseVisibleItems(refreshLayout.getQDRecycleView());
                dispatchScrollEvent();
            }
        }
    }

    public void loadData(boolean isBackGround, boolean isReload) {
        if (presenter == null) return;
        if (isReload) {
            scrollDistance = 0;
            // Only a background reload scrolls back to the top; onRefresh and onLoadMore both pass
            // false.
            if (isBackGround && null != refreshLayout)
                refreshLayout.scrollToPosition(0);
            pageIndex = 1;
            if (null != refreshLayout)
                refreshLayout.setLoadMoreComplete(false);
            // The first-page request takes only the site id; pageIndex is not sent with it.
            presenter.loadPage(siteId);
        } else {
            pageIndex++;
            // Requests a page of 20 items for this site.
            presenter.loadItemsByType(siteId, pageIndex, 20);
        }
    }

    public void bindPresenter(BookStoreDynamicContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItemsPage(ArrayList<BookStoreDynamicItem> newItems, int pageIndex) {
        // Stops the refresh spinner even when newItems is null, in which case the list stays
        // unchanged.
        refreshLayout.setRefreshing(false);
        if (null != newItems) {
            items.clear();
            items.addAll(newItems);
            adapter.setData(items, siteId, siteId);
            // Empty is only ever set to true here; a later non-empty page does not clear it in
            // this method.
            if (items.size()<=0){
                refreshLayout.setIsEmpty(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showItemsWithTitle(ArrayList<BookStoreDynamicItem> items, String title, int siteId, int tableType) {

    }

    @Override
    public void showError(String title){
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoadingError(title);
    }
    @Override
    public void showItems(ArrayList<BookStoreDynamicItem> finalItems) {
        // A null result leaves both the list and the load-more state unchanged.
        if (finalItems != null) {
            if (finalItems.size() > 0) {
                items.addAll(finalItems);
                adapter.notifyDataSetChanged();
            }
            // Even an empty result updates the load-more state, using ResultCodes.isOk on the item
            // count.
            refreshLayout.setLoadMoreComplete(ResultCodes.isOk(finalItems.size()));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }


    @Override
    public void onRefresh() {
        loadData(false, true);
    }

    @Override
    public void onLoadMore() {
        loadData(false, false);
    }

    // tells the main page whether the list has scrolled past three screen heights
    private void dispatchScrollEvent() {
        // For example, a screen height of 1920 gives a threshold of 5760, so a distance of 6000
        // posts state 1 and 5000 posts state 0.
        int minShowdistance = ScreenUtil.getScreenHeight() * 3;

        if (scrollDistance >= minShowdistance) {
            ScrollStateEvent scrollStateEvent = new ScrollStateEvent(MainGroupActivity.TAB_STORE, 1);
            BusProvider.getInstance().post(scrollStateEvent);
        } else if (scrollDistance < minShowdistance) {
            ScrollStateEvent scrollStateEvent = new ScrollStateEvent(MainGroupActivity.TAB_STORE, 0);
            BusProvider.getInstance().post(scrollStateEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        if (presenter != null){
            presenter.loadComments();
        }
        if (adapter != null){
            // Stops the adapter's countdowns when the fragment is destroyed.
            adapter.cancelCountDowns();
        }
    }

    /**
     * The first load on first show reads this value, so it must be set before then.
     */
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}
