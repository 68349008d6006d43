/*
 * Wraps a QDRecyclerView in a pull-to-refresh layout and stacks lazily inflated loading, error and
 * empty overlays over it inside one FrameLayout. The constructors build the frame, the recycler
 * and three ViewStubs, and route the parent's refresh callback to a
 * SwipeRefreshLayout.OnRefreshListener. setAdapter registers a data observer that re-checks the
 * empty state on every change, and ends load-more on a full change. setRefreshing, showErrorView
 * and setEmptyData switch which overlay is visible and whether the list is shown. A single scroll
 * listener drives paging from the flags loadMoreEnabled, loadingMore and loadMoreComplete, which
 * are copied into a BaseRecyclerAdapter whenever one is attached.
 */
package com.jaltelio.QDReader.framework.widget.materialrefreshlayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.R;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.DividerItemDecoration;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDRecyclerView;
import com.jaltelio.QDReader.framework.widget.recyclerview.layoutmanager.SpeedLayoutManager;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;

public class QDOverScrollRefreshLayout extends MaterialRefreshLayout {
    /**
     * Assigned only when the adapter passed to setAdapter is a BaseRecyclerAdapter; footer and
     * load-more state are pushed through this reference.
     */
    protected BaseRecyclerAdapter adapter;
    /**
     * Span count handed to SpeedLayoutManager; the constructors set it to 1 before initViews
     * builds the first layout manager from it.
     */
    protected int rowCount;
    protected boolean initialEnabled;
    protected boolean lockInLast;
    protected RecyclerView.ItemDecoration divider;
    protected SpeedLayoutManager layoutManager;
    protected ErrorViewCallBack errorCallBack;
    protected EmptyViewListener emptyListener;
    protected MaterialRefreshListener selfRefreshListener;
    protected FrameLayout frameLayout;
    protected RecyclerView.OnScrollListener recyclerScrollListener;
    LoadMoreListener loadMoreListener;
    DispatchTouchListener dispatchTouchListener;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    QDScrollListener qdScrollListener;
    /**
     * Copied into the adapter by setAdapter and setLoadMoreEnable; the scroll listener checks it
     * before any paging work.
     */
    protected boolean loadMoreEnabled;
    /**
     * Set true just before onLoadMore is called and cleared only by setLoadMoring(false), so at
     * most one request is outstanding at a time.
     */
    protected boolean loadingMore;
    /**
     * When true, scrolling to the end still shows the loading footer but no longer calls
     * onLoadMore.
     */
    protected boolean loadMoreComplete;
    /**
     * Y of the last ACTION_DOWN, used to measure drag distance in onInterceptTouchEvent.
     */
    protected float downY;

    /**
     * Each stub is added to frameLayout only on first use, right before it is inflated, so the
     * inflated overlay sits above the recycler in the frame.
     */
    protected ViewStub emptyViewStub;
    protected ViewStub errorViewStub;
    protected ViewStub loadingViewStub;

    protected LinearLayout emptyLayout;
    /**
     * Default text for the empty view; setEmptyViewInfo and setEmptyViewInfoFull replace it.
     */
    protected String emptyText = "暂无数据";
    protected QDRecyclerView recyclerView;
    protected LinearLayout errorLayout;
    protected TextView errorText;
    protected TextView errorButton;
    protected String emptyButtonText = "";

    protected TextView emptyContentText;
    protected ImageView emptyIcon;
    protected TextView emptyIconButton;
    protected TextView emptySubText;
    protected TextView emptyLink;
    protected View loadingView;
    protected View emptyView;
    protected SpinKitView loadingSpinner;

    protected int emptyIconRes = 0;
    protected boolean emptyButtonVisible = false;
    protected String emptySubContent = "";
    protected String emptyLinkText = "";
    /**
     * When true, every adapter change notification calls setEmptyData(true), which also ends any
     * refresh indicator.
     */
    protected boolean checkEmpty = true;
    protected int emptyPaddingTop = 0;
    protected int errorPaddingTop = 0;

    /**
     * Field defaults are assigned before initViews because getChildView creates the layout manager
     * from rowCount.
     */
    public QDOverScrollRefreshLayout(Context context) {
        super(context);
        this.rowCount = 1;
        this.initialEnabled = true;
        this.lockInLast = false;
        this.emptyText = "暂无数据";
        this.emptyIconRes = 0;
        this.emptyButtonVisible = false;
        this.emptySubContent = "";
        this.emptyLinkText = "";
        this.checkEmpty = true;
        this.emptyPaddingTop = 0;
        this.errorPaddingTop = 0;
        this.emptyButtonText = "";
        initViews();
    }

