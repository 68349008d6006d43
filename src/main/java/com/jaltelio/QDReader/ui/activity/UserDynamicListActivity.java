/*
 * Shows a paged, pull-to-refresh list of one user's dynamics. The presenter loads pages and calls
 * back into the view methods, which fill the adapter or set the empty, loading and error states.
 * The user id comes from the launching intent, or from the current user in mine mode, and decides
 * both the title and what the presenter loads. Adapter callbacks open detail, comment and gallery
 * screens or forward like changes to the presenter. Bus events for like changes and removals patch
 * the adapter in place using the visible row range, so the activity registers on the bus in
 * onCreate and unregisters in onDestroy.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.comic.entity.ImageGalleryItem;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.UserDynamicListItem;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.event.ItemHolder;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.UserDynamicAdapter;
import com.jaltelio.QDReader.ui.contract.UserDynamicContract;
import com.jaltelio.QDReader.ui.presenter.UserDynamicPresenter;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @see UserDynamicContract.UserDynamicPresenter
 */
public class UserDynamicListActivity extends BaseActivity implements UserDynamicContract.UserDynamicView {

    /**
     * Delegates to attachPresenter, which writes the same field that onCreate assigns; whichever
     * assignment runs last is the presenter the listeners use.
     */
    @Override
    public void setPresenter(UserDynamicContract.UserDynamicPresenter presenter) {
        attachPresenter(presenter);
    }

