/*
 * Shows one recommended book list as a header, an optional row of category labels, paged book rows
 * and a row of related lists, with a bottom bar for collecting, comments and flowers. Requests go
 * through the presenter, and the results come back through view callbacks such as showResult,
 * showDetail, onReported and setTargetId. Those callbacks edit the shared detail object and items
 * list and then hand the list to the adapter. onResume starts the first page load, buildBookItems
 * turns each response into rows and advances pageIndex for onLoadMore, and checking a label
 * switches loading to the filtered saveBookList request. Collect counts, deletions, follows and
 * closing are posted on the event bus.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jaltelio.QDReader.component.api.MicroBlogApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.component.entity.RecomBookDetail;
import com.jaltelio.QDReader.component.entity.RecomBookDetailFilter;
import com.jaltelio.QDReader.component.entity.RecomBookListDetailItem;
import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.entity.ShareMoreItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.recombooklist.LabelsBean;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.event.TimedItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.floattextview.FloatTextView;
import com.jaltelio.QDReader.framework.widget.floattextview.animation.DefaultFloatingAnimation;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.RecomBookListAdapter2;
import com.jaltelio.QDReader.ui.contract.ReportContract2;
import com.jaltelio.QDReader.ui.presenter.BookListDetailPresenter;
import com.jaltelio.QDReader.ui.dialog.BookListTipDialog;
import com.jaltelio.QDReader.ui.dialog.OptionListDialog;
import com.jaltelio.QDReader.ui.dialog.ShareMoreDialog;
import com.jaltelio.QDReader.ui.view.QDRecomBookListDetailBottomView;
import com.jaltelio.QDReader.ui.view.QDRecomBookListDetailHorizaontalScrollLabelView;
import com.jaltelio.QDReader.ui.widget.ActionDialog;
import com.jaltelio.QDReader.ui.widget.TipDialog;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.SafePhoneHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the presenter's view as well as the listener for pull-to-refresh, load-more, clicks
 * and label checks, so most behaviour starts in one of these interface callbacks.
 */