    public QDOverScrollRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.rowCount = 1;
        this.initialEnabled = true;
        this.lockInLast = false;
        this.emptyText = "暂无数据";
        this.emptyIconRes = 0;
        this.emptyButtonVisible = false;
        this.emptySubContent = "";
        this.emptyLinkText = "";
        this.checkEmpty = true;
        this.emptyPaddingTop = 0;
        this.errorPaddingTop = 0;
        this.emptyButtonText = "";
        // The styled attributes are obtained and recycled without any value being read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QDRefreshView);
        typedArray.recycle();
        initViews();
    }

    /**
     * Writes the same flag as setCheckEmpty and does not show or hide anything by itself.
     */
    public void setIsEmpty(boolean isEmpty) {
        this.checkEmpty = isEmpty;
    }

    public void setCheckEmpty(boolean checkEmpty) {
        this.checkEmpty = checkEmpty;
    }

    public QDOverScrollRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setDispatchTouchListener(DispatchTouchListener dispatchTouchListener) {
        this.dispatchTouchListener = dispatchTouchListener;
    }

    /**
     * Forwards to the recycler once it exists; before initViews creates it, the call applies to
     * this layout itself.
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        if (this.recyclerView != null) {
            this.recyclerView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        } else {
            super.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        }

    }

    /**
     * Stored so that setEmptyData can keep the list at its last item, and also passed to the
     * recycler when it exists.
     */
    public void setLockInLast(boolean lockInLast) {
        this.lockInLast = lockInLast;
        if (this.recyclerView != null) {
            this.recyclerView.setLockInLast(lockInLast);
        }

    }

    /**
     * Creates the recycler on first call and returns the same instance afterwards. It is inflated
     * with a null root, so frameLayout.addView supplies default layout params. setRowCount later
     * swaps the layout manager made here.
     */
    protected View getChildView() {
        if (this.recyclerView == null) {
            this.recyclerView = (QDRecyclerView) LayoutInflater.from(this.getContext()).inflate(R.layout.qd_recycler_view_layout, null);
            this.recyclerView.setVerticalScrollBarEnabled(false);
            this.recyclerView.setFadingEdgeLength(0);
            this.recyclerView.setHasFixedSize(false);
            this.layoutManager = new SpeedLayoutManager(this.getContext(), this.rowCount);
            this.recyclerView.setLayoutManager(this.layoutManager);
        }

        return this.recyclerView;
    }

    public FrameLayout getFrameLayout() {
        return this.frameLayout;
    }

    /**
     * Only the recycler is attached here; the three stubs stay detached until a show method needs
     * them. The refresh bridge calls resetScrolledToTop only when an onRefreshListener is set, and
     * onfinish is forwarded only to the listener given by setSelftMaterialRefreshListener.
     */
    private void initViews() {
        this.emptyPaddingTop = 0;
        this.frameLayout = new FrameLayout(this.getContext());
        this.frameLayout.addView(this.getChildView());
        this.addView(this.frameLayout);
        this.errorViewStub = new ViewStub(this.getContext());

        this.errorViewStub.setLayoutResource(R.layout.qd_loading_view_error);
        this.emptyViewStub = new ViewStub(this.getContext());
        this.emptyViewStub.setLayoutResource(R.layout.qd_empty_content_text_icon);
        this.loadingViewStub = new ViewStub(this.getContext());
        this.loadingViewStub.setLayoutResource(R.layout.view_recyclerview_loading);

        this.setIsOverLay(true);
        this.setWaveShow(false);
        this.setProgressColors(new int[]{this.getContext().getResources().getColor(R.color.colorPrimary)});
        this.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (QDOverScrollRefreshLayout.this.onRefreshListener != null) {
                    QDOverScrollRefreshLayout.this.onRefreshListener.onRefresh();
                    if (QDOverScrollRefreshLayout.this.recyclerView != null) {
                        QDOverScrollRefreshLayout.this.recyclerView.resetScrolledToTop();
                    }
                }

            }

            @Override
            public void onfinish() {
                if (QDOverScrollRefreshLayout.this.selfRefreshListener != null) {
                    QDOverScrollRefreshLayout.this.selfRefreshListener.onfinish();
                }

            }
        });
    }

    /**
     * Re-applies setRefreshing(true) only if refreshing is still true when the runnable executes.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (QDOverScrollRefreshLayout.this.refreshing) {
                QDOverScrollRefreshLayout.this.runRefresh(true);
            }

        }
    };
    /**
     * True between setRefreshing(true) and setRefreshing(false); while true, the scroll listener
     * will not start a load-more.
     */
    protected boolean refreshing = false;

    private void runRefresh(boolean refresh) {
        this.setRefreshing(refresh);
    }

    /**
     * Action 0 is MotionEvent.ACTION_DOWN, so the listener runs once at the start of each gesture.
     * An exception thrown while dispatching is logged and the event is reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == 0 && this.dispatchTouchListener != null) {
            this.dispatchTouchListener.onDispatchTouch();
        }

        boolean handled = false;

        try {
            handled = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Logger.exception(e);
        }

        return handled;
    }

    /**
     * Load-more flags are copied into a BaseRecyclerAdapter before it is attached, so its footer
     * matches state set earlier. The empty view is hidden until the next change notification
     * re-evaluates it. Each call registers a new observer on the adapter it is given.
     */
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter) {
        if (recyclerAdapter instanceof BaseRecyclerAdapter) {
            this.adapter = (BaseRecyclerAdapter) recyclerAdapter;
            this.adapter.setLoadMoreEnabled(this.loadMoreEnabled);
            this.adapter.setLoadMoreComplete2(this.loadMoreComplete);
        }

        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(recyclerAdapter);
        }

        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
        }

        if (recyclerAdapter != null) {
            recyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // A full data change clears loadingMore and hides the loading footer; this is
                    // what lets the scroll listener request the next page. Any scroll in progress
                    // is stopped before the empty check.
                    QDOverScrollRefreshLayout.this.setLoadMoring(false);
                    if (QDOverScrollRefreshLayout.this.recyclerView.isScrolling()) {
                        QDOverScrollRefreshLayout.this.recyclerView.stopScroll();
                    }

                    super.onChanged();
                    if (QDOverScrollRefreshLayout.this.checkEmpty) {
                        QDOverScrollRefreshLayout.this.setEmptyData(true);
                    }

                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Range callbacks only re-check the empty state; they leave loadingMore as it
                    // is, so an inserted range alone does not allow another onLoadMore.
                    super.onItemRangeChanged(positionStart, itemCount);
                    if (QDOverScrollRefreshLayout.this.checkEmpty) {
                        QDOverScrollRefreshLayout.this.setEmptyData(true);
                    }

                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    if (QDOverScrollRefreshLayout.this.checkEmpty) {
                        QDOverScrollRefreshLayout.this.setEmptyData(true);
                    }

                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    if (QDOverScrollRefreshLayout.this.checkEmpty) {
                        QDOverScrollRefreshLayout.this.setEmptyData(true);
                    }

                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    if (QDOverScrollRefreshLayout.this.checkEmpty) {
                        QDOverScrollRefreshLayout.this.setEmptyData(true);
                    }

                }
            });
        }

    }

    public BaseRecyclerAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Query the layoutManager field, which must be non-null; initViews always sets it during
     * construction.
     */
    public int getFirstVisiblePosition() {
        return this.layoutManager.findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return this.layoutManager.findLastVisibleItemPosition();
    }

    public int getFirstCompletelyVisiblePosition() {
        return this.layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    public void setProgressPosition(float position) {
        float offset = this.getResources().getDisplayMetrics().density * 64.0F;
    }

    public void clearDivider() {
        // Passes -1 to setDivider, which adds another DividerItemDecoration; removeDivider is the
        // method that detaches one.
        this.setDivider(-1);
    }

    /**
     * Each call adds a new decoration and overwrites the field, so removeDivider detaches only the
     * most recent one.
     */
    public void setDivider(int color) {
        if (this.recyclerView != null) {
            this.divider = new DividerItemDecoration(color);
            this.recyclerView.addItemDecoration(this.divider);
        }

    }

    /**
     * Removes the tracked decoration from the recycler but keeps the field pointing at it.
     */
    public void removeDivider() {
        if (this.recyclerView != null && this.divider != null) {
            this.recyclerView.removeItemDecoration(this.divider);
        }

    }

    /**
     * Replaces the layout manager with a new grid of rowCount spans. With rowCount 3, a header at
     * position 0 gets span size 3 and fills the row, while each content item gets span size 1,
     * giving three items per row.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        this.layoutManager = new SpeedLayoutManager(this.getContext(), this.rowCount);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header and footer items fill the whole row
                return QDOverScrollRefreshLayout.this.adapter != null && (QDOverScrollRefreshLayout.this.adapter.isHeader(position) || QDOverScrollRefreshLayout.this.adapter.isFooter(position)) ? QDOverScrollRefreshLayout.this.layoutManager.getSpanCount() : 1;
            }
        });
    }

    public int getRowCount() {
        return this.rowCount;
    }

    /**
     * Jumps without animation; an exception from the layout manager is logged instead of
     * propagated.
     */
    public void scrollToPosition(int position) {
        if (this.layoutManager != null) {
            try {
                this.layoutManager.scrollToPosition(position);
            } catch (Exception e) {
                Logger.exception(e);
            }
        } else {
            Logger.e(QDOverScrollRefreshLayout.class.getSimpleName(), "Please init layoutmanager first !");
        }

    }

    /**
     * Animated scroll through the recycler; failures are logged.
     */
    public void smoothScrollToPosition(int position) {
        try {
            this.recyclerView.smoothScrollToPosition(position);
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    /**
     * Target of the scroll-up check in canChildScrollUp; always the recycler returned by
     * getChildView.
     */
    protected View getScrollView() {
        return this.getChildView();
    }

    // whether the content can still be scrolled upwards
    @Override
    public boolean canChildScrollUp() {
        boolean canScrollUp = true;
        // Below API 14 the check is done by hand. A RecyclerView counts as scrolled unless item 0
        // is fully visible, and any other view counts as scrolled when its scrollY is positive.
        if (Build.VERSION.SDK_INT < 14) {
            if (this.getScrollView() instanceof AbsListView) {
                AbsListView listView = (AbsListView) this.getScrollView();
                // An AbsListView counts as scrolled when the first visible position is past 0, or
                // when the first child's top is above the top padding. For example, a top of -5
                // with padding 0 means it can still scroll up.
                canScrollUp = listView.getChildCount() > 0 && (listView.getFirstVisiblePosition() > 0
                        || listView.getChildAt(0).getTop() < listView.getPaddingTop());
            } else if (this.getScrollView() instanceof RecyclerView) {
                canScrollUp = this.getFirstCompletelyVisiblePosition() != 0;
            } else {
                canScrollUp = this.getScrollView().getScrollY() > 0;
            }
        } else {
            // Direction -1 asks whether the view can scroll toward its start, that is, upward.
            canScrollUp = ViewCompat.canScrollVertically(this.getScrollView(), -1);
        }

        return canScrollUp;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Calls the parent's setEnabled directly, without the extra handling that an override of
     * setEnabled might add.
     */
    public void setRefreshEnable(boolean enable) {
        super.setEnabled(enable);
    }

    public boolean getIsLoading() {
        return this.refreshing;
    }

    /**
     * Always hides the error layout and shows the recycler, which undoes the hiding done by
     * showLoadingView and showErrorView. The empty view is hidden only when a refresh starts.
     * Stopping a refresh also hides the loading view and stops its spinner before finishRefresh.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(View.GONE);
        }

        if (refreshing && this.emptyView != null) {
            this.emptyView.setVisibility(View.GONE);
        }

        this.getChildView().setVisibility(View.VISIBLE);
        this.refreshing = refreshing;
        if (!this.refreshing) {
            if (this.loadingView != null) {
                this.loadingView.setVisibility(View.GONE);
            }

            if (this.loadingSpinner != null) {
                this.loadingSpinner.stop();
            }

            this.finishRefresh();
        } else {
            this.showRefreshing();
        }

    }

    /**
     * The first call attaches the stub and inflates it; the loading view then replaces the stub in
     * the frame, so later calls only make it visible. The recycler stays hidden until
     * setRefreshing runs again.
     */
    public void showLoadingView() {
        if (this.loadingView == null) {
            this.frameLayout.addView(this.loadingViewStub);
            this.loadingView = this.loadingViewStub.inflate();
            this.loadingSpinner = (SpinKitView) this.loadingView.findViewById(R.id.spinkitView);
        }

        this.loadingSpinner.setColor(Color.parseColor("#D5D9E0"));
        this.loadingSpinner.start();
        this.loadingView.setVisibility(View.VISIBLE);
        this.getChildView().setVisibility(View.GONE);
    }

    /**
     * Non-forced error: while the list has content, only the message is passed to the callback.
     */
    public void setLoadingError(String message) {
        this.showErrorView(message, false);
    }

    /**
     * setRefreshing(false) runs first, which hides any old error layout and shows the list. With 5
     * content rows and force false, only onErrorMessage fires and the list stays visible. With 0
     * rows, or with force true, the error layout replaces the list. For a BaseRecyclerAdapter the
     * row count comes from refreshContentItemCount rather than getItemCount.
     */
    public void showErrorView(String message, boolean force) {
        if (this.errorCallBack != null) {
            this.errorCallBack.onErrorStateChanged(true);
        }

        this.setRefreshing(false);
        if (this.recyclerView != null) {
            RecyclerView.Adapter recyclerAdapter = this.recyclerView.getAdapter();
            if (recyclerAdapter != null) {
                int count;
                if (recyclerAdapter instanceof BaseRecyclerAdapter) {
                    count = ((BaseRecyclerAdapter) recyclerAdapter).refreshContentItemCount();
                } else {
                    count = recyclerAdapter.getItemCount();
                }

                // content is already shown, only report the message
                if (count > 0 && !force) {
                    if (this.errorCallBack != null) {
                        this.errorCallBack.onErrorMessage(message);
                    }

                    return;
                }
            }
        }

        this.refreshing = false;
        // The layout is inflated on the first error only. A non-zero errorPaddingTop centres it
        // horizontally and offsets it by that many pixels from the top; otherwise it is centred
        // both ways.
        if (this.errorLayout == null) {
            this.frameLayout.addView(this.errorViewStub);
            this.errorLayout = (LinearLayout) this.errorViewStub.inflate();
            if (this.errorPaddingTop != 0) {
                this.errorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                this.errorLayout.setPadding(0, this.errorPaddingTop, 0, 0);
            } else {
                this.errorLayout.setGravity(Gravity.CENTER);
            }

            this.errorText = (TextView) this.errorLayout.findViewById(R.id.qd_loading_view_error_text);
            this.errorButton = (TextView) this.errorLayout.findViewById(R.id.qd_loading_view_error_btn);
            if (this.errorButton != null) {
                // Retry shows the loading view and calls the refresh listener; the loading view
                // hides again when setRefreshing is called.
                this.errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QDOverScrollRefreshLayout.this.showLoadingView();
                        if (QDOverScrollRefreshLayout.this.onRefreshListener != null) {
                            QDOverScrollRefreshLayout.this.onRefreshListener.onRefresh();
                            if (QDOverScrollRefreshLayout.this.recyclerView != null) {
                                QDOverScrollRefreshLayout.this.recyclerView.resetScrolledToTop();
                            }
                        }

                    }
                });
            }
        }

        if (this.errorText != null) {
            this.errorText.setText(message);
        }

        this.errorLayout.setVisibility(View.VISIBLE);
        this.getChildView().setVisibility(View.GONE);
    }

    /**
     * True from a load-more request until the adapter's next full data change.
     */
    public boolean isLoadingMore() {
        return this.loadingMore;
    }

    /**
     * True once the list holds content rows (headers and footers not counted).
     */
    public boolean isDataLoaded() {
        RecyclerView.Adapter recyclerAdapter = this.recyclerView != null ? this.recyclerView.getAdapter() : null;
        if (recyclerAdapter == null) {
            return false;
        }
        if (recyclerAdapter instanceof BaseRecyclerAdapter) {
            return ((BaseRecyclerAdapter) recyclerAdapter).refreshContentItemCount() > 0;
        }
        return recyclerAdapter.getItemCount() > 0;
    }

    public boolean isErrorViewShowing() {
        return this.errorLayout != null && this.errorLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isEmptyViewShowing() {
        return this.emptyLayout != null && this.emptyLayout.getVisibility() == View.VISIBLE;
    }

    @SuppressLint({"WrongConstant"})
    public int getVisibilityOfResetView() {
        // Reports View.INVISIBLE (4) before the error layout has ever been inflated; the lint
        // suppression covers returning a literal in place of a named constant.
        return this.errorLayout != null ? this.errorLayout.getVisibility() : 4;
    }

    public void showEmptyData() {
        this.setEmptyData(true);
    }

    /**
     * Always ends any refresh first. noContent stays false when no adapter is attached, so that
     * case takes the branch that hides the empty view. With a BaseRecyclerAdapter, a list holding
     * only a header and footer counts as empty, because refreshContentItemCount would be 0.
     */
    public void setEmptyData(boolean showEmpty) {
        this.setRefreshing(false);
        boolean noContent = false;
        if (this.recyclerView.getAdapter() != null) {
            if (this.recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
                BaseRecyclerAdapter baseAdapter = (BaseRecyclerAdapter) this.recyclerView.getAdapter();
                if (baseAdapter != null) {
                    noContent = baseAdapter.refreshContentItemCount() == 0;
                }
            } else {
                noContent = this.recyclerView.getAdapter().getItemCount() == 0;
            }
        }

        if (noContent && showEmpty) {
            // Inflated on first need. The button and the link forward clicks to emptyListener,
            // which is read at click time, so setting it later still works.
            if (this.emptyView == null) {
                this.frameLayout.addView(this.emptyViewStub);
                this.emptyView = this.emptyViewStub.inflate();
                this.emptyLayout = (LinearLayout) this.emptyView.findViewById(R.id.empty_layout);
                this.emptyContentText = (TextView) this.emptyView.findViewById(R.id.empty_content_icon_text);
                this.emptyIcon = (ImageView) this.emptyView.findViewById(R.id.empty_content_icon_icon);
                this.emptySubText = (TextView) this.emptyView.findViewById(R.id.empty_sub_text);
                this.emptyLink = (TextView) this.emptyView.findViewById(R.id.empty_link);
                this.emptyIconButton = (TextView) this.emptyView.findViewById(R.id.empty_content_icon_btn);
                this.emptyIconButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (QDOverScrollRefreshLayout.this.emptyListener != null) {
                            QDOverScrollRefreshLayout.this.emptyListener.onEmptyButtonClick();
                        }

                    }
                });
                this.emptyLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (QDOverScrollRefreshLayout.this.emptyListener != null) {
                            QDOverScrollRefreshLayout.this.emptyListener.onEmptyLinkClick();
                        }

                    }
                });
            }

            if (this.emptyContentText != null) {
                this.emptyContentText.setText(this.emptyText);
            }

            // Top padding from setEmptyLayoutPadingTop is applied only inside this check. An icon
            // resource of 0 hides the icon.
            if (this.emptyIcon != null) {
                if (this.emptyLayout != null) {
                    this.emptyLayout.setPadding(0, this.emptyPaddingTop, 0, 0);
                }

                if (this.emptyIconRes != 0) {
                    this.emptyIcon.setImageResource(this.emptyIconRes);
                    this.emptyIcon.setVisibility(View.VISIBLE);
                } else {
                    this.emptyIcon.setVisibility(View.GONE);
                }
            }

            // Sub text and link are hidden first and shown again only when their strings are
            // non-empty, so clearing a string hides its view on the next call.
            this.emptySubText.setVisibility(View.GONE);
            this.emptyLink.setVisibility(View.GONE);
            if (this.emptySubText != null && this.emptySubContent != null && !TextUtils.isEmpty(this.emptySubContent)) {
                this.emptySubText.setVisibility(View.VISIBLE);
                this.emptySubText.setText(this.emptySubContent);
            }

            if (this.emptyLink != null && this.emptyLinkText != null && !TextUtils.isEmpty(this.emptyLinkText)) {
                this.emptyLink.setVisibility(View.VISIBLE);
                this.emptyLink.setText(this.emptyLinkText);
            }

            // The button text is set even when the button is hidden, so a later call that turns on
            // visibility shows the latest text.
            if (this.emptyIconButton != null) {
                this.emptyIconButton.setText(this.emptyButtonText);
                if (this.emptyButtonVisible) {
                    this.emptyIconButton.setVisibility(View.VISIBLE);
                } else {
                    this.emptyIconButton.setVisibility(View.GONE);
                }
            }

            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            // Having content, or showEmpty false, hides the empty view and reports that the error
            // state is off.
            if (this.emptyView != null) {
                this.emptyView.setVisibility(View.GONE);
            }

            if (this.errorCallBack != null) {
                this.errorCallBack.onErrorStateChanged(false);
            }
        }

        // keep the list pinned to its last item
        if (this.layoutManager != null && this.lockInLast && this.layoutManager.findLastVisibleItemPosition() == this.layoutManager.getItemCount() - 1) {
            this.layoutManager.scrollToPosition(this.layoutManager.getItemCount() - 1);
        }

    }

    /**
     * Stored only; the values take effect the next time setEmptyData shows the empty view. Sub
     * text, link and button text keep their previous values.
     */
    public void setEmptyViewInfo(String emptyText, int emptyIconRes, boolean emptyButtonVisible) {
        this.emptyIconRes = emptyIconRes;
        this.emptyText = emptyText;
        this.emptyButtonVisible = emptyButtonVisible;
    }

    public void setEmptyViewInfoFull(String emptyText, int emptyIconRes, boolean emptyButtonVisible, String emptySubContent, String emptyLinkText, String emptyButtonText) {
        this.emptyIconRes = emptyIconRes;
        this.emptyText = emptyText;
        this.emptyButtonVisible = emptyButtonVisible;
        this.emptyLinkText = emptyLinkText;
        this.emptySubContent = emptySubContent;
        this.emptyButtonText = emptyButtonText;
    }

    public void setLayoutManager(SpeedLayoutManager manager) {
        this.recyclerView.setLayoutManager(manager);
    }

    public SpeedLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    public QDRecyclerView getQDRecycleView() {
        return this.recyclerView;
    }

    /**
     * Used the next time setEmptyData shows the empty view; it does not change an empty view that
     * is already visible.
     */
    public void setEmptyLayoutPadingTop(int padingTop) {
        this.emptyPaddingTop = padingTop;
    }

    /**
     * Applies at once if the error layout is already inflated, and is also stored for the first
     * inflation. 0 restores full centring.
     */
    public void setErrorLayoutPaddingTop(int paddingTop) {
        this.errorPaddingTop = paddingTop;
        if (this.errorLayout != null) {
            if (paddingTop == 0) {
                this.errorLayout.setGravity(Gravity.CENTER);
            } else {
                this.errorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            this.errorLayout.setPadding(0, this.errorPaddingTop, 0, 0);
        }

    }

    /**
     * Installs one shared listener the first time either a load-more or a scroll listener is set;
     * later calls find recyclerScrollListener set and do nothing. setOnScrollListener replaces any
     * single listener that was set on the recycler before.
     */
    private void initScrollListener() {
        if (this.recyclerView != null && this.recyclerScrollListener == null) {
            this.recyclerScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    super.onScrollStateChanged(view, newState);
                    if (QDOverScrollRefreshLayout.this.qdScrollListener != null) {
                        QDOverScrollRefreshLayout.this.qdScrollListener.onScrollStateChanged(view, newState);
                    }

                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    if (QDOverScrollRefreshLayout.this.qdScrollListener != null) {
                        QDOverScrollRefreshLayout.this.qdScrollListener.onScrolled(view, dx, dy);
                    }

                    // Paging needs a listener, load-more turned on, and at least one content row.
                    // Headers and footers of a BaseRecyclerAdapter do not count toward that row.
                    if (QDOverScrollRefreshLayout.this.loadMoreListener != null && QDOverScrollRefreshLayout.this.loadMoreEnabled) {
                        RecyclerView.Adapter recyclerAdapter = QDOverScrollRefreshLayout.this.recyclerView.getAdapter();
                        boolean hasContent = false;
                        if (recyclerAdapter != null) {
                            int count;
                            if (recyclerAdapter instanceof BaseRecyclerAdapter) {
                                count = ((BaseRecyclerAdapter) recyclerAdapter).refreshContentItemCount();
                            } else {
                                count = recyclerAdapter.getItemCount();
                            }

                            hasContent = count >= 1;
                        }

                        if (hasContent) {
                            try {
                                // Load more fires only when the last visible position equals the
                                // last adapter position (item count minus one) and no refresh is
                                // running. For example, with 20 items it fires once position 19 is
                                // visible.
                                if (QDOverScrollRefreshLayout.this.getLastVisiblePosition() == QDOverScrollRefreshLayout.this.layoutManager.getItemCount() - 1 && !QDOverScrollRefreshLayout.this.refreshing) {
                                    // The loading footer is shown on every scroll event at the
                                    // end, even when loading is already under way or complete.
                                    // onLoadMore itself is called only while no request is
                                    // outstanding and paging is not complete.
                                    QDOverScrollRefreshLayout.this.setLoadMoring(true);
                                    if (!QDOverScrollRefreshLayout.this.loadingMore && !QDOverScrollRefreshLayout.this.loadMoreComplete) {
                                        QDOverScrollRefreshLayout.this.loadingMore = true;
                                        QDOverScrollRefreshLayout.this.loadMoreListener.onLoadMore();
                                    }
                                }
                            } catch (Exception e) {
                                Logger.exception(e);
                            }
                        }
                    }

                }
            };
            this.recyclerView.setOnScrollListener(this.recyclerScrollListener);
        }

    }

    /**
     * Setting a listener turns load-more on and clears the complete flag, which re-arms paging.
     * Call setLoadMoreEnable or setLoadMoreComplete afterwards to change that.
     */
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        this.initScrollListener();
        this.setLoadMoreEnable(true);
        this.setLoadMoreComplete(false);
    }

    /**
     * The listener receives every scroll state change and scroll delta before the load-more check
     * runs.
     */
    public void setOnQDScrollListener(QDScrollListener qdScrollListener) {
        this.qdScrollListener = qdScrollListener;
        this.initScrollListener();
    }

    /**
     * Mirrors the flag into a BaseRecyclerAdapter when one is attached; without one, only the
     * scroll listener sees it.
     */
    public void setLoadMoreComplete(boolean complete) {
        this.loadMoreComplete = complete;
        if (this.adapter != null) {
            this.adapter.setLoadMoreComplete2(complete);
        }

    }

    /**
     * Same as setLoadMoreComplete, but the adapter receives the extra flag through
     * setLoadMoreCompleteAndHide.
     */
    public void setLoadMoreCompleteAnimated(boolean complete, boolean flag) {
        this.loadMoreComplete = complete;
        if (this.adapter != null) {
            this.adapter.setLoadMoreCompleteAndHide(complete, flag);
        }

    }

    /**
     * Mirrored into the adapter so its footer can follow the setting; the scroll listener also
     * checks it before paging.
     */
    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnabled = enable;
        if (this.adapter != null) {
            this.adapter.setLoadMoreEnabled(this.loadMoreEnabled);
        }

    }

    /**
     * false clears loadingMore, while true leaves it for the scroll listener to set. The footer
     * update is posted because this runs inside onScrolled, where RecyclerView rejects adapter
     * notifications. An IndexOutOfBoundsException from the footer position is logged.
     */
    private void setLoadMoring(boolean loading) {
        if (!loading) {
            this.loadingMore = false;
        }

        if (this.adapter != null) {
            this.adapter.setShowLoadingMore(loading);
            if (loading && this.recyclerView != null) {
                this.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            QDOverScrollRefreshLayout.this.adapter.notifyFooterChanged(0);
                        } catch (IndexOutOfBoundsException e) {
                            Logger.e("Exception", e.getMessage());
                        }

                    }
                });
            }
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Actions 0, 2, 1 and 3 are DOWN, MOVE, UP and CANCEL. A move more than 10 px from the
        // down point, for example from 100 to 111, asks the parent to stop intercepting, so the
        // drag stays with this view. Up or cancel gives interception back to the parent. In every
        // case the parent class makes the final decision.
        if (event.getAction() == 0) {
            this.downY = event.getY();
        } else if (event.getAction() == 2) {
            if (Math.abs(event.getY() - this.downY) > 10.0F) {
                ViewParent parent = this.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    return super.onInterceptTouchEvent(event);
                }
            }
        } else if (event.getAction() == 1 || event.getAction() == 3) {
            ViewParent parent = this.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Receives true when the error view is requested, false when setEmptyData finds content or is
     * told not to show empty, and the message when an error is not shown because content exists.
     */
    public void setErrorDataViewCallBack(ErrorViewCallBack errorCallBack) {
        this.errorCallBack = errorCallBack;
    }

    /**
     * Receives only onfinish, forwarded from the bridge installed in initViews.
     */
    public void setSelftMaterialRefreshListener(MaterialRefreshListener listener) {
        this.selfRefreshListener = listener;
    }

    public void setEmptyViewCallBack(EmptyViewListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * 0 is RecyclerView.SCROLL_STATE_IDLE; returns false when there is no recycler.
     */
    public boolean isRecyclerViewIdle() {
        int scrollState = -1;
        if (this.recyclerView != null) {
            scrollState = this.recyclerView.getScrollState();
        }

        return scrollState == 0;
    }

    /**
     * True while the recycler is in a layout pass, when adapter notifications throw.
     */
    public boolean isRecyclerViewBusy() {
        boolean busy = false;
        if (this.recyclerView != null) {
            busy = this.recyclerView.isComputingLayout();
        }

        return busy;
    }

    /**
     * Removes the previously tracked decoration before adding the new one, so only one decoration
     * set this way is active at a time.
     */
    public void setDivider(RecyclerView.ItemDecoration itemDecoration) {
        if (this.recyclerView != null) {
            if (this.divider != null) {
                this.recyclerView.removeItemDecoration(this.divider);
                this.divider = null;
            }

            this.divider = itemDecoration;
            this.recyclerView.addItemDecoration(itemDecoration);
        }

    }

    /**
     * Takes a color resource id and has no effect until the empty view has been inflated.
     */
    public void setEmptyViewBackgroundColor(int colorId) {
        if (this.emptyLayout != null) {
            this.emptyLayout.setBackgroundColor(ContextCompat.getColor(this.getContext(), colorId));
        }

    }

    /**
     * Takes a color resource id and has no effect until the error layout has been inflated.
     */
    public void setErrorViewBackgroundColor(int colorId) {
        if (this.errorLayout != null) {
            this.errorLayout.setBackgroundColor(ContextCompat.getColor(this.getContext(), colorId));
        }

    }

    /**
     * onErrorStateChanged(true) fires at the start of every showErrorView call, before it decides
     * whether to show the overlay.
     */
    public interface ErrorViewCallBack {
        void onErrorStateChanged(boolean error);

        void onErrorMessage(String message);
    }

    /**
     * Receives the recycler's scroll events through the shared listener installed by
     * initScrollListener.
     */
    public interface QDScrollListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    /**
     * Called on each ACTION_DOWN before the event is dispatched to children.
     */
    public interface DispatchTouchListener {
        void onDispatchTouch();
    }

    /**
     * Called on the scroll callback when the last item becomes visible; it is not called again
     * until a full adapter change clears loadingMore.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Click callbacks for the button and the link inside the empty view.
     */
    public interface EmptyViewListener {
        void onEmptyButtonClick();

        void onEmptyLinkClick();
    }
}
