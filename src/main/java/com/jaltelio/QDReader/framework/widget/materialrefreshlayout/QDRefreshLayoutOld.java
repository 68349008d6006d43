/*
 * A SwipeRefreshLayout that owns a QDRecyclerView inside a FrameLayout, and lazily stacks error
 * and empty overlays from ViewStubs on top of it. The adapter's data observer drives the empty
 * state: each change cancels refresh, then shows either the empty overlay or the list. Scroll
 * events drive paging: hitting the bottom while scrolling down asks the LoadMoreListener for more,
 * gated by three flags (enabled, complete, requested). The enabled and complete flags are mirrored
 * into any BaseRecyclerAdapter, whether it is set before or after them. The refresh spinner is
 * shown only after a 200ms delay, so quick loads never flash it.
 */
package com.jaltelio.QDReader.framework.widget.materialrefreshlayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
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
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.R;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.DividerItemDecoration;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDRecyclerView;
import com.jaltelio.QDReader.framework.widget.recyclerview.layoutmanager.SpeedLayoutManager;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;

public class QDRefreshLayoutOld extends SwipeRefreshLayout {

    protected LayoutInflater inflater;

    /**
     * When true, updateEmptyState keeps the list pinned to its last item if that item is already
     * visible.
     */
    private boolean lockInLast = false;
    private View loadingView;
    private View errorView;
    private TextView errorText;
    private TextView errorButton;
    private ViewStub errorStub;
    private View emptyView;
    private SpinKitView loadingSpinner;
    private ViewStub emptyStub;
    private ViewStub loadingStub;
    private ImageView emptyIcon;
    private TextView emptyText;
    public TextView emptyButton;
    private LinearLayout emptyLayout;
    private QDRefreshLayoutOld.EmptyViewCallback emptyCallback;
    private QDRefreshLayoutOld.ErrorDataViewCallback errorCallback;


    private QDRecyclerView recyclerView;
    private ScrollListener scrollListener;
    private LoadMoreListener loadMoreListener;
    private DividerItemDecoration itemDivider;
    private SpeedLayoutManager layoutManager;
    /**
     * Read from the QDRefreshView styled attribute (default true); the two-argument constructor
     * then forces it to true whatever the attribute says.
     */
    private boolean showNoNetworkSettings = false;
    /**
     * Span count handed to SpeedLayoutManager; 1 gives a single column.
     */
    private int rowCount = 1;

    private String emptyMessage = "暂无数据";
    /**
     * Zero means no icon: updateEmptyState hides the icon view instead of loading a resource.
     */
    private int emptyIconRes = 0;

    private BaseRecyclerAdapter adapter;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Y of the latest ACTION_DOWN, the reference point for the 10px drag threshold in
     * onInterceptTouchEvent.
     */
    private float lastTouchY;

    /**
     * The requested refresh state, which can be true before the spinner appears, because
     * delayedRefresh shows it 200ms later.
     */
    private boolean refreshing = false;
    private boolean showEmptyButton = false;
    /**
     * Gates every empty-state update from the adapter observer; changed through setIsEmpty.
     */
    private boolean updateOnDataChange = true;
    /**
     * Top padding in pixels for the empty layout; initViews replaces this 0 with 100dp converted
     * to pixels.
     */
    private int emptyPaddingTop = 0;
    private String emptyButtonText = "";
    private int emptyButtonTextColor = 0;
    private Drawable emptyButtonBackground;
    private FrameLayout contentContainer;

    /**
     * Paging flags: enabled turns paging on, complete stops further requests, and requested blocks
     * repeat onLoadMore calls until the adapter reports a full data change.
     */
    private boolean loadMoreEnabled;
    private boolean loadMoreComplete;
    private boolean loadMoreRequested;