public class RecomBookListDetailActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        QDOverScrollRefreshLayout.LoadMoreListener,
        ReportContract2.ReportView,
        QDRecomBookListDetailHorizaontalScrollLabelView.OnCheckedChangedListener {

    /**
     * Every page request, whether first page, load-more or filtered, asks for this many books.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    private TextView titleTextView3;
    private TextView shareTextView;
    private TextView editTextView;

    // child views
    private QDRefreshLayout refreshLayout;
    private QDRecomBookListDetailHorizaontalScrollLabelView labelsLayout;
    private QDRecomBookListDetailBottomView bottomView;

    /**
     * True at start so the first onResume loads the list. reloadBookList clears it after an
     * unfiltered load. Launches of child screens set it again so that returning here reloads,
     * unless onActivityResult overrides it first.
     */
    private boolean needRefresh = true;

    // loading
    private SpinKitView spinKitView;
    private View loadingView;

    /**
     * Created lazily by showFlowerDialog and reused afterwards; the charge and detail callbacks
     * check isShowing before touching it.
     */
    private BookListTipDialog flowerDialog;

    /**
     * Set from the "Flower" intent extra, or by tapping the flower count before any flower data is
     * cached. showResult uses it to fetch the list detail after the list loads, and showDetail
     * clears it when it opens the dialog.
     */
    private boolean flowerRequested;

    private Gson gson;
    /**
     * Last response from loadBookListDetail, stored before its Result code is checked, so readers
     * such as showFlowerDialog check it again.
     */
    private JSONObject flowerResultJson;

    /**
     * Set when a label is checked so the next reload shows the spinner overlay. Refresh, load-more
     * and the toolbar double tap clear it.
     */
    private boolean loadingPending = false;
    /**
     * When true, loads go through saveBookList with selectedLabel's fields instead of
     * loadRecomBookList, and showResult routes responses to handleFilterResult.
     */
    private boolean labelFilterActive;

    /**
     * Rows shown by the adapter. The list is created once in the constructor and reused, so each
     * change is followed by adapter.setItems.
     */
    private List<RecomBookListDetailItem> items;
    /**
     * Label behind the current filter. It is cleared by onRefresh and by a failed first filtered
     * page.
     */
    private LabelsBean selectedLabel;

    private RecomBookListAdapter2 adapter;

    /**
     * Counts toolbar taps inside the one-second window that resetBackCountTask closes.
     */
    private int backPressCount = 0;
    private UiHandler uiHandler;
    private BookListDetailPresenter presenter;

    private BroadcastReceiver chargeReceiver;

    /**
     * Null until the first unfiltered response, which is why most handlers return early on null.
     * handleDetailResult replaces it on every unfiltered page, while filtered results are merged
     * into it.
     */
    private RecomBookDetail detail = null;
    /**
     * True once the first visible row is at position 1 or beyond; it drives whether the floating
     * label bar is shown.
     */
    private boolean scrolledToTop = false;
    /**
     * Records whether the related-lists row holds the owner's other lists (true) or relation lists
     * (false), so openMoreList opens the matching screen.
     */
    private boolean useOwnerBookList = false;

    private long bookListId;
    /**
     * Page to request next. It is reset to 1 before a fresh load and advanced by buildBookItems
     * when another page may follow.
     */
    private int pageIndex = 1;

    /**
     * Rows whose favour or dislike request is running; restoreClickable re-enables them when the
     * presenter answers.
     */
    private View favoredView;
    private View creatorFavoredView;
    private View trolledView;
    /**
     * Read from the "FromType" extra; a value of 1 makes the back button post the close event
     * before finishing.
     */
    private int fromType;

    /**
     * items is assigned only here, so it is never null for the activity's lifetime.
     */
    public RecomBookListDetailActivity() {
        items = new ArrayList<>();
    }

    /**
     * The presenter hands itself back through this callback; that is the only path that stores the
     * presenter field.
     */
    @Override
    public void setPresenter(ReportContract2.ReportPresenter presenter) {
        bindPresenter(presenter);
    }

    /**
     * Posted 1000 ms after a first toolbar tap; when it runs, the next tap counts as a first tap
     * again.
     */
    private Runnable resetBackCountTask = new Runnable() {
        @Override
        public void run() {
            backPressCount = 0;
        }
    };

    /**
     * Order matters: extras give bookListId, bindViews finds the views that the listener wiring
     * and adapter setup use, and the presenter is built after the adapter exists. The first load
     * waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v7_recom_book_list_detail_activity_layout);

        readIntentExtras();
        bindViews();

        notifyLanguageChanged();
        initRiskHandler();
        // The object is not kept here; the presenter field is set only if setPresenter is called
        // back with it.
        new BookListDetailPresenter(this, this);

        // register receiver functionality
        chargeReceiver = ChargeHelper.registerChargeReceiver(this, chargeListener);

        // Records a page view keyed by this list's id.
        UedasUidLoader.track("qd_P_BookListDetail", false, new IdNamePair(20161023, String.valueOf(bookListId)));

        // gson is ready before onResume triggers the first load, whose responses are parsed with
        // it.
        if (gson == null) {
            gson = new Gson();
        }
        EventBus.getDefault().register(this);

        // Passes the list id as a string parameter to withParams.
        Map<String, Object> params = new HashMap<>();
        params.put("bookListId", String.valueOf(bookListId));
        withParams(this, params);
    }

    /**
     * Creates the adapter and installs it in the refresh layout. The adapter starts as the label
     * listener because the floating label bar is hidden until the list scrolls.
     */
    private void initRiskHandler() {
        adapter = new RecomBookListAdapter2(this, this);
        refreshLayout.setIsEmpty(false);
        refreshLayout.setAdapter(adapter);
        // 推荐列表标签点击事件监听
        adapter.setCheckedListener(this);
    }

    /**
     * Hooks refresh, load-more, label and bottom-bar listeners, plus a scroll listener that drives
     * the title and label bar. It also adds a toolbar double-tap that jumps to the top and
     * reloads. It must run after bindViews.
     */
    private void notifyLanguageChanged() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        labelsLayout.setOnCheckedChangedListener(this);
        bottomView.setOnBottomViewOnclickListener(bottomClickListener);
        this.refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Past 200 pixels of scroll, the toolbar shows the list name (empty if blank);
                // above that, the title is cleared.
                if (recyclerView.computeVerticalScrollOffset() >= 200) {
                    if (detail != null) {
                        titleTextView3.setText(FormatUtils.isBlank(detail.getName()) ? "" : detail.getName());
                    }
                } else {
                    titleTextView3.setText("");
                }
                if (adapter != null) {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    // Example: the header at position 0 scrolled off, so the first visible row is
                    // position 1, scrolledToTop becomes true and the floating label bar appears.
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    scrolledToTop = position >= 1;
                    updateLabelBarVisibility();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Recomputes once scrolling settles, so a fling that ends without a final
                // onScrolled still leaves the bar in the right state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    scrolledToTop = position >= 1;
                    updateLabelBarVisibility();
                }
            }
        });

        // The callback handles nothing; the handler is used only to post and cancel
        // resetBackCountTask.
        uiHandler = new UiHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

        // a second tap on the toolbar within one second scrolls to the top and refreshes
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any pending reset, so the window restarts from the latest tap.
                uiHandler.removeCallbacks(resetBackCountTask);
                // Second tap within one second: stop any fling, jump to row 0 and reload as a
                // pull-to-refresh would.
                if (backPressCount >= 1) {
                    refreshLayout.getQDRecycleView().stopScroll();
                    refreshLayout.getQDRecycleView().scrollToPosition(0);
                    onRefresh();
                    loadingPending = false;
                    backPressCount = 0;
                } else {
                    ++backPressCount;
                    // First tap: count it and let the count expire after one second.
                    uiHandler.postDelayed(resetBackCountTask, 1000);
                }
            }
        });
    }

    // shows the floating label bar once the list is scrolled past its first item
    private void updateLabelBarVisibility() {
        // Acts only when the detail has category labels. Exactly one of the floating bar and the
        // adapter's label row gets the checked listener, so a check is not reported twice.
        if (detail != null && detail.getCategoryListLabelItems() != null
                && !detail.getCategoryListLabelItems().isEmpty()) {
            if (scrolledToTop) {
                if (labelsLayout.getVisibility() != View.VISIBLE) {
                    // Hand the listener to the floating bar while it is visible and take it from
                    // the adapter's label row.
                    adapter.setCheckedListener(null);
                    labelsLayout.setOnCheckedChangedListener(this);
                    labelsLayout.setVisibility(View.VISIBLE);
                }
            } else if (labelsLayout.getVisibility() != View.GONE) {
                // Bar hidden: the adapter's label row takes over reporting checks.
                labelsLayout.setOnCheckedChangedListener(null);
                labelsLayout.setVisibility(View.GONE);
                adapter.setCheckedListener(this);
            }
        }
    }

    /**
     * Pull-to-refresh is switched on once in bindViews and is not switched off anywhere in this
     * class.
     */
    private void enableRefresh() {
        refreshLayout.setRefreshEnable(true);
    }

    /**
     * Finds every view the class uses and sets the static toolbar, empty-view and share-button
     * state; it must run before any listener wiring.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView3 = findViewById(R.id.mTitleTextView);
        editTextView = findViewById(R.id.mMoreTextView1);
        shareTextView = findViewById(R.id.mMoreTextView2);
        refreshLayout = findViewById(R.id.qdRefreshViewDetail);
        bottomView = findViewById(R.id.bottomView);
        labelsLayout = findViewById(R.id.categoryLabelsLayout);
        spinKitView = findViewById(R.id.spinKitView);
        loadingView = findViewById(R.id.loadingView);

        // Label checks from the floating bar arrive in onLabelChecked with viewId 100, the value
        // updateLabels compares against.
        labelsLayout.setViewId(100);
        refreshLayout.setEmptyViewInfo(getString(R.string.shangweitianjiazuopin),
                R.drawable.v7_ic_empty_book_or_booklist, true);

        enableRefresh();

        shareTextView.setOnClickListener(this);
        shareTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_fenxiang_heise, 0);
        editTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_bianji_heise, 0);
        // The share button starts hidden, and updateMoreButtons keeps it hidden for every detail.
        shareTextView.setVisibility(View.GONE);
    }

    /**
     * Also runs after returning from a child screen, where onActivityResult has already decided
     * needRefresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            reloadBookList();
        }
    }

    /**
     * Pull-to-refresh drops any label filter, so it always reloads the whole list from page 1.
     */
    @Override
    public void onRefresh() {
        selectedLabel = null;
        labelFilterActive = false;
        loadingPending = false;
        reloadBookList();
    }

    /**
     * pageIndex was already advanced by buildBookItems, so this asks for the next page. If the
     * filter is on but no label is kept, filtering is switched off and the full list continues.
     */
    @Override
    public void onLoadMore() {
        loadingPending = false;
        if (labelFilterActive) {
            if (selectedLabel != null) {
                presenter.saveBookList(bookListId, selectedLabel.getName(),
                        selectedLabel.getId(), selectedLabel.getType(),
                        selectedLabel.getCategoryId(), pageIndex, DEFAULT_PAGE_SIZE);
            } else {
                labelFilterActive = false;
                presenter.loadRecomBookList(bookListId, pageIndex, DEFAULT_PAGE_SIZE);
            }
        } else {
            presenter.loadRecomBookList(bookListId, pageIndex, DEFAULT_PAGE_SIZE);
        }
    }

    /**
     * Shows the loading overlay with a bouncing-dots spinner; showLoadingMore hides it again when
     * a response arrives.
     */
    public void onNoticeClick() {
        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }

        spinKitView.setColor(Color.parseColor("#D5D9E0"));
        spinKitView.setIndeterminateDrawable(new ThreeBounceDrawable());
        spinKitView.start();
    }

    /**
     * Hides the overlay only while the spinner is visible; both showResult branches call it.
     */
    public void showLoadingMore() {
        if (loadingView != null && spinKitView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts paging at page 1 and reopens load-more before choosing the filtered or full
     * request.
     */
    private void reloadBookList() {
        refreshLayout.setLoadMoreEnable(true);
        pageIndex = 1;
        refreshLayout.setLoadMoreComplete(false);

        // With the filter on but no label, nothing is requested.
        if (labelFilterActive) {
            if (selectedLabel != null) {
                onNoticeClick();
                presenter.saveBookList(bookListId, selectedLabel.getName(),
                        selectedLabel.getId(), selectedLabel.getType(),
                        selectedLabel.getCategoryId(), pageIndex, DEFAULT_PAGE_SIZE);
            }
        } else {
            // The list's own loading view appears only on the first load, while needRefresh is
            // still true.
            if (needRefresh) {
                refreshLayout.showLoadingView();
            }

            if (this.loadingPending) {
                onNoticeClick();
                loadingPending = false;
            }

            presenter.loadRecomBookList(bookListId, pageIndex, DEFAULT_PAGE_SIZE);
            // Only the unfiltered path clears needRefresh; a filtered reload leaves it as it was.
            needRefresh = false;
        }
    }

    /**
     * Ignores a repeat of the current state. Example: label A already selected and filter on, then
     * A checked again with selected true gives the same label and the same flag, so nothing
     * reloads.
     */
    @Override
    public void onLabelChecked(LabelsBean label, boolean selected, int viewId) {
        if (!RecomBookDetail.isSameLabel(label, selectedLabel)
                || labelFilterActive != selected) {

            loadingPending = true;
            updateLabels(label, selected, viewId);
            pageIndex = 1;

            // A label with id -1 turns filtering off even when selected, so the reload fetches the
            // full list; this acts as an "all" choice.
            boolean isFilterActive = label.getId() != -1L && selected;
            // Jumps to row 1 so the label row stays at the top while the new results load.
            if (items != null && !items.isEmpty()) {
                refreshLayout.scrollToPosition(1);
            }

            labelFilterActive = isFilterActive;
            selectedLabel = label;
            reloadBookList();
        }
    }

    /**
     * Needs a loaded detail and a header at items index 0; both exist once buildBookItems has run
     * with reset.
     */
    private void updateLabels(LabelsBean label, boolean selected, int viewId) {

        // Marks the checked label in the detail first, so both the floating bar and the rebuilt
        // header read the same selection.
        detail.updateCategoryLabels(label, selected);
        if (viewId == 100) {
            labelsLayout.setLabels(detail.getCategoryListLabelItems());
        } else {
            labelsLayout.setLabels(detail.getCategoryListLabelItems());
        }

        // update first item
        final RecomBookListDetailItem firstItem;
        // Row 0 is replaced by a fresh header built on the updated detail; unlike the header made
        // in buildBookItems, this one gets no bookListId.
        firstItem = new RecomBookListDetailItem();
        firstItem.viewType = 3;
        firstItem.mRecomBookDetail = detail;
        items.set(0, firstItem);

        adapter.setItems(items);
    }

    /**
     * While needRefresh is still true, only a request to stop the spinner is passed on; otherwise
     * the flag is applied as given.
     */
    public void setRefreshState(boolean isRefresh) {
        if (needRefresh && !isRefresh) {
            refreshLayout.setRefreshing(false);
        } else {
            refreshLayout.setRefreshing(isRefresh);
        }
    }

    /**
     * The branch follows labelFilterActive at the moment the response arrives. A pending flower
     * request fetches the list detail only after this page is handled, so showDetail finds detail
     * set.
     */
    @Override
    public void showResult(JSONObject jsonObject) {
        if (labelFilterActive) {
            showLoadingMore();
            handleFilterResult(jsonObject);
        } else {
            setRefreshState(false);
            showLoadingMore();

            handleDetailResult(jsonObject);
        }

        if (this.flowerRequested) {
            presenter.loadBookListDetail(bookListId);
        }
    }

    /**
     * Merges filtered books into the existing detail instead of replacing it, keeping header
     * fields; a response that comes before any detail exists is dropped.
     */
    private void handleFilterResult(JSONObject jsonObject) {
        RecomBookDetailFilter detailFilter = gson.fromJson(jsonObject.toString(), RecomBookDetailFilter.class);

        if (detail != null) {
            // Books are taken only when the list is non-empty and the total is positive. Otherwise
            // count and books are cleared, which makes a first page show the header, the label row
            // and the empty row.
            if (detailFilter != null && detailFilter.getBooks() != null
                    && !detailFilter.getBooks().isEmpty() && detailFilter.getTotalCount() > 0) {
                detail.setBookCount(detailFilter.getTotalCount());
                detail.setBooks(detailFilter.getBooks());
                detail.setOwnerOtherBookListsCount(detailFilter.getOwnerOtherBookListsCount());
                detail.setOwnerOtherBookLists(detailFilter.getOwnerOtherBookLists());
                detail.setRelationBookListCount(detailFilter.getRelationBookListCount());
                detail.setRelationBookLists(detailFilter.getRelationBookLists());
            } else {
                detail.setBookCount(0);
                detail.setBooks(null);
            }

            // A filtered first page rebuilds all rows; a later page appends to them.
            buildBookItems(pageIndex == 1);
            adapter.setItems(items);
        }
    }

    private void handleDetailResult(JSONObject jsonObject) {
        // Each unfiltered page replaces detail wholesale, so detail.getBooks() holds only the
        // latest page's books.
        detail = gson.fromJson(jsonObject.toString(), RecomBookDetail.class);

        if (detail != null) {
            // Keeps the unfiltered total for display.
            detail.setTotalCountForDisplay(detail.getBookCount());

            // Header-level widgets (more buttons, labels, bottom bar) are refreshed only for page
            // 1.
            if (this.pageIndex == 1) {
                updateMoreButtons();
                showLabels(detail);
                updateBottomView();
                refreshLayout.setLoadMoreComplete(false);
            }

            final boolean reset = pageIndex == 1;
            buildBookItems(reset);

            // Book rows become selectable only on lists the user created.
            adapter.setSelectable(detail.getIsSelfCreate());
            adapter.setItems(items);
            // Copies the new detail's flower fields into any cached flower response so the dialog
            // shows current values.
            syncFlowerExtras();

            // When no rows were built, the adapter is cleared and the refresh layout's empty view
            // is shown instead.
            if (items.isEmpty()) {
                showEmptyState();
            }
        }
    }

    /**
     * Writes ForwardWords, FlowerUserCount and ThanksWords from detail into the cached response's
     * Data object. A response without Data ends in the catch block, which logs the exception.
     */
    private void syncFlowerExtras() {
        if (this.flowerResultJson != null) {
            try {
                JSONObject jsonObjectData = flowerResultJson.optJSONObject("Data");
                jsonObjectData.put("ForwardWords", detail.getForwardWords());
                jsonObjectData.put("FlowerUserCount", detail.getFlowerUserCount());
                jsonObjectData.put("ThanksWords", detail.getThanksWords());
                flowerResultJson.put("Data", jsonObjectData);
            } catch (Exception ex) {
                Logger.exception(ex);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Order matters: the adapter is emptied and the layout is flagged empty before the redraw, so
     * the empty view replaces stale rows.
     */
    private void showEmptyState() {
        adapter.setItems(null);
        refreshLayout.setIsEmpty(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the edit button depends on ownership: it shows and gets this activity as its listener
     * for self-created lists. Share stays hidden in every branch.
     */
    private void updateMoreButtons() {
        if (detail == null) {
            editTextView.setVisibility(View.GONE);
            shareTextView.setVisibility(View.GONE);
        } else {
            shareTextView.setVisibility(View.GONE);
            if (detail.getIsSelfCreate()) {
                editTextView.setVisibility(View.VISIBLE);
                editTextView.setOnClickListener(this);
            } else {
                editTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null detail hides the bar; otherwise it is shown and filled with the current counts.
     */
    private void updateBottomView() {
        if (detail == null) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            bottomView.setBottomData(detail);
        }
    }

    /**
     * Example, page 1 with two labels and three books: header, label row, three book rows. Page 1
     * with labels and no books: header, label row, empty row. Later pages skip the reset block and
     * only append book rows.
     */
    private void buildBookItems(final boolean reset) {
        if (reset) { // first page build
            items.clear();
            // header with the book list detail
            final RecomBookListDetailItem item = new RecomBookListDetailItem();
            item.viewType = 3;
            item.mRecomBookDetail = detail;
            item.bookListId = bookListId;
            items.add(item);

            // The label row is added only when the detail has category labels.
            final List<LabelsBean> labels = detail.getCategoryListLabelItems();
            if (labels == null || labels.isEmpty()) {
                // pass
            } else {
                // category label row
                RecomBookListDetailItem labelItem = new RecomBookListDetailItem();
                labelItem.viewType = 4;
                labelItem.mRecomBookDetail = detail;
                items.add(labelItem);
            }

            List<RecomBookDetail.BooksBean> books = detail.getBooks();
            if (books == null || books.isEmpty()) {
                // empty row
                final RecomBookListDetailItem emptyItem = new RecomBookListDetailItem();
                emptyItem.viewType = 5;
                items.add(emptyItem);
            }
        }

        // Null entries in the books list are skipped.
        if (detail.getBooks() != null) {
            for (RecomBookDetail.BooksBean bean : detail.getBooks()) {
                if (bean != null) {
                    // book row
                    RecomBookListDetailItem item = new RecomBookListDetailItem();
                    item.bookListId = bookListId;
                    item.viewType = 1;
                    item.book = bean;
                    items.add(item);
                }
            }
        }

        // ResultCodes.isOk applied to the book count decides paging. When it returns false,
        // load-more stays open and pageIndex advances for onLoadMore. Otherwise
        // updateLoadMoreState closes paging and may add the related-lists row.
        if (!ResultCodes.isOk(detail.getBookCount())) {
            refreshLayout.setLoadMoreComplete(false);
            pageIndex++;
        } else {
            // True only for a first page that has no books.
            final boolean allowLoadMore = reset && (detail.getBooks() == null || detail.getBooks().isEmpty());
            updateLoadMoreState(allowLoadMore);
        }
    }

    // update loadmore state
    private void updateLoadMoreState(boolean allowLoadMore) {
        if (this.detail.getIsSelfCreate()) {
            refreshLayout.setLoadMoreEnable(!allowLoadMore);
            refreshLayout.setLoadMoreComplete(true);
        } else {
            // the other-book-lists row is added only once
            if (items.size() > 0) {
                for (RecomBookListDetailItem item : items) {
                    if (item == null) {
                        continue;
                    }

                    if (item.viewType == 2) {
                        return;
                    }
                }
            }
            // Cleared first so the flag matches whichever row is added below, or stays false when
            // none is.
            useOwnerBookList = false;

            // The owner's other lists win when both kinds are present; relation lists are used
            // only when the owner has none.
            if (detail.getOwnerOtherBookListsCount() > 0
                    && detail.getOwnerOtherBookLists() != null
                    && !detail.getOwnerOtherBookLists().isEmpty()) {

                final RecomBookListDetailItem detailItem;
                detailItem = new RecomBookListDetailItem();
                detailItem.viewType = 2;
                detailItem.ownerOtherBookLists = detail.getOwnerOtherBookLists();
                detailItem.useOwnersBookList = true;
                detailItem.bookListCount = detail.getOwnerOtherBookListsCount();
                useOwnerBookList = true;
                items.add(detailItem);
                refreshLayout.setLoadMoreComplete(true);
            } else {
                if (detail.getRelationBookListCount() > 0
                        && detail.getRelationBookLists() != null
                        && !detail.getRelationBookLists().isEmpty()) {

                    final RecomBookListDetailItem detailItem;
                    detailItem = new RecomBookListDetailItem();
                    detailItem.viewType = 2;
                    detailItem.ownerOtherBookLists = detail.getRelationBookLists();
                    detailItem.useOwnersBookList = false;
                    detailItem.bookListCount = detail.getRelationBookListCount();
                    useOwnerBookList = false;
                    items.add(detailItem);
                }
                // Paging closes even when there are no relation lists and no row is added.
                refreshLayout.setLoadMoreComplete(true);
            }
        }
    }

    /**
     * Every short message from this class goes through this long toast.
     */
    @Override
    public void showSection(String s) {
        QDToast.show(this, s, Toast.LENGTH_LONG);
    }

    /**
     * Shows the load error in the refresh layout. If no detail was ever loaded, the bottom bar is
     * given null data.
     */
    @Override
    public void showMessage(String message) {
        setRefreshState(false);
        this.refreshLayout.setLoadingError(message);
        if (detail == null) {
            bottomView.setBottomData(null);
        }
    }

    /**
     * Flips the collect state locally and adjusts the count. Example: not collected with count 5
     * becomes collected with 6; collected with count 0 becomes uncollected with -1, which is
     * clamped to 0. The new count is posted as event 504.
     */
    @Override
    public void setContent(String content) {
        boolean isCollect = detail.getIsCollect();
        int collectCount = detail.getCollectCount();

        if (!isCollect) {
            collectCount += 1;
        } else {
            collectCount -= 1;
        }

        detail.setIsCollect(!isCollect);
        collectCount = collectCount >= 0 ? collectCount : 0;
        detail.setCollectCount(collectCount);
        updateBottomView();
        sendDetailEvent(504, detail.getCollectCount());
    }

    /**
     * Toggles the favour on the matching book row. Favouring also undoes an existing dislike, so a
     * book never stays both favoured and disliked here. Clicked rows are re-enabled first.
     */
    @Override
    public void onReported(long bookId) {
        restoreClickable();

        final int size = items.size();
        RecomBookDetail.BooksBean book;
        RecomBookListDetailItem item;
        for (int i = 0; i < size; ++i) {
            item = items.get(i);
            if (item == null) {
                continue;
            }

            book = item.book;
            if (book == null) {
                continue;
            }
            if (book.getBookId() == bookId) {
                // Example: favoured with count 10 becomes not favoured with 9. Not favoured with
                // 10 becomes favoured with 11, and a dislike count of 3 drops to 2 if it was set.
                if (book.getIsSelftFavored()) {
                    book.setBeFavoredCount(book.getBeFavoredCount() - 1);
                    book.setIsSelftFavored(0);
                } else {
                    book.setBeFavoredCount(book.getBeFavoredCount() + 1);
                    book.setIsSelftFavored(1);
                    //在不喜欢的情况下取消不喜欢
                    if (book.getHasDisliked()) {
                        book.setDislikedCount(book.getDislikedCount() - 1);
                        book.setHasDisliked(0);
                    }
                }
            }
        }

        adapter.setItems(items);
    }

    /**
     * Mirror of onReported for dislikes. Example: not disliked with count 2 becomes disliked with
     * 3, and a favour count of 11 drops to 10 if it was set.
     */
    @Override
    public void setTargetId(long id) {
        restoreClickable();

        final int size = items.size();
        RecomBookDetail.BooksBean book;
        RecomBookListDetailItem item;
        for (int i = 0; i < size; ++i) {
            item = items.get(i);
            if (item == null) {
                continue;
            }

            book = item.book;
            if (book == null) {
                continue;
            }
            if (book.getBookId() == id) {
                if (book.getHasDisliked()) {
                    book.setDislikedCount(book.getDislikedCount() - 1);
                    book.setHasDisliked(0);
                } else {
                    book.setDislikedCount(book.getDislikedCount() + 1);
                    book.setHasDisliked(1);
                    if (book.getIsSelftFavored()) {
                        book.setBeFavoredCount(book.getBeFavoredCount() - 1);
                        book.setIsSelftFavored(0);
                    }
                }
            }
        }

        adapter.setItems(items);
    }

    /**
     * Only redraws the current rows; no row data changes here.
     */
    @Override
    public void setReportId(long id) {
        adapter.setItems(items);
    }

    /**
     * Shows the toast for a failed add-to-shelf.
     */
    @Override
    public void showHeader() {
        showSection(getString(R.string.jiaru_shujiashibai));
    }

    /**
     * Builds a choice dialog from the reasons' descriptions. A tap reports the list with the
     * matching reason's id and description, and records a tracking event picked by that
     * description.
     */
    @Override
    public void showReasons(final List<ReportKeyValuePair> reports) {
        final List<OptionListDialog.OptionItem> optionItems;
        optionItems = new ArrayList<>();
        for (ReportKeyValuePair itemPair : reports) {
            optionItems.add(new OptionListDialog.OptionItem(itemPair.getDesc()));
        }

        final OptionListDialog optionDialog = new OptionListDialog(this);
        optionDialog.setTitle(getString(R.string.reporthongbaomsgtype_choose));
        optionDialog.setItems(optionItems);
        optionDialog.setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick(int position) {
                // A position outside the reasons shows the choose-a-type prompt again instead of
                // reporting.
                if (position >= 0 && position <= optionItems.size() - 1) {
                    // Without a network the error text for code -10004 is shown and the dialog
                    // stays open.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        showSection(ErrorCode.getResultMessage(-10004));
                    } else if (!isRefreshing()) {
                        showRewardDialog();
                    } else {
                        presenter.reportBookList(bookListId,
                                reports.get(position).getId(), reports.get(position).getDesc());

                        final String reportDesc = reports.get(position).getDesc();
                        // A description matching none of the four strings leaves eventId empty,
                        // and that empty id is still tracked.
                        String eventId = "";
                        if (getString(R.string.reportitem_seqing).equals(reportDesc)) {
                            eventId = "qd_Q11";
                        } else if (getString(R.string.reportitem_lajiguanggao).equals(reportDesc)) {
                            eventId = "qd_Q12";
                        } else if (getString(R.string.reportitem_eyiyingxiao).equals(reportDesc)) {
                            eventId = "qd_Q13";
                        } else if (getString(R.string.reportitem_renshengongji).equals(reportDesc)) {
                            eventId = "qd_Q14";
                        }

                        UedasUidLoader.track(eventId, false, new IdNamePair(20161023, String.valueOf(bookListId)));

                        // The dialog closes only after a report is sent; the other branches leave
                        // it open.
                        if (optionDialog.isShowing()) {
                            optionDialog.dismiss();
                        }
                    }
                } else {
                    showSection(getString(R.string.reporthongbaomsgtype_choose));
                }
            }
        });
        optionDialog.show();
    }

    /**
     * Posts event 501, which carries no list id or count, then closes the screen.
     */
    public void finishWithMessage(String message) {
        this.showSection(message);
        sendDetailEvent(501, 0);
        this.finish();
    }

    /**
     * After a change is confirmed, reloads page 1 through the same filter choice as the current
     * view. It posts event 505 with the list's book count minus one, which needs detail to be
     * loaded.
     */
    @Override
    public void onSubmitted(String message, long bookId) {
        showSection(message);
        pageIndex = 1;
        onNoticeClick();
        if (labelFilterActive && this.selectedLabel != null) {
            presenter.saveBookList(bookListId, selectedLabel.getName(),
                    selectedLabel.getId(), selectedLabel.getType(),
                    selectedLabel.getCategoryId(), pageIndex, DEFAULT_PAGE_SIZE);
        } else {
            presenter.loadRecomBookList(bookListId, pageIndex, DEFAULT_PAGE_SIZE);
        }

        int bookCount = detail.getBookCount() - 1;
        sendDetailEvent(505, bookCount);
    }

    /**
     * Failure callback: re-enables clicked rows, stops the spinner, clears the bottom bar and
     * shows the message, or a generic failure text when it is blank.
     */
    @Override
    public void setSubtitle(String subtitle) {
        restoreClickable();
        setRefreshState(false);
        this.bottomView.setBottomData(null);
        this.showSection(FormatUtils.isBlank(subtitle) ?
                getString(R.string.failure) : subtitle);
    }

    /**
     * Caches the response even when it failed, then stops at a missing Data object or a nonzero
     * Result, showing the server message. On success it syncs flower fields into the cache,
     * updates an open dialog, and opens the dialog for a pending flower request on lists the user
     * did not create.
     */
    @Override
    public void showDetail(JSONObject jsonObject) {
        flowerResultJson = jsonObject;

        JSONObject data = jsonObject.optJSONObject("Data");
        final int code = jsonObject.optInt("Result");

        if (data == null || code != 0) {
            String msg = jsonObject.optString("Message");
            if (msg != null) {
                QDToast.show(getApplicationContext(), msg, Toast.LENGTH_LONG);
            }
            return;
        }

        if (detail != null) {
            syncFlowerExtras();

            if (flowerDialog != null && flowerDialog.isShowing()) {
                flowerDialog.onSuccess(data);
            }

            // The pending request is consumed here, so later detail responses do not reopen the
            // dialog.
            if (flowerRequested) {
                flowerRequested = false;

                if (!detail.getIsSelfCreate()) {
                    if (flowerResultJson != null) {
                        showFlowerDialog();
                    } else {
                        requestBookListDetail();
                    }
                }
            }
        }
    }

    /**
     * An empty message falls back to the generic fetch-failed text.
     */
    @Override
    public void setHint(String msg) {
        if (msg == null || msg.isEmpty()) {
            QDToast.show(this, getString(R.string.huoqu_shibai), Toast.LENGTH_LONG);
        } else {
            QDToast.show(this, msg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Handles a failed filtered load. On page 1 the label is dropped; selectedLabel is cleared but
     * labelFilterActive is left unchanged. When a result object is present, load-more completion
     * follows ResultCodes.isOk on the number of books it holds, with 0 when the array is absent.
     */
    @Override
    public void showResultWithMessage(JSONObject result, String message) {
        Logger.d("handleFilterFailed", String.valueOf(pageIndex));
        if (pageIndex == 1) {
            selectedLabel = null;
        }

        if (result != null) {
            JSONArray jsonArrayBooks = result.optJSONArray("books");
            this.refreshLayout.setLoadMoreComplete(ResultCodes.isOk(
                    jsonArrayBooks == null ? 0 : jsonArrayBooks.length()));
        }
    }

    // send detail event
    private void sendDetailEvent(int event, int count) {
        TimedItem item;
        switch (event) {
            case 504:
                item = new TimedItem(504);
                item.time = bookListId;
                item.count = count;
                break;
            case 505:
                item = new TimedItem(505);
                item.time = bookListId;
                item.count = count;
                break;
            default:
                item = new TimedItem(501);
                break;
        }

        EventBus.getDefault().post(item);
    }

    /**
     * A missing or negative "RecomBookListId" finishes the screen. finish() only schedules the
     * close, so onCreate still runs the rest of its setup.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        if (intent != null) {
            bookListId = intent.getLongExtra("RecomBookListId", -1L);
            fromType = intent.getIntExtra("FromType", 0);
            if (intent.hasExtra("Flower")) {
                flowerRequested = intent.getBooleanExtra("Flower", false);
            }

            if (bookListId < 0) {
                finish();
            }
        }
    }

    // load the booklist detail
    public void requestBookListDetail() {
        presenter.loadBookListDetail(this.bookListId);
    }

    /**
     * Code 0 counts as a successful charge. If the open dialog was waiting on a charge, the detail
     * is fetched again and the dialog resumes. Any other code just clears the dialog's charging
     * state.
     */
    private void handleChargeResult(int code) {
        if (code == 0) {
            if (flowerDialog != null && flowerDialog.isShowing()
                    && flowerDialog.isCharging()) {
                requestBookListDetail();
                flowerDialog.resumeAfterCharge();
            }
        } else {
            if (flowerDialog != null && flowerDialog.isShowing()) {
                flowerDialog.setCharging(false);
            }
        }
    }

    /**
     * The cast means only a BookListDetailPresenter can be bound; any other presenter type throws
     * ClassCastException.
     */
    public void bindPresenter(ReportContract2.ReportPresenter presenter) {
        this.presenter = (BookListDetailPresenter) presenter;
    }

    /**
     * Handles clicks from the toolbar buttons and from adapter rows. Row views carry their data in
     * the view tag, either a Long id or a book or detail bean, and each case checks that type
     * before using it. Taps that ClickUtil reports as too fast are ignored.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        int id = v.getId();
        Object tag = v.getTag();
        final IdNamePair pair = new IdNamePair(20161023, String.valueOf(bookListId));
        switch (id) {
            case R.id.backBtn:
                // Screens opened with FromType 1 post close event 502 before finishing.
                if (this.fromType == 1) {
                    sendCloseEvent();
                }
                finish();
                break;
            case R.id.mMoreTextView1:
                startEditActivity();
                break;
            case R.id.ivShare:
                UedasUidLoader.track("qd_Q31", false, pair);
                break;
            case R.id.mMoreTextView2:
                UedasUidLoader.track("qd_Q31", false, pair);
                showShareDialog();
                break;
            // The tag holds the book id used to open that book's detail.
            case R.id.layoutBookDetail:
                if (tag instanceof Long) {
                    openBookDetail(new ShowBookDetailItem((Long) tag));
                }
                break;
            case R.id.layoutAddBook:
            case R.id.tvAddBook: {
                addBookFromTag(tag, pair);
            }
            break;
            // Disables the row until the presenter answers, where restoreClickable re-enables it.
            // On self-created lists the same view is also kept as creatorFavoredView, which
            // restoreClickable prefers.
            case R.id.layoutFavored:
                if (tag instanceof RecomBookDetail.BooksBean) {
                    favoredView = v;
                    favoredView.setClickable(false);
                    if (this.detail.getIsSelfCreate()) {
                        creatorFavoredView = v;
                        creatorFavoredView.setClickable(false);
                    }

                    RecomBookDetail.BooksBean book = (RecomBookDetail.BooksBean) tag;
                    if (!book.getIsSelftFavored()) {
                        final IdNamePair extra = new IdNamePair(20161017, String.valueOf(book.getBookId()));
                        UedasUidLoader.track("qd_Q07", false, extra, pair);
                    }
                    // resetFav is 1 when the book is already favoured, so the request removes the
                    // favour; the float animation and tracking run only when adding one.
                    final int resetFav = book.getIsSelftFavored() ? 1 : 0;

                    if (resetFav == 0) {
                        showFavoredAnimation(v);
                    }
                    presenter.addBookToList(bookListId, book.getBookId(), resetFav);
                }
                break;
            // Same flow as layoutFavored, except this view is remembered and disabled only on
            // self-created lists.
            case R.id.layoutCreatorFavored:
                if (tag instanceof RecomBookDetail.BooksBean) {
                    if (this.detail.getIsSelfCreate()) {
                        creatorFavoredView = v;
                        creatorFavoredView.setClickable(false);
                    }

                    RecomBookDetail.BooksBean book = (RecomBookDetail.BooksBean) tag;
                    if (!book.getIsSelftFavored()) {
                        final IdNamePair extra = new IdNamePair(20161017, String.valueOf(book.getBookId()));
                        UedasUidLoader.track("qd_Q07", false, extra, pair);
                    }
                    final int resetFav = book.getIsSelftFavored() ? 1 : 0;

                    if (resetFav == 0) {
                        showFavoredAnimation(v);
                    }
                    presenter.addBookToList(bookListId, book.getBookId(), resetFav);
                }
                break;
            case R.id.layoutTrolled:
            case R.id.lvCai:
                if (tag instanceof RecomBookDetail.BooksBean) {
                    trolledView = v;
                    RecomBookDetail.BooksBean book = (RecomBookDetail.BooksBean) tag;
                    // resetFav is 1 when the book is already disliked; the row is remembered so
                    // restoreClickable can re-enable it.
                    final int resetFav = book.getHasDisliked() ? 1 : 0;
                    UedasUidLoader.track("qd_Q110", false, new IdNamePair(20161023, String.valueOf(bookListId)));
                    presenter.removeBookFromList(bookListId, book.getBookId(), resetFav);
                }
                break;
            // The tag holds another list's id, which opens a new instance of this screen.
            case R.id.layoutRoot:
                if (tag instanceof Long) {
                    startDetailActivity((Long) tag);
                }
                break;
            case R.id.lvCreatorEdit:
                if (tag instanceof RecomBookDetail.BooksBean) {
                    RecomBookDetail.BooksBean book = (RecomBookDetail.BooksBean) tag;
                    openEditBook(book);
                    UedasUidLoader.track("qd_Q42", false, pair);
                }
                break;
            case R.id.lvCreatorDelete:
                if (tag instanceof RecomBookDetail.BooksBean) {
                    RecomBookDetail.BooksBean book = (RecomBookDetail.BooksBean) tag;
                    showDeleteBookDialog(book.getBookName(), book.getBookId());
                    UedasUidLoader.track("qd_Q43", false, pair);
                }
                break;
            // Unfollowing asks for confirmation in an action dialog first; following happens at
            // once.
            case R.id.vRightBtn:
                if (tag != null && tag instanceof RecomBookDetail) {
                    final RecomBookDetail detail = (RecomBookDetail) tag;
                    final boolean isChasedCreator = detail.getIsChasedCreator();

                    if (isChasedCreator) {
                        new ActionDialog.ActionDialogBuilder(this)
                                .setTitle(getString(R.string.buzaiguanzhu_tishi))
                                .addItem(getString(R.string.buzaiguanzhu), false, true)
                                .setOnItemClickListener(new ActionDialog.ActionDialogBuilder.ActionDialogListener() {
                                    @Override
                                    public void onItemClick(ActionDialog dialog, View view, int position, String content) {
                                        followAuthor(detail, isChasedCreator);
                                        dialog.dismiss();
                                    }
                                })
                                .build().show();
                    } else {
                        followAuthor(detail, isChasedCreator);
                    }
                }
                break;
            case R.id.layoutTitle:
                openMoreList();
                break;
            default:
                break;
        }
    }

    /**
     * Floats a small icon over the favour count of the tapped row. It returns early when
     * isRefreshing() is false or when the view is not a favour layout, and logs any failure while
     * building the view.
     */
    private void showFavoredAnimation(View view) {
        if (view == null || !isRefreshing()) {
            return;
        }

        View favor = null;
        if (view.getId() == R.id.layoutFavored) {
            favor = view.findViewById(R.id.tvFavored);
        } else if (view.getId() == R.id.layoutCreatorFavored) {
            favor = view.findViewById(R.id.tvCreatorFavored);
        }

        if (favor != null) {
            try {
                FloatTextView textView = new FloatTextView.Builder(this)
                        .setAnimation(new DefaultFloatingAnimation())
                        .setBackground(R.drawable.v7_ic_zan2_hongse, DensityUtil.dpToPx(17.0F), DensityUtil.dpToPx(15.0F))
                        .build();
                textView.show();
                textView.attachView(favor);
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        }
    }

    /**
     * Opens the flower dialog from the cached detail response. A missing or failed cache shows the
     * server message, or a default text when nothing is cached.
     */
    private void showFlowerDialog() {
        if (flowerResultJson == null || flowerResultJson.optJSONObject("Data") == null  // failed
                || flowerResultJson.optInt("Result") != 0) {
            String msg;
            if (flowerResultJson != null) {
                msg = flowerResultJson.optString("Message");
            } else {
                msg = getString(R.string.booklist_tips_empty_message);
            }
            QDToast.show(getApplicationContext(), msg, Toast.LENGTH_LONG);
            return;
        }

        // Copies the current detail's flower fields into the cached Data before building the
        // dialog. The dialog is created once; later calls reset and refill a hidden dialog and
        // leave a visible one unchanged.
        try {
            JSONObject jsonObjectData = flowerResultJson.optJSONObject("Data");
            jsonObjectData.put("ForwardWords", detail.getForwardWords());
            jsonObjectData.put("FlowerUserCount", detail.getFlowerUserCount());
            jsonObjectData.put("ThanksWords", detail.getThanksWords());
            flowerResultJson.put("Data", jsonObjectData);

            if (flowerDialog == null) {
                flowerDialog = new BookListTipDialog(this, bookListId,
                        flowerResultJson.optJSONObject("Data"));
                flowerDialog.setChargeResultListener(flowerDialogListener);
                flowerDialog.setTipClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecomBookListDetailActivity.this.openFlowers();
                    }
                });
                flowerDialog.show();
            } else if (!flowerDialog.isShowing()) {
                flowerDialog.reset();
                flowerDialog.onSuccess(flowerResultJson.optJSONObject("Data"));
                flowerDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            QDToast.show(this, getString(R.string.jiexishujushibai), Toast.LENGTH_LONG);
            if (flowerDialog != null) {
                flowerDialog.dismiss();
            }
        }
    }

    /**
     * Asks for confirmation with the book name put into the message. Only the right button
     * deletes, and a too-fast tap on it is ignored.
     */
    public void showDeleteBookDialog(final String bookName, final long bookId) {
        String msg = String.format(getString(R.string.delete_book), bookName);

        new TipDialog.TipDialogBuilder(this)
                .setButtonMode(1)
                .setTitle(msg)
                .setLeftText(getResources().getString(R.string.quxiao))
                .setRightText(getResources().getString(R.string.shanchu))
                .setLeftListener(new TipDialog.TipLeftClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setRightListener(new TipDialog.TipRightClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        dialog.dismiss();
                        presenter.deleteBook(bookListId, bookId);
                    }
                })
                .setDismissListener(new TipDialog.DialogDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                })
                .setWidth(DensityUtil.dpToPx(290.0F))
                .build()
                .show();
    }

    /**
     * Builds the share dialog from the detail's share fields. A report entry is added only for
     * lists the user did not create, and its tap loads the report reasons that showReasons
     * displays.
     */
    private void showShareDialog() {
        if (detail == null) {
            return;
        }

        ShareItem sI = new ShareItem();
        sI.Url = detail.getShareUrl();
        sI.Title = detail.getShareTitle();
        sI.Description = detail.getDes();
        sI.ImageUrl = detail.getShareImgUrl();
        sI.ShareType = 6;
        sI.shareOption = null;

        ShareMoreDialog shareMoreDialog = new ShareMoreDialog(this, sI, true);
        List<ShareMoreItem> shareMoreItems;
        shareMoreItems = new ArrayList<>();
        if (!detail.getIsSelfCreate()) {
            shareMoreItems.add(new ShareMoreItem(R.drawable.v7_ic_jubao_heise, getString(R.string.report)));
        }
        shareMoreDialog.setMoreItems(shareMoreItems)
                .setItemClickListener(new ShareMoreDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, ShareMoreItem item, int position) {
                        // Only position 0 is handled, which is the report entry when it exists.
                        if (position == 0) {
                            if (!isRefreshing()) {
                                showRewardDialog();
                            } else {
                                final IdNamePair pair;
                                pair = new IdNamePair(20161023, String.valueOf(bookListId));
                                Logger.d("recomBookList : clicked <Report RecomBookList>");
                                UedasUidLoader.track("qd_Q10", false, pair);
                                presenter.loadReportReasons(bookListId);
                            }
                        }
                    }
                });
        // A failure while showing the dialog is logged rather than allowed to propagate.
        try {
            shareMoreDialog.show();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    // notify the closing event
    private void sendCloseEvent() {
        TimedItem item = new TimedItem(502);
        EventBus.getDefault().post(item);
    }

    @Override
    public void showRewardDialog() {
        super.showRewardDialog();
    }

    /**
     * Runs before onResume, so needRefresh set here decides whether the list reloads on return.
     * Request code 1016 is shared by the edit, add-book and edit-book screens, and 1018 is the
     * comments screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100: reload after success, or after any result once a detail has loaded. A
        // visible flower dialog also gets fresh detail.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                needRefresh = true;
            } else {
                needRefresh = detail != null;
            }

            restoreClickable();
            if (flowerDialog != null && flowerDialog.isShowing()) {
                try {
                    this.requestBookListDetail();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    flowerDialog.dismiss();
                }
            }
        } else if (requestCode == 119) {
            if (flowerDialog != null && flowerDialog.isShowing()) {
                requestBookListDetail();
            }
        } else if (requestCode == 1016) { // edit
            // Jumps to the top before any reload triggered by needRefresh.
            if (items != null && !items.isEmpty()) {
                refreshLayout.scrollToPosition(0);
            }

            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A successful result that carries data closes this screen with its "Message"
                    // extra.
                    finishWithMessage(data.getStringExtra("Message"));
                } else {
                    needRefresh = true;
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling overrides the needRefresh that the launch set, so onResume does not
                // reload.
                needRefresh = false;
            }
        } else if (requestCode == 1018) { // comment
            // Takes the new comment counts from the extras, keeping the current values when an
            // extra is absent, and redraws the bottom bar.
            if (resultCode == RESULT_OK && data != null && detail != null) {
                detail.setCommentCount(data.getIntExtra("CommentCount", detail.getCommentCount()));
                detail.setOwnerCommentCount(data.getIntExtra("ownerCommentCount", detail.getOwnerCommentCount()));
                bottomView.setBottomData(detail);
            }
        }
    }

    /**
     * Calls the presenter's loadComments, unregisters from the event bus and drops the pending
     * tap-reset task. The charge receiver is unregistered inside a try so a failure there is only
     * logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            this.presenter.loadComments();
        }
        EventBus.getDefault().unregister(this);

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        try {
            this.unregisterReceiver(chargeReceiver);
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Safe to call before detail has loaded. For a self-created list, when creatorFavoredView is
     * set, favoredView is not re-enabled here.
     */
    private void restoreClickable() {
        if (detail != null && detail.getIsSelfCreate() && creatorFavoredView != null) {
            creatorFavoredView.setClickable(true);
        } else if (favoredView != null) {
            favoredView.setClickable(true);
        }
        if (trolledView != null) {
            trolledView.setClickable(true);
        }
    }

    /**
     * Ignores tags that are not book beans. Otherwise it records the add-book tap and asks the
     * presenter to add the book using its id, name and author.
     */
    private void addBookFromTag(Object tag, final IdNamePair pair) {
        if (!(tag instanceof RecomBookDetail.BooksBean)) {
            return;
        }

        final String logDebug = "recomBookList : clicked <Add Book>";
        Logger.d(logDebug);
        RecomBookDetail.BooksBean book = (RecomBookDetail.BooksBean) tag;
        final IdNamePair extra = new IdNamePair(20161017, String.valueOf(book.getBookId()));
        UedasUidLoader.track("qd_Q08", false, extra, pair);
        presenter.addBookToCollection(book.getBookId(),
                book.getBookName(), book.getBookAuthor());
    }

    /**
     * These three listeners are built in the initializer block below, which runs during
     * construction; onCreate uses chargeListener and bindViews' caller uses bottomClickListener,
     * so both exist in time.
     */
    private View.OnClickListener bottomClickListener;
    private BookListTipDialog.ChargeResultListener flowerDialogListener;
    private ChargeReceiver.PayResultCallback chargeListener;

    {
        // Handles the bottom bar. The follow area adds books on self-created lists or toggles
        // collect on other lists, the comment area opens comments, and the flower area opens the
        // flowers screen or the flower dialog.
        bottomClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int id = view.getId();
                final IdNamePair pair = new IdNamePair(20161023, String.valueOf(bookListId));

                switch (id) {
                    case R.id.guanzhuLayout:
                    case R.id.guanzhuCount:
                        if (detail != null) {
                            // On self-created lists, adding books first passes a safe-phone check
                            // and opens the add screen only when its callback reports true. When
                            // adding is not allowed, the detail's add-book text is shown.
                            if (detail.getIsSelfCreate()) {
                                if (detail.getIsAddBook()) {
                                    UedasUidLoader.track("qd_Q34", false, pair);
                                    UedasUidLoader.track("qd_Q36", false, pair);
                                    SafePhoneHelper.checkSafePhone(RecomBookListDetailActivity.this, new ConfigApi.ConfigCallback() {
                                        @Override
                                        public void onResult(boolean status, JSONObject configs) {
                                            if (status) {
                                                startAddBookActivity();
                                            }
                                        }
                                    });
                                } else {
                                    String string = FormatUtils.isBlank(detail.getAddBookText())
                                            ? "" : detail.getAddBookText();
                                    showSection(string);
                                }
                            } else {
                                if (!isRefreshing()) {
                                    showRewardDialog();
                                } else {
                                    if (detail == null) {
                                        if (items != null && !items.isEmpty()) {
                                            refreshLayout.scrollToPosition(0);
                                        }
                                        reloadBookList();
                                    } else {
                                        if (!detail.getIsCollect()) {
                                            UedasUidLoader.track("qd_Q06", false, pair);
                                        }
                                        // Sends 1 when the list is already collected and 0 when
                                        // not; a first-time collect is also tracked.
                                        presenter.updateBookStatus(bookListId, detail.getIsCollect() ? 1 : 0);
                                    }
                                }
                            }
                        }
                        break;
                    case R.id.pinlunLayout:
                    case R.id.pinlunCount:
                        UedasUidLoader.track("qd_Q25", false, pair);
                        openComments();
                        break;
                    case R.id.xianhuaCountLayout:
                    case R.id.xianhuaCount:
                        // The owner sees who sent flowers. Other users get the flower dialog, and
                        // the detail is fetched first when no flower response is cached yet.
                        if (detail != null && detail.getIsSelfCreate()) {
                            openFlowers();
                            UedasUidLoader.track("qd_A72", false, pair);
                        } else {
                            UedasUidLoader.track("qd_Q71", false, pair);
                            if (flowerResultJson == null) {
                                flowerRequested = true;
                                requestBookListDetail();
                            } else {
                                showFlowerDialog();
                            }
                        }
                        break;
                }
            }
        };

        // Handles the flower dialog's submit result. On Result 0 it adds the chosen amount to the
        // flower count, adds one to the sender count, redraws the bar and shows a thank-you
        // dialog. On any other Result the dialog closes and the message is shown.
        flowerDialogListener = new BookListTipDialog.ChargeResultListener() {
            @Override
            public void onSuccess(JSONObject data) {
                if (flowerDialog == null || detail == null) {
                    return;
                }
                flowerDialog.setSubmitting(false);
                boolean hasFlower = false;
                int flowerCount = 0;
                if (data.optInt("Result") == 0) {
                    flowerCount = flowerDialog.getGearText();
                    if (detail != null) {
                        detail.setFlowerCount(detail.getFlowerCount() + flowerCount);
                        // FlowerUserCount is kept as a string, so a non-numeric value makes
                        // Integer.valueOf throw NumberFormatException. Example: "12" becomes "13".
                        int previousUserCount = Integer.valueOf(detail.getFlowerUserCount());
                        previousUserCount += 1;
                        detail.setFlowerUserCount(String.valueOf(previousUserCount));
                        updateBottomView();
                    }
                    hasFlower = true;
                } else {
                    String msg = data.optString("Message");
                    flowerDialog.dismiss();
                    QDToast.show(getApplicationContext(), msg, Toast.LENGTH_LONG);
                }

                // update state
                if (hasFlower) {
                    // Shows the sent amount with the author's thanks words and avatar, then closes
                    // the flower dialog underneath it.
                    TipDialog dialog = new TipDialog.TipDialogBuilder(
                            RecomBookListDetailActivity.this)
                            .setButtonMode(0)
                            .setIconRes(R.drawable.v7_ic_flower_dialog)
                            .setTitle(String.format(getString(R.string.booklist_flowers_send), flowerCount))
                            .setOkText(getString(R.string.haode))
                            .setDeclare(detail.getThanksWords(), detail.getAuthorHeadImg())
                            .setOkListener(new TipDialog.TipOkClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ClickUtil.isFastClick()) {
                                        return;
                                    }
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .setDismissListener(new TipDialog.DialogDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            })
                            .setWidth(DensityUtil.dpToPx(290.0F))
                            .build();
                    dialog.show();
                    flowerDialog.dismiss();
                }
            }

            // A failed request leaves the dialog open for another try and shows the message.
            @Override
            public void onFailure(QDHttpResp resp, String message) {
                if (flowerDialog != null) {
                    flowerDialog.setSubmitting(false);
                    QDToast.show(getApplicationContext(), message, Toast.LENGTH_LONG);
                }
            }
        };

        // Forwards every charge broadcast result code to handleChargeResult.
        chargeListener = new ChargeReceiver.PayResultCallback() {
            @Override
            public void onPayResult(int code) {
                handleChargeResult(code);
            }
        };
    }

    /**
     * A null detail hides the bar; otherwise the labels built by the detail are handed to the bar.
     */
    private void showLabels(RecomBookDetail detail) {
        if (detail == null) {
            labelsLayout.setVisibility(View.GONE);
        } else {
            final List<LabelsBean> labels = detail.genalateLabels();
            applyLabelFilters(labels);
        }
    }

    /**
     * An empty label list leaves the bar's items and visibility unchanged.
     */
    private void applyLabelFilters(List<LabelsBean> labels) {
        final int size = labels.size();
        if (size > 0) {
            labelsLayout.setFilterItems(labels);
        }
    }

    /**
     * Opens the edit screen with the list's id, name and type. needRefresh is set so onResume
     * reloads unless onActivityResult cancels it.
     */
    private void startEditActivity() {
        if (detail == null) {
            return;
        }

        Intent intent = new Intent(this, CreateRecomBookListActivity.class);
        intent.putExtra("recomBookListType", 2);
        intent.putExtra("recomBookListId", bookListId);
        intent.putExtra("recomBookListName", detail.getName());
        intent.putExtra("recomBookListToast", detail.getBookListType());
        intent.putExtra("LabelId", detail.getBookListTypeId());
        intent.putExtra("LabelName", detail.getBookListType());
        startActivityForResult(intent, 1016);
        needRefresh = true;
    }

    /**
     * Opens the add-book screen when the detail allows it. Otherwise it shows the detail's
     * message, or a default text formatted with the current book count when that message is blank.
     */
    private void startAddBookActivity() {
        if (detail == null) {
            return;
        }

        if (detail.getIsAddBook()) {
            Intent intent = new Intent(this, QDRecomBookListAddBookActivity.class);
            intent.putExtra("recomBookListType", 1);
            intent.putExtra("recomBookListId", bookListId);
            intent.putExtra("bookListTypeId", detail.getBookListTypeId());
            intent.putExtra("labelId", detail.getBookListTypeId());
            startActivityForResult(intent, 1016);
            needRefresh = true;
        } else {
            String msg = detail.getIsAddBookMsg();
            if (FormatUtils.isBlank(msg)) {
                msg = String.format(getString(R.string.recombooklist_cannot_add_book), detail.getBookCount());
            }
            showSection(msg);
        }
    }

    /**
     * Opens the edit screen for one book with its id, name and author. The result arrives under
     * request 1016 like the list edit.
     */
    private void openEditBook(RecomBookDetail.BooksBean book) {
        if (detail == null || book == null) {
            return;
        }

        Intent intent = new Intent(this, QDRecomBookListEditOrAddBookActivity.class);
        intent.putExtra("recomBookListType", 3);
        intent.putExtra("recomBookListId", bookListId);
        intent.putExtra("recomBookListItemId", Long.valueOf(book.getBookId()));
        intent.putExtra("recomBookListItemName", book.getBookName());
        intent.putExtra("recomBookListItemAuthor", book.getBookAuthor());
        startActivityForResult(intent, 1016);
        needRefresh = true;
    }

    /**
     * The new instance gets no "FromType" extra, so its fromType is 0 and its back button posts no
     * close event.
     */
    private void startDetailActivity(long bookListId) {
        Intent intent = new Intent(this, RecomBookListDetailActivity.class);
        intent.putExtra("RecomBookListId", bookListId);
        startActivity(intent);
    }

    /**
     * Checks isRefreshing() first, like the other actions, then opens comments with the current
     * counts. The updated counts come back under request 1018.
     */
    private void openComments() {
        if (!isRefreshing()) {
            showRewardDialog();
            return;
        }

        if (detail == null) {
            return;
        }

        Intent intent = new Intent(this, QDRecomBooksCommentsActivity.class);
        intent.putExtra("BookListId", bookListId);
        intent.putExtra("CommentCount", detail.getCommentCount());
        intent.putExtra("OnwerCommentCount", detail.getOwnerCommentCount());
        startActivityForResult(intent, 1018);
        needRefresh = true;
    }

    /**
     * Owner lists open type 5 with the author id, the owner-lists count and this list's id.
     * Relation lists open type 0 with the detail's more id and the relation count. Each case
     * records its own tracking event.
     */
    private void openMoreList() {
        if (detail == null) {
            return;
        }

        Intent intent = new Intent(this, RecomBookListMoreDataActivity.class);

        if (useOwnerBookList) {
            trackEvent("qd_Q118", false, false, new IdNamePair[]{new IdNamePair(20161023, String.valueOf(bookListId))});
            intent.putExtra("Type", 5);
            intent.putExtra("Parameter", this.detail.getAuthorId());
            intent.putExtra("Count", this.detail.getOwnerOtherBookListsCount());
            intent.putExtra("FilterBookListId", bookListId);
        } else {
            trackEvent("qd_Q80", false, false, new IdNamePair[]{new IdNamePair(20161023, String.valueOf(bookListId))});
            intent.putExtra("Type", 0);
            intent.putExtra("Parameter", this.detail.getMoreId());
            intent.putExtra("Count", this.detail.getRelationBookListCount());
        }

        startActivity(intent);
    }

    /**
     * Passes the current flower total and ownership to the flowers screen; nothing is read back
     * when it closes.
     */
    private void openFlowers() {
        if (detail == null) {
            return;
        }

        final Intent intent = new Intent();
        intent.setClass(this, QDRecomBookListFlowersActivity.class);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("flowerCount", detail.getFlowerCount());
        intent.putExtra("isSelfCreate", detail.getIsSelfCreate());
        startActivity(intent);
    }

    /**
     * The passed detail is only checked for null; the author id always comes from this.detail.
     * Success posts event 801 after a follow or 802 after an unfollow, which handleEvent receives
     * because this activity is registered on the bus.
     */
    private void followAuthor(RecomBookDetail detail, final boolean isChasedCreator) {
        if (!isRefreshing()) {
            showRewardDialog();
            return;
        }

        if (detail == null || this.detail == null) {
            return;
        }

        final long authorId = this.detail.getAuthorId();

        MicroBlogApi.followUser(this, authorId, isChasedCreator, new TypedJsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message, int code) {
                final BaseEvent event = new BaseEvent(isChasedCreator ? 802 : 801);
                event.setArgs(new Object[]{authorId});
                EventBus.getDefault().post(event);
            }

            @Override
            public void onServerError(int code, String message) {
                showSection(message);
            }

            @Override
            public boolean shouldHandleLogin() {
                showRewardDialog();
                return false;
            }
        });
    }

    /**
     * Receives follow changes from any sender, including followAuthor here. An event without
     * arguments uses id -1, which matches no author.
     */
    @Subscribe
    public void handleEvent(final BaseEvent event) {
        long id = -1L;
        if (event == null) {
            return;
        }
        final Object[] args = event.getArgs();

        switch (event.getType()) {
            case 801:
                // The first argument must be a Long; any other type throws ClassCastException in
                // this cast.
                id = args != null && args.length >= 1 ? (Long) args[0] : -1L;
                updateChasedStatus(id, true);
                break;
            case 802:
                id = args != null && args.length >= 1 ? (Long) args[0] : -1L;
                updateChasedStatus(id, false);
            // Case 802 falls through into default, which does nothing more.
            default:
                break;
        }
    }

    /**
     * Updates the follow state only when the event's author is this list's author, then redraws
     * every row so the header button reflects it.
     */
    private void updateChasedStatus(final long authorId, final boolean chased) {
        if (detail == null) {
            return;
        }

        if (detail.getAuthorId() == authorId && adapter != null) {
            detail.setIsChasedCreator(chased);
            adapter.notifyDataSetChanged();
        }
    }
}