    private UserDynamicContract.UserDynamicPresenter presenter;
    private QDRefreshLayout refreshLayout;
    private UserDynamicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);

        setContentView(R.layout.activity_user_dynamic_list);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.refreshLayout);
        // Starts from the extra_user_id extra, or -1 when that extra or the intent is missing.
        long t = showFooter();
        // In mine mode the id becomes the current user's when isRefreshing is true. Otherwise the
        // screen finishes and returns before any view setup, so no presenter is built here.
        if (isMineMode()) {
            if (isRefreshing()) {
                t = QDUserManager.getInstance().getUserId();
            } else {
                showRewardDialog();
                finish();
                withParams(this, new HashMap<>());
                return;
            }
        }
        // With the extra missing, t is -1, so the first title shows only if the current user id is
        // also -1.
        setTitle(t == QDUserManager.getInstance().getUserId()
                ? getString(R.string.user_dynamic_list_title_me)
                : getString(R.string.user_dynamic_list_title_ta));
        setMoreButton(getString(R.string.shuoming), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastClick()) {
                    openBrowser(Urls.getUserDynamicListHelpUrl());
                }
            }
        });
        refreshLayout.setEmptyViewInfo(getString(R.string.user_dynamic_list_empty_prompt), R.drawable.v7_ic_empty_comment, false);
        // Starts non-empty so the empty prompt stays hidden until showDynamics decides from the
        // first page.
        refreshLayout.setIsEmpty(false);

        presenter = new UserDynamicPresenter(this, this, t);
        adapter = new UserDynamicAdapter(this);
        // Must follow the adapter construction, since it calls setListener on adapter.
        initRiskHandler();
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Skipped once the activity is destroyed on API 17 and later, where isDestroyed
                // exists; on older versions the finishing check below is the only guard.
                if (!showHeader()) {
                    if (isFinishing())
                        return;
                    // Requests resume only once the list is idle; every other scroll state
                    // pauses them.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ImageLoader.resumeRequests(UserDynamicListActivity.this);
                    } else {
                        ImageLoader.pauseRequests(UserDynamicListActivity.this);
                    }
                }
            }
        });
        // The first page is requested before the bus registration on the next line, so events sent
        // before that line runs are not delivered here.
        presenter.refresh();
        EventBus.getInstance().register(this);

        withParams(this, new HashMap<>());
    }

    /**
     * True only on API levels above 16 when the activity is destroyed; on 16 and below it is
     * always false and isDestroyed is never called.
     */
    private boolean showHeader() {
        return Build.VERSION.SDK_INT > 16 && isDestroyed();
    }

    private long showFooter() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getLongExtra("extra_user_id", -1L);
        }
        return -1;
    }

    /**
     * Tests the low four bits of extra_flag: 0x01 or 0x11 gives true, while 0x02 or a missing
     * extra (0) gives false.
     */
    private boolean isMineMode() {
        boolean t = false;
        Intent intent = getIntent();
        if (intent != null) {
            int flag = intent.getIntExtra("extra_flag", 0x00);
            t = (flag & 0x0f) == 0x01;
        }
        return t;
    }

    /**
     * Both item and share clicks open the book detail screen with the item's user id, and do
     * nothing when the item has no user info. Comment clicks use the talk id instead.
     */
    private void initRiskHandler() {
        adapter.setListener(new UserDynamicAdapter.UserDynamicListener() {
            @Override
            public void onItemClick(UserDynamicListItem item) {
                if (item.getUserInfo() != null) {
                    ActivityLauncher.openBookDetail(UserDynamicListActivity.this, item.getUserInfo().getUserId());
                }
            }

            @Override
            public void onShareClick(UserDynamicListItem item) {
                if (item.getUserInfo() != null) {
                    ActivityLauncher.openBookDetail(UserDynamicListActivity.this, item.getUserInfo().getUserId());
                }
            }

            @Override
            public void onCommentClick(UserDynamicListItem item) {
                ActivityLauncher.openMicroBlogTrend(UserDynamicListActivity.this, item.getTalkId());
            }

            @Override
            public void onImageClick(List<UserDynamicListItem.ImageListBean> images, int position) {
                Intent intent = new Intent(UserDynamicListActivity.this, QDImageGalleryActivity.class);
                ArrayList<ImageGalleryItem> imageGalleryItems = new ArrayList<>();
                // Null images are dropped, while position is passed to the gallery as given.
                for (int i = 0; i < images.size(); i++) {
                    UserDynamicListItem.ImageListBean item = images.get(i);
                    if (item != null) {
                        imageGalleryItems.add(new ImageGalleryItem(item.getImg(), item.getImgPreview()));
                    }
                }
                intent.putExtra("images", imageGalleryItems);
                intent.putExtra("index", position);
                intent.putExtra("showTitle", true);
                intent.putExtra("showIndicator", false);
                startActivity(intent);
            }

            @Override
            public void onLikeChanged(UserDynamicListItem item, boolean t) {
                // Like toggles go to the presenter by talk id and the new state; the adapter is
                // not changed here.
                presenter.setFollowing(item.getTalkId(), t);
            }
        });
    }

    /**
     * Replaces the whole list and resets load-more to not complete. The empty view shows for a
     * null or empty list, for example a first page of zero items.
     */
    @Override
    public void showDynamics(List<UserDynamicListItem> items) {
        refreshLayout.setLoadMoreComplete(false);
        if (items == null || items.isEmpty()) {
            refreshLayout.setIsEmpty(true);
        } else {
            refreshLayout.setIsEmpty(false);
        }
        adapter.setItems(items);
    }

    /**
     * Appends a page; the flag given to the layout is the inverse of complete, so complete true
     * calls setLoadMoreComplete(false) and complete false calls it with true.
     */
    @Override
    public void showMoreDynamics(List<UserDynamicListItem> items, boolean complete) {
        adapter.appendItems(items);
        refreshLayout.setLoadMoreComplete(!complete);
    }

    /**
     * Only true has an effect, showing the loading view; false leaves the current view as it is.
     */
    @Override
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            refreshLayout.showLoadingView();
        }
    }

    /**
     * The enabled argument is ignored; the call only stops the refresh spinner.
     */
    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showError(String message) {
        refreshLayout.setLoadingError(message);
    }

    public void attachPresenter(UserDynamicContract.UserDynamicPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Events 803 and 804 set the like state of one dynamic, with 803 meaning liked, and 805
     * removes one. The id is args[0] cast to long, so it must be a boxed Long, and it is -1 when
     * args are missing or empty.
     */
    @Subscribe
    public void handleEvent(BaseEvent event) {
        int type = event.getType();
        Object[] args = event.getArgs();
        switch (type) {
            case 803:
            case 804:
                boolean like = type == 803;
                long dynamicId = args != null && args.length > 0 ? (long) args[0] : -1L;
                // The first and last visible positions go along with the id; both are NO_POSITION
                // when the layout manager is not linear.
                adapter.updateLikeState(dynamicId, like, onNoticeClick(), showLoadingMore());
                break;
            case 805:
                long tID = args != null && args.length > 0 ? (long) args[0] : -1L;
                int oldFirstIndex = adapter.removeItem(tID, onNoticeClick(), showLoadingMore());
                // When the removal empties the list, the empty view shows, load-more is reset and
                // the adapter is redrawn before 501 is sent. Otherwise 501 is sent only when
                // removeItem returns 0.
                if (adapter.getItemCount() == 0) {
                    refreshLayout.setIsEmpty(true);
                    refreshLayout.setLoadMoreComplete(false);
                    adapter.notifyDataSetChanged();
                    EventBus.getInstance().send(new ItemHolder(501));
                } else {
                    if (oldFirstIndex == 0) {
                        EventBus.getInstance().send(new ItemHolder(501));
                    }
                }
                break;
        }
    }

    /**
     * Returns the first visible adapter position, or NO_POSITION (-1) when the list has no layout
     * manager or one that is not a LinearLayoutManager.
     */
    int onNoticeClick() {
        RecyclerView.LayoutManager lm = refreshLayout.getQDRecycleView().getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
            return layoutManager.findFirstVisibleItemPosition();
        } else {
            return RecyclerView.NO_POSITION;
        }
    }

    /**
     * Works like onNoticeClick but returns the last visible position.
     */
    int showLoadingMore() {
        RecyclerView.LayoutManager lm = refreshLayout.getQDRecycleView().getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
            return layoutManager.findLastVisibleItemPosition();
        } else {
            return RecyclerView.NO_POSITION;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, matching the registration in onCreate; the null check
        // covers the early-finish path in onCreate, where no presenter is built.
        EventBus.getInstance().unregister(this);
        if (presenter != null) {
            presenter.loadComments();
        }
    }
}