    /**
     * The TypedArray is recycled right after the one boolean is read, then the view hierarchy is
     * built.
     */
    public QDRefreshLayoutOld(Context ctx, AttributeSet attrs, int defaultStyle) {
        super(ctx, attrs);
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.QDRefreshView);
        showNoNetworkSettings = a.getBoolean(R.styleable.QDRefreshView_showNoNetworkSettings, true);
        a.recycle();
        initViews();
    }

    public QDRefreshLayoutOld(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
        showNoNetworkSettings = true;
    }

    /**
     * Builds a single child for the swipe layout: a FrameLayout holding the recycler. The error
     * and empty stubs are created without a parent and are only added to that FrameLayout when
     * first needed, so they stack above the list.
     */
    private void initViews() {
        emptyPaddingTop = DensityUtil.dip2px(100.0F);

        setColorSchemeColors(getContext().getResources().getColor(R.color.colorPrimary));
        inflater = LayoutInflater.from(getContext());
        contentContainer = new FrameLayout(getContext());
        contentContainer.addView(getChildView());
        addView(contentContainer);

        errorStub = new ViewStub(getContext());
        errorStub.setLayoutResource(R.layout.qd_loading_view_error);

        emptyStub = new ViewStub(getContext());
        emptyStub.setLayoutResource(R.layout.qd_empty_content_text_icon);

        loadingStub = new ViewStub(getContext());
        loadingStub.setLayoutResource(R.layout.view_recyclerview_loading);


    }



    /**
     * Creates the recycler once and returns the same instance afterwards, so initViews,
     * setRefreshing and the error and empty paths all toggle one view.
     */
    protected View getChildView() {
        if (recyclerView == null) {
            recyclerView = (QDRecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.qd_recycler_view_layout, null);
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setFadingEdgeLength(0);
            recyclerView.setHasFixedSize(false);



            layoutManager = new SpeedLayoutManager(getContext(), rowCount);
            recyclerView.setLayoutManager(layoutManager);

        }

        return recyclerView;
    }

    /**
     * this.adapter changes only when a BaseRecyclerAdapter is passed, receiving the current paging
     * flags. Any non-null adapter gets a new observer on every call, and the empty and loading
     * overlays are hidden until its data reports.
     */
    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        if (adapter instanceof BaseRecyclerAdapter) {
            this.adapter = (BaseRecyclerAdapter) adapter;
            this.adapter.setLoadMoreEnabled(loadMoreEnabled);
            this.adapter.setLoadMoreComplete2(loadMoreComplete);
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Only a full dataset change ends paging: the footer spinner goes away and
                    // loadMoreRequested is cleared, allowing the next bottom scroll to request
                    // again.
                    setLoadMoring(false);
                    if (recyclerView.isScrolling()) {
                        recyclerView.stopScroll();
                    }
                    if (loadingView != null) {
                        loadingView.setVisibility(GONE);
                    }
                    if (loadingSpinner != null) {
                        loadingSpinner.stopAnimation();
                    }
                    super.onChanged();
                    if (updateOnDataChange) {
                        updateEmptyState();
                    }
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Range changes refresh the empty state but leave the load-more state
                    // untouched.
                    super.onItemRangeChanged(positionStart, itemCount);
                    if (updateOnDataChange) {
                        updateEmptyState();
                    }
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    if (updateOnDataChange) {
                        updateEmptyState();
                    }
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    if (updateOnDataChange) {
                        updateEmptyState();
                    }
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    if (updateOnDataChange) {
                        updateEmptyState();
                    }
                }
            });
        }
    }

    /**
     * onErrorMessage receives the text when an error arrives while content is still shown.
     * onErrorStateChanged(true) fires on every showErrorView call, and false fires when data turns
     * out non-empty.
     */
    public static interface ErrorDataViewCallback {
        void onErrorMessage(String message);
        void onErrorStateChanged(boolean isShow);
    }

    public static interface DispatchTouchListener {
        void onTouchDown();
    }
    private DispatchTouchListener dispatchTouchListener;

    /**
     * The listener hears each ACTION_DOWN before the layout handles it; an exception from the
     * layout's dispatch is logged and the event is reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && dispatchTouchListener != null) {
            dispatchTouchListener.onTouchDown();
        }
        boolean dispatch = false;
        try {
            dispatch = super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return dispatch;
    }

    /**
     * Once a move strays more than 10px vertically from the DOWN point, the parent is asked not to
     * intercept, so the pull stays with this layout. For example, a DOWN at y=200 then a MOVE at
     * y=215 gives 15 > 10. UP or CANCEL hands interception back to the parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (Math.abs(ev.getY() - lastTouchY) > 10) {
                ViewParent viewParent = getParent();
                if (viewParent != null) {
                    viewParent.requestDisallowInterceptTouchEvent(true);
                    return super.onInterceptTouchEvent(ev);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            ViewParent viewParent = getParent();
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Counts partly visible items, unlike getFirstVisiblePosition, which needs the item fully on
     * screen.
     */
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    public int getFirstVisiblePosition() {
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    public void setProgressPosition(float top) {
        float density = getResources().getDisplayMetrics().density;
        int end = (int) (density * 64);
    }

    /**
     * Each call adds another decoration; itemDivider keeps only the most recent one.
     */
    public void setDivider(int color) {
        if (recyclerView != null) {
            itemDivider = new DividerItemDecoration(color);
            recyclerView.addItemDecoration(itemDivider);
        }
    }

    /**
     * Replaces the layout manager with one of the new span count. The span lookup makes header and
     * footer positions fill the whole row; for example, with rowCount 3 a header spans 3 and each
     * content item spans 1. This relies on the recycler already created during construction.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        layoutManager = new SpeedLayoutManager(getContext(), this.rowCount);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // headers and footers take the whole row
                if (adapter != null && (adapter.isHeader(position) || adapter.isFooter(position))) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
    }

    public int getRowCount() {
        return rowCount;
    }

    protected View getScrollView() {
        return getChildView();
    }

    // true while the content can still scroll up, so the pull gesture must not start a refresh
    @Override
    public boolean canChildScrollUp() {
        boolean ret = true;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 14) {
            if (getScrollView() instanceof AbsListView) {
                final AbsListView lv = (AbsListView) getScrollView();
                ret = (lv.getChildCount() > 0)
                        && (lv.getFirstVisiblePosition() > 0 || lv.getChildAt(0)
                        .getTop() < lv.getPaddingTop());
            } else if (getScrollView() instanceof RecyclerView) {
                int firstVisiblePositon = getFirstVisiblePosition();
                return firstVisiblePositon != 0;
            } else {
                ret = getScrollView().getScrollY() > 0;
            }
        } else {
            ret = ViewCompat.canScrollVertically(getScrollView(), -1);
        }
        return ret;
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener ref) {
        super.setOnRefreshListener(ref);
        refreshListener = ref;
    }

    /**
     * Disabling the layout turns off the pull-to-refresh gesture.
     */
    public void setRefreshEnable(boolean arg) {
        setEnabled(arg);
    }

    // shows the spinner only if refreshing is still requested after the delay
    Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            // The flag is read when the runnable fires, so setRefreshing(false) within 200ms means
            // the spinner never appears.
            if (refreshing) {
                setRefreshingInternal(true);
            }
        }
    };

    /**
     * The error overlay is hidden on every call, while the empty and loading views are hidden only
     * when turning refresh on. Turning it off stops the spinner at once, while turning it on
     * defers it by 200ms. An earlier pending runnable is not removed; it simply rechecks the flag.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
        if (refreshing && emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        if (refreshing && loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        getChildView().setVisibility(VISIBLE);
        this.refreshing = refreshing;
        if (!refreshing) {
            super.setRefreshing(refreshing);
        } else {
            postDelayed(delayedRefresh, 200);
        }
    }

    /**
     * Goes straight to SwipeRefreshLayout, skipping the overlay handling and delay in the override
     * above.
     */
    private void setRefreshingInternal(boolean refreshing) {
        super.setRefreshing(refreshing);
    }

    public void setLoadingError(final String text) {
        showErrorView(text, false);
    }

    /**
     * When compelty is false and the adapter still has content items, the list stays, and the text
     * only goes to onErrorMessage. Otherwise the error overlay replaces the list. The overlay is
     * inflated once, and its button triggers setRefreshing(true) and the refresh listener.
     */
    public void showErrorView(final String text, boolean compelty) {
        if (errorCallback != null)
            errorCallback.onErrorStateChanged(true);
        // This also hides any existing error view, which is shown again below when the overlay
        // path is taken.
        setRefreshing(false);
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
            {
                int count = 0;
                if (adapter instanceof BaseRecyclerAdapter) {
                    count = ((BaseRecyclerAdapter) adapter).refreshContentItemCount();
                } else {
                    count = adapter.getItemCount();
                }
                if (count > 0 && compelty == false) {
                    if (errorCallback != null) {
                        errorCallback.onErrorMessage(text);
                    }
                    return;
                }
            }
        }
        refreshing = false;

        if (errorView == null) {
            // A ViewStub needs a parent before inflate, which puts the inflated layout in its
            // place inside the container.
            contentContainer.addView(errorStub);
            errorView = errorStub.inflate();
            errorText = (TextView) errorView.findViewById(R.id.qd_loading_view_error_text);
            errorButton = (TextView) errorView.findViewById(R.id.qd_loading_view_error_btn);
            if (errorButton != null) {
                errorButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRefreshing(true);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                });
            }
        }

        if (errorText != null) {
            errorText.setText(text);
        }
        errorView.setVisibility(VISIBLE);
        getChildView().setVisibility(GONE);
    }

    @SuppressLint("WrongConstant")
    public int getVisibilityOfResetView() {
        if (errorView != null) {
            return errorView.getVisibility();
        }
        return INVISIBLE;
    }

    /**
     * With a BaseRecyclerAdapter, emptiness means no content items, and count holds the header
     * count; other adapters use their total item count. With no adapter, the state is non-empty.
     * For example, 1 header and 0 content items gives empty=true and count=1, so the empty overlay
     * shows while the list stays visible for its header.
     */
    private void updateEmptyState() {
        // Ending refresh first also hides any error overlay.
        setRefreshing(false);
        boolean empty = false;
        int count = 0;
        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter() instanceof BaseRecyclerAdapter) {
                BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    count = adapter.refreshHeaderItemCount();
                    if (adapter.refreshContentItemCount() == 0) {
                        empty = true;
                    } else {
                        empty = false;
                    }
                }
            } else {
                count = recyclerView.getAdapter().getItemCount();
                if (count == 0) {
                    empty = true;
                } else {
                    empty = false;
                }
            }
        }
        if (empty) {
            if (emptyView == null) {
                contentContainer.addView(emptyStub);
                emptyView = emptyStub.inflate();
                emptyLayout = (LinearLayout) emptyView.findViewById(R.id.empty_layout);
                emptyText = (TextView) emptyView.findViewById(R.id.empty_content_icon_text);
                emptyIcon = (ImageView) emptyView.findViewById(R.id.empty_content_icon_icon);
                emptyButton = (TextView) emptyView.findViewById(R.id.empty_content_icon_btn);
                emptyButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (emptyCallback != null) {
                            emptyCallback.onEmptyClick();
                        }
                    }
                });
            }
            if (emptyText != null) {
                emptyText.setText(emptyMessage);
            }
            if (emptyIcon != null) {
                if (emptyLayout != null) {
                    // Padding is applied only when the layout has an icon view.
                    emptyLayout.setPadding(0, emptyPaddingTop, 0, 0);
                }
                // The button's text, colour, background and visibility are reapplied from the
                // fields each time the empty state is shown, so setters take effect on the next
                // data change.
                if (emptyIconRes != 0) {
                    emptyIcon.setImageResource(emptyIconRes);
                    emptyIcon.setVisibility(View.VISIBLE);
                } else {
                    emptyIcon.setVisibility(View.GONE);
                }
            }
            if (emptyButton != null) {
                emptyButton.setText(emptyButtonText);
                emptyButton.setTextColor(emptyButtonTextColor);
                if (emptyButtonBackground != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        emptyButton.setBackground(emptyButtonBackground);
                    } else {
                        emptyButton.setBackgroundDrawable(emptyButtonBackground);
                    }
                }
                if (showEmptyButton) {
                    emptyButton.setVisibility(View.VISIBLE);
                } else {
                    emptyButton.setVisibility(View.GONE);
                }
            }
            emptyView.setVisibility(VISIBLE);
            // The list hides behind the empty view unless a BaseRecyclerAdapter still has headers
            // to show.
            if (!(recyclerView.getAdapter() instanceof BaseRecyclerAdapter) || count == 0) {
                getChildView().setVisibility(GONE);
            } else {
                getChildView().setVisibility(VISIBLE);
            }

        } else {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }

            if (errorCallback != null)
            {
                errorCallback.onErrorStateChanged(false);
            }

        }

        // After the update, if the last item is visible, scrolls to the final index so the list
        // stays at its end.
        if (layoutManager != null && lockInLast) {
            int lastVisiblePostion = layoutManager.findLastVisibleItemPosition();
            if (lastVisiblePostion == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }

    }

    public static interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Installs the shared scroll listener, enables paging and resets the complete flag, so a new
     * listener starts able to page.
     */
    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
        initScrollListener();
        setLoadMoreEnable(true);
        setLoadMoreComplete(false);
    }


    /**
     * The span lookup set by setRowCount is not carried over to this manager.
     */
    public void setLayoutManager(SpeedLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
    }

    public SpeedLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public QDRecyclerView getQDRecycleView() {
        return recyclerView;
    }

    private RecyclerView.OnScrollListener internalScrollListener;

    public static interface ScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    public void setQDOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        initScrollListener();
    }

    /**
     * Built only once and shared by both the scroll forwarding and paging; setOnScrollListener
     * replaces any listener installed through that same method.
     */
    private void initScrollListener() {
        if (recyclerView != null && internalScrollListener == null) {
            internalScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (scrollListener != null) {
                        scrollListener.onScrollStateChanged(recyclerView, newState);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (scrollListener != null) {
                        scrollListener.onScrolled(recyclerView, dx, dy);
                    }

                    // Paging starts only when there are at least 10 content items. With 8 items,
                    // reaching the bottom does nothing. With 10 or more, a downward scroll (dy >
                    // 0) whose last visible position is the last index shows the footer spinner.
                    // onLoadMore then fires once, until onChanged clears loadMoreRequested or
                    // paging is marked complete.
                    if (loadMoreListener != null && loadMoreEnabled) {
                        int totalRealDataCount = 0;
                        RecyclerView.Adapter adapter = QDRefreshLayoutOld.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            if (adapter instanceof BaseRecyclerAdapter) {
                                totalRealDataCount = ((BaseRecyclerAdapter) adapter).refreshContentItemCount();
                            } else {
                                totalRealDataCount = adapter.getItemCount();
                            }
                        }
                        if (totalRealDataCount >= 10) {
                            try {
                                if (getLastVisiblePosition() == layoutManager.getItemCount() - 1 && dy > 0)
                                {
                                    setLoadMoring(true);
                                    if (!loadMoreRequested && !loadMoreComplete)
                                    {
                                        loadMoreRequested = true;
										loadMoreListener.onLoadMore();
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.exception(ex);
                            }
                        }
                    }
                }
            };
            recyclerView.setOnScrollListener(internalScrollListener);
        }
    }

    /**
     * True stops further onLoadMore calls; the value is mirrored to the adapter for its footer.
     */
    public void setLoadMoreComplete(boolean arg) {
        loadMoreComplete = arg;
        if (adapter != null) {
            adapter.setLoadMoreComplete2(loadMoreComplete);
        }
    }

    public void setLoadMoreEnable(boolean arg) {
        loadMoreEnabled = arg;
        if (adapter != null) {
            adapter.setLoadMoreEnabled(loadMoreEnabled);
        }
    }

	/**
	 * Passing false also clears the pending load-more request; passing true resets the adapter
	 * load-more footer.
	 */
	private void setLoadMoring(boolean arg) {
		// Clearing the request here is what lets the next bottom scroll fire onLoadMore again.
		if (!arg) {
			loadMoreRequested = false;
		}
		if (adapter != null) {
			adapter.setShowLoadingMore(arg);
			if (arg) {
				// The footer is notified only when showing the spinner.
				adapter.notifyFooterChanged(0);
			}
		}
	}

    /**
     * Value in pixels, used the next time the empty state is shown.
     */
    public void setEmptyLayoutPadingTop(int padding) {
        this.emptyPaddingTop = padding;
    }

    public void setDispatchTouchListener(QDRefreshLayoutOld.DispatchTouchListener listener) {
        dispatchTouchListener = listener;
    }

    /**
     * Applies to the recycler once it exists, otherwise to this layout itself.
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        if (recyclerView != null) {
            recyclerView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        } else {
            super.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
        }
    }

    /**
     * Kept here for updateEmptyState and also passed on to the recycler.
     */
    public void setLockInLast(boolean lockInLast) {
        this.lockInLast = lockInLast;
        if (recyclerView != null) {
            recyclerView.setLockInLast(lockInLast);
        }
    }

    /**
     * False stops data changes from updating or hiding the empty overlay.
     */
    public void setIsEmpty(boolean arg) {
        updateOnDataChange = arg;
    }

    public static interface EmptyViewCallback {
        void onEmptyClick();
    }

    public void setEmptyViewCallBack(QDRefreshLayoutOld.EmptyViewCallback callback) {
        emptyCallback = callback;
    }

    public void setErrorDataViewCallBack(QDRefreshLayoutOld.ErrorDataViewCallback callback) {
        errorCallback = callback;
    }

    /**
     * The container holding the recycler and any inflated error and empty overlays.
     */
    public FrameLayout getFrameLayout() {
        return contentContainer;
    }

    /**
     * Reports the requested state, so it is true during the 200ms before the spinner appears.
     */
    public boolean getIsLoading()
    {
        return refreshing;
    }

    /**
     * The last BaseRecyclerAdapter passed to setAdapter, or null if none was.
     */
    public BaseRecyclerAdapter getAdapter(){
        return adapter;
    }

}
