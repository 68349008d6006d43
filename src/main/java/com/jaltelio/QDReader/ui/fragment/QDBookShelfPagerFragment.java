/*
 * Shows the user's book shelf in a pager page, as a grid or a list chosen by the SettingListType
 * config, and keeps it in step with cloud sync, downloads, purchases and the screens it opens.
 * Book data arrives through the presenter's showBooks and showMoreBooks calls and goes into the
 * shared bookShelfItems list. setupBookShelfView or refreshBookShelfData then hands that list to
 * whichever adapter is active. Sync results, adapter edits, menu actions and activity results all
 * route through finishLoading, which either applies a pending preload book or asks the presenter
 * to reload for the current statistics. The statistics object is the shelf filter that the menu,
 * both adapters and the parent fragment's choose button share.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.bll.callback.QDBookDownloadCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfHelper;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.BookShelfSyncManager;
import com.jaltelio.QDReader.component.bll.manager.CategoryManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingInfoItem;
import com.jaltelio.QDReader.component.event.PayEvent;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.ChannelCodes;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.event.ScrollStateEvent;
import com.jaltelio.QDReader.readerengine.cache.PageCache;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BaseBookShelfAdapter;
import com.jaltelio.QDReader.ui.adapter.BookShelfAdapter2;
import com.jaltelio.QDReader.ui.adapter.BookShelfGridAdapter;
import com.jaltelio.QDReader.ui.activity.BookShelfActivity;
import com.jaltelio.QDReader.ui.activity.BookShelfCategoryEditActivity;
import com.jaltelio.QDReader.ui.activity.BrowserHistoryActivity;
import com.jaltelio.QDReader.ui.activity.FileBrowserActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.NewUserTrainingDetailActivity;
import com.jaltelio.QDReader.ui.activity.SweepActivity;
import com.jaltelio.QDReader.ui.contract.BookShelfContract;
import com.jaltelio.QDReader.ui.dialog.OptionListDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderBaseDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.VolumeBookDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.WholeBookDialog;
import com.jaltelio.QDReader.ui.presenter.BookShelfPresenter;
import com.jaltelio.QDReader.ui.view.bookshelfview.BookShelfMaterialView;
import com.jaltelio.QDReader.ui.widget.PopupMenu;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.QDUIBookShelfHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QDBookShelfPagerFragment extends BasePagerFragment implements Handler.Callback, BookShelfContract.BookShelfView {
    /**
     * Both views stay null until initViews runs, so callbacks that can fire earlier check them for
     * null first.
     */
    public BookShelfMaterialView bookShelfView;
    public BookShelfAdapter2 listAdapter;
    /**
     * Only one of the two adapters is normally live. The menu's layout and sort toggles set both
     * to null so that the next setup builds a fresh one.
     */
    private BookShelfGridAdapter gridAdapter;
    /**
     * The one list both adapters are given. showBooks and showMoreBooks clear it and refill it in
     * place, so an adapter that holds it sees new items after notifyDataSetChanged.
     */
    private ArrayList<BookShelfItem> bookShelfItems = new ArrayList<>();
    /**
     * Read from config in setupBookShelfView. Only listType steers the layout: 0 builds the grid,
     * any other value builds the list.
     */
    private int displayType;
    private int listType;
    /**
     * The current shelf filter. Its type picks the extra menu items (1 or null gives import, 2
     * gives rename and remove) and decides whether an empty result resets to a type 1 filter.
     */
    private BookStatistics statistics;
    /**
     * 0 on the first load and 1 afterwards. A pull to refresh or a finished showBooks sets it to
     * 1, and the sync callback passes it to finishLoading so later syncs skip the full loading
     * view.
     */
    private int refreshMode = 0;
    private BookShelfContract.BookShelfPresenter presenter;
    private PopupMenu moreMenu;
    /**
     * True only while a sync started by a pull to refresh is running. It lets the sync callback
     * show success or error toasts for user-triggered syncs and stay quiet for the silent sync
     * done on first show.
     */
    private boolean isSyncing = false;
    /**
     * Carries the category delete result from the worker thread in showRemoveGroupDialog back to
     * handleMessage.
     */
    private UiHandler handler;
    private ImageView activityIcon;
    /**
     * Running sum of vertical scroll distance, used for the three-screen threshold in onScrolled.
     * It is reset to 0 on first show and when the shelf is scrolled back to position 0.
     */
    private int scrollOffset = 0;
    /**
     * Last action URL read from the cloud activity config. The icon's click listener uses it for
     * every channel except cepingtuan.
     */
    private String activityActionUrl = "";
    private ImageView newUserTaskIconView;

    /**
     * Lets toggleListType and toggleSortType tell the menu which setting flipped after the new
     * value has been saved. Each caller fills in only the method it needs.
     */
    public interface LayoutSortCallback {
        void onListTypeChanged();

        void onSortTypeChanged();
    }

    /**
     * Pull to refresh marks the sync as user-triggered so the sync callback shows toasts, then
     * syncs the whole shelf.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshMode = 1;
            isSyncing = true;
            BookShelfSyncManager.getInstance().syncAll(syncListener);
        }
    };

    /**
     * Handles every shelf sync result. Whatever the code, the shelf is reloaded through
     * finishLoading(refreshMode) and isSyncing is cleared afterwards.
     */
    private BookShelfSyncManager.SyncCallback syncListener = new BookShelfSyncManager.SyncCallback() {
        @Override
        public void onResult(int res, int count, String error) {
            switch (res) {
                case 0:
                // 0 and -20029 are both handled as success.
                case -20029:
                    String msg = "";
                    // A success toast appears only for a user-triggered sync, or for a background
                    // sync that changed at least one book, and only while the fragment is
                    // attached. For example, isSyncing false with count 0 gives no toast, while
                    // count 2 shows one.
                    if (!isSyncing && count < 1) {
                        msg = "";
                    } else if (isAdded()) {
                        msg = activity.getResources().getString(R.string.sync_bookshelf_success);
                    }
                    if (msg.length() > 0) {
                        QDToast.show(activity, msg, true, ToastUtil.getToastParent(activity));
                    }
                    break;
                // 401 is left without a toast, but the shared reload after the switch still runs.
                case 401:
                    break;
                // -20030 shows its mapped message, records the LoginFailed setting and starts a
                // login. After a successful login the shelf loads again, and the page cache is
                // reset when the login flow ends.
                case -20030:
                    QDToast.show(activity, ErrorCode.getResultMessage(res), false, ToastUtil.getToastParent(activity));
                    QDConfig.getInstance().SetSetting("SettingLoginOut", "LoginFailed");
                    BookShelfSyncManager.getInstance().loginAndNotify(activity, new BookShelfSyncManager.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            finishLoading(refreshMode);
                        }

                        @Override
                        public void onFinish() {
                            PageCache.getInstance().resetCache();
                        }
                    });
                    break;
                default:
                    // Errors are shown only for user-triggered syncs, so the silent sync on first
                    // show fails without a message.
                    if (isSyncing) {
                        QDToast.show(activity, error, false, ToastUtil.getToastParent(activity));
                    }
                    break;
            }
            finishLoading(refreshMode);
            isSyncing = false;
        }
    };

    /**
     * Receives events from whichever adapter is active, whether grid or list.
     */
    private BaseBookShelfAdapter.OnBookShelfListener adapterListener = new BaseBookShelfAdapter.OnBookShelfListener() {
        @Override
        public void onDataChanged() {
        }

        @Override
        public void onEditStart() {
            // Starting edit mode runs the non-initial branch of finishLoading, which calls onHide
            // on both adapters and then reloads.
            finishLoading(1);
        }

        @Override
        public void onBookChecked(long bookId, boolean checked) {
        }

        @Override
        public void onBookRemoved(long categoryId) {
            // When the shelf is empty after a removal, the filter falls back to a fresh type 1
            // statistics. Otherwise the presenter recounts the current filter.
            if (bookShelfItems == null || bookShelfItems.size() == 0) {
                resetStatistics();
            } else if (presenter != null) {
                presenter.updateStatistics(1, statistics);
            }
        }

        @Override
        public void onItemAction(BookShelfItem item, int position) {
            showBookDialog(item, position);
        }
    };

    /**
     * Any download event for a book redraws that book's holders. Statistics are recounted only
     * when no download tasks are left or on error code -10004.
     */
    private QDBookDownloadCallback downloadCallback = new QDBookDownloadCallback() {
        @Override
        protected void onDownloadProgress(long bookId, int progress) {
            updateDownloadProgress(bookId);
        }

        @Override
        protected void onDownloadUpdated(long bookId, int status) {
            updateDownloadProgress(bookId);
        }

        @Override
        protected void onDownloadStarted(long bookId) {
            updateDownloadProgress(bookId);
        }

        @Override
        protected void onDownloadFinished(long bookId) {
            updateDownloadProgress(bookId);
            // Waiting until the queue is empty avoids recounting the shelf after every book in a
            // batch download.
            if (!QDBookDownloadManager.getInstance().hasTasks()) {
                if (presenter != null) {
                    presenter.updateStatistics(1, statistics);
                }
            }
        }

        @Override
        protected void onDownloadError(long bookId, int errorCode, String errorMsg) {
            // Only error code -10004 gets a toast and a recount. Other download errors are passed
            // over here.
            if (errorCode == -10004) {
                QDToast.show(activity, errorMsg, false, ToastUtil.getToastParent(activity));
                if (presenter != null) {
                    presenter.updateStatistics(1, statistics);
                }
            }
        }
    };
    /**
     * Holds the volume or whole-book purchase dialog. Opening another one dismisses this first, so
     * at most one is kept.
     */
    private BatchOrderBaseDialog purchaseDialog;
    /**
     * Kept between taps on the same book so the dialog can be refreshed instead of rebuilt.
     */
    private BatchOrderDialog singleBookDialog;
    private BroadcastReceiver chargeReceiver;
    /**
     * Routes charge results from the receiver registered in onResume to onChargeStateChanged.
     */
    private ChargeReceiver.PayResultCallback chargeCallback = new ChargeReceiver.PayResultCallback() {
        @Override
        public void onPayResult(int result) {
            onChargeStateChanged(result);
        }
    };

    @Override
    public void setPresenter(BookShelfContract.BookShelfPresenter presenter) {
        // A null presenter is ignored by bindPresenter, so the one built in onCreate stays.
        bindPresenter((BookShelfContract.BookShelfPresenter) presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes handleNewUserEvent to the bus. onDestroy unregisters it.
        EventBus.getInstance().register(this);
        handler = new UiHandler(this);
        // The default presenter. setPresenter can replace it later with a non-null one.
        presenter = new BookShelfPresenter(this);
        recordEvent(getResources().getString(R.string.qd_P_BookShelf), false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_shelf;
    }

    @Override
    protected void initViews() {
        super.initViews();
        activityIcon = contentView.findViewById(R.id.imgBookShelfActivityIcon);
        newUserTaskIconView = contentView.findViewById(R.id.newUserTaskIcon);
        // Opens the new-user training screen and records a click event for the floating icon.
        newUserTaskIconView.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), NewUserTrainingDetailActivity.class));
            trackNewUserEvent("click");
        });
        bookShelfView = contentView.findViewById(R.id.bookshelf_booklist);
        bookShelfView.setOnRefreshListener(refreshListener);
        bookShelfView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (activityIcon != null) {
                    // The activity icon is shown only while the list sits at its very top, where
                    // canScrollVertically(-1) is false, and is hidden once it scrolls.
                    if (!bookShelfView.getRecyclerView().canScrollVertically(-1)) {
                        activityIcon.setVisibility(View.VISIBLE);
                    } else {
                        activityIcon.setVisibility(View.GONE);
                    }
                }
                // Stops tracking once the preference is set. scrollOffset sums dy, so scrolling
                // back up lowers it again; with a 2000px screen the state switches at 6000px.
                if (!PreferenceUtil.getBoolean(activity, "NEW_USE_SCROLL_TOP")) {
                    // tell the main tab whether the shelf has been scrolled past three screen heights
                    scrollOffset += dy;
                    if (scrollOffset >= ScreenUtil.getScreenHeight() * 3) {
                        ScrollStateEvent scrollEvent = new ScrollStateEvent(MainGroupActivity.TAB_BOOKSHELF, 1);
                        EventBus.getInstance().post(scrollEvent);
                    } else if (scrollOffset < ScreenUtil.getScreenHeight() * 3) {
                        ScrollStateEvent scrollEvent = new ScrollStateEvent(MainGroupActivity.TAB_BOOKSHELF, 0);
                        EventBus.getInstance().post(scrollEvent);
                    }
                }
            }
        });

        // Makes sure a statistics object exists before the first load and syncs the parent's
        // choose button label.
        refreshStatistics();
    }

    @Override
    public void onFragmentVisibilityChanged(boolean currentlyVisible, boolean isFragmentChanged) {
        if (currentlyVisible) {
            // The track event is sent on every visible change, before the early returns below.
            trackData(this, new HashMap<>());
        }
        // Ignores a visible event when the base class does not consider the page currently
        // visible.
        if (currentlyVisible && !isCurrentlyVisible()) {
            return;
        }
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && fragmentActivity instanceof MainGroupActivity) {
            // Under MainGroupActivity, events are dropped when the parent fragment is not the
            // current tab, unless the fragment itself changed.
            if (!((MainGroupActivity) fragmentActivity).isFragmentCurrent(getParentFragment()) && !isFragmentChanged) {
                return;
            }
        }
        super.onFragmentVisibilityChanged(currentlyVisible, isFragmentChanged);
        if (currentlyVisible) {
            // The first time the page is shown, it resets the scroll sum, shows the loading view
            // through mode 0 and starts a silent sync, with isSyncing left false.
            if (!firstShown) {
                firstShown = true;
                scrollOffset = 0;
                finishLoading(0);
                BookShelfSyncManager.getInstance().syncAll(syncListener);
            }
            if (activityIcon != null) {
                if (!bookShelfView.getRecyclerView().canScrollVertically(-1)) {
                    activityIcon.setVisibility(View.VISIBLE);
                } else {
                    activityIcon.setVisibility(View.GONE);
                }
            }
            if (bookShelfView != null) {
                Logger.e("yw.qd", "book shelf pager changeDailyData: ");
                bookShelfView.showCardAnimated();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1, sent by showRemoveGroupDialog's worker, is handled. Returning false lets
        // the handler treat every message as not consumed.
        switch (msg.what) {
            case 1:
                // result of deleting a category
                boolean success = msg.arg1 == 1 ? true : false;
                if (success) {
                    resetStatistics();
                }
                break;
        }
        return false;
    }

    /**
     * Drops the current filter for a new type 1 statistics and reloads in mode 0, with the loading
     * view. showBooks, the remove-book path, a deleted category and the 1017 result from the batch
     * screen all use it.
     */
    public void resetStatistics() {
        statistics = new BookStatistics(1);
        finishLoading(0);
        BookShelfFragment parentFragment = (BookShelfFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.updateChooseButton();
        }
    }

    /**
     * Unlike resetStatistics, it keeps an existing filter and only creates one when none exists
     * yet. It does not reload the shelf.
     */
    public void refreshStatistics() {
        if (statistics == null) {
            statistics = new BookStatistics(1);
        }
        BookShelfFragment parentFragment = (BookShelfFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.updateChooseButton();
        }
    }

    public BookStatistics getStatistics() {
        return statistics;
    }

    private void setupBookShelfView() {
        // The settings are stored as strings. The list type defaults to "1", which gives the list
        // layout, and Integer.valueOf throws on a non-numeric value.
        displayType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingDisplayType", "0"));
        listType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingListType", "1"));
        bookShelfView.setEmptyViewInfoFull(getResources().getString(R.string.zanwu_zuopin),
                R.drawable.v7_ic_empty_book_or_booklist,
                true, "",
                "", getResources().getString(R.string.find_more_book));
        bookShelfView.setIsEmpty(false);
        bookShelfView.setEmptyViewCallBack(new QDOverScrollRefreshLayout.EmptyViewListener() {

            @Override
            public void onEmptyButtonClick() {
                Intent intent = new Intent();
                intent.setClass(activity, MainGroupActivity.class);
                intent.putExtra("MainScreen", 1);
                activity.startActivity(intent);
            }

            @Override
            public void onEmptyLinkClick() {
            }
        });
        bookShelfView.setEmptyLayoutPadingTop(DensityUtil.dipToPx(60.0f));
        if (listType == 0) {
            setupGridAdapter();
        } else {
            setupListAdapter();
        }
    }

    /**
     * The adapter is made only once; the side padding and the item width sized for it are worked
     * out on every call, so a later call sets the same padding as the first.
     */
    private void setupGridAdapter() {
        int padding = DensityUtil.dipToPx(12.0f);
        if (gridAdapter == null) {
            gridAdapter = new BookShelfGridAdapter(activity, false, true);
            gridAdapter.setActionListener(adapterListener);
            gridAdapter.setDialogTitle(fragmentName);
        }
        // Splits the space left after the fixed-width columns into gaps and halves it for the side
        // padding. For example, with a 1080px screen, a 279px column and 3 columns: (1080 - 837) /
        // 4 = 60, then 60 / 2 = 30px padding. The item width is then (1080 - 60) / 3 = 340px.
        padding = (ScreenUtil.getScreenWidth() - DensityUtil.dipToPx(93.0f) * gridAdapter.getColumnCount())
                / (gridAdapter.getColumnCount() + 1) / 2;
        int itemWidth = (ScreenUtil.getScreenWidth() - padding * 2)
                / gridAdapter.getColumnCount();
        gridAdapter.setItemWidth(itemWidth);
        gridAdapter.setGroupMode(false);
        gridAdapter.setItems(bookShelfItems);
        gridAdapter.setStatistics(statistics);
        bookShelfView.setRowCount(gridAdapter.getColumnCount());
        bookShelfView.setAdapter(gridAdapter);
        bookShelfView.setIsEmpty(bookShelfItems.size() == 0);
        // Padding is set on the RecyclerView itself, so setupListAdapter has to set it back to 0
        // when switching to the list.
        bookShelfView.getRecyclerView()
                .setPadding(padding, 0, padding, 0);
        // Notifies the adapter only when the RecyclerView is not busy.
        if (isViewReady()) {
            gridAdapter.notifyDataSetChanged();
            bookShelfView.showEmptyData();
        }
    }

    private void setupListAdapter() {
        // The list adapter is built once and reused. The flags passed to it are fixed here.
        if (listAdapter == null) {
            listAdapter = new BookShelfAdapter2(activity, false, true, true);
            listAdapter.setDialogTitle(fragmentName);
            listAdapter.setActionListener(adapterListener);
        }
        listAdapter.setGroupMode(false);
        listAdapter.setData(bookShelfItems);
        listAdapter.setStatistics(statistics);
        bookShelfView.setRowCount(1);
        bookShelfView.setAdapter(listAdapter);
        bookShelfView.setIsEmpty(bookShelfItems.size() == 0);
        bookShelfView.getRecyclerView().setPadding(0, 0, 0, 0);
        if (isViewReady()) {
            listAdapter.notifyDataSetChanged();
            bookShelfView.showEmptyData();
        }
    }

    @Override
    public void showBooks(ArrayList<BookShelfItem> items) {
        if (bookShelfItems.size() > 0) {
            bookShelfItems.clear();
        }

        bookShelfView.setRefreshing(false);

        bookShelfItems.addAll(items);
        // An empty result under a non-type-1 filter switches to the type 1 filter and reloads. For
        // example, after the last book leaves a category with type 2, the shelf reloads under a
        // type 1 statistics.
        if (bookShelfItems.size() == 0 && (statistics != null && statistics.type != 1)) {
            resetStatistics();
        } else {
            refreshStatistics();
        }

        updateFirstBookInfo();
        setupBookShelfView();
        // Loads after the first use mode 1, so the sync callback skips the loading view.
        refreshMode = 1;
    }

    @Override
    public void showMoreBooks(ArrayList<BookShelfItem> items) {
        if (bookShelfItems.size() > 0) {
            bookShelfItems.clear();
        }
        bookShelfItems.addAll(items);
        refreshBookShelfData();
    }

    /**
     * Pushes bookShelfItems into the existing adapter instead of creating one. If both adapters
     * exist, the list adapter takes precedence and the grid is left untouched.
     */
    public void refreshBookShelfData() {
        bookShelfView.setRefreshing(false);
        bookShelfView.stopCardLoading();
        // Same empty-result rule as in showBooks, so a non-type-1 filter with no books falls back
        // to the type 1 filter.
        if (bookShelfItems.size() == 0 && (statistics != null && statistics.type != 1)) {
            resetStatistics();
        } else {
            refreshStatistics();
        }
        if (listAdapter != null) {
            listAdapter.setGroupMode(false);
            listAdapter.setData(bookShelfItems);
            listAdapter.setStatistics(statistics);
            if (isViewReady()) {
                bookShelfView.setIsEmpty(bookShelfItems.size() == 0);
                listAdapter.notifyDataSetChanged();
                bookShelfView.showEmptyData();
            }
        } else if (gridAdapter != null) {
            gridAdapter.setGroupMode(false);
            gridAdapter.setItems(bookShelfItems);
            gridAdapter.setStatistics(statistics);
            if (isViewReady()) {
                bookShelfView.setIsEmpty(bookShelfItems.size() == 0);
                gridAdapter.notifyDataSetChanged();
                bookShelfView.showEmptyData();
            }
        }
    }

    public void bindPresenter(BookShelfContract.BookShelfPresenter presenter) {
        // A null argument leaves the current presenter in place.
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    private boolean isViewReady() {
        // True when the RecyclerView is idle or not busy, meaning it is in a state where the
        // adapter can be notified.
        return bookShelfView != null && (bookShelfView.isRecyclerViewIdle() || !bookShelfView.isRecyclerViewBusy());
    }

    /**
     * Mode 0 shows the full loading view. Any other mode calls onHide on both adapters instead.
     * After that, a pending book id from either adapter is applied locally; without one, the
     * presenter reloads for the current statistics and mode.
     */
    public void finishLoading(int mode) {
        if (mode == 0) {
            if (bookShelfView != null) {
                bookShelfView.showLoadingView();
            }
        } else {
            if (listAdapter != null) {
                listAdapter.onHide();
            }

            if (gridAdapter != null) {
                gridAdapter.onHide();
            }
        }


        // Each adapter can hold a lastBookId greater than 0. Both are cleared here so the same
        // book is handled once.
        if ((listAdapter != null && listAdapter.lastBookId > 0)
                || (gridAdapter != null && gridAdapter.lastBookId > 0)) {

            long bookId = 0;
            if (listAdapter != null && listAdapter.lastBookId > 0) {
                bookId = listAdapter.lastBookId;
                listAdapter.lastBookId = 0;
            }

            // If both adapters hold an id, the grid's value overwrites the list's.
            if (gridAdapter != null && gridAdapter.lastBookId > 0) {
                bookId = gridAdapter.lastBookId;
                gridAdapter.lastBookId = 0;
            }
            // Sorts the shelf and clears that book's preload flag, then refreshBookShelfData hands
            // the sorted list to the adapter. The presenter is not called in this branch.
            markPreloadDone(bookId);
            refreshBookShelfData();
        } else if (presenter != null) {
            presenter.updateStatistics(mode, statistics);
        }

        // The activity icon is re-evaluated after every load, whichever branch ran.
        updateActivityIcon();
    }

    @Subscribe
    public void handleNewUserEvent(PayEvent payResultEvent) {
        if (payResultEvent == null) {
            return;
        }
        Object[] objects = payResultEvent.getArgs();
        switch (payResultEvent.getType()) {
            case 903:
                if (objects == null || objects.length <= 0 || !(objects[0] instanceof Boolean)) {
                    return;
                }
                boolean isInTime = (boolean) objects[0];
                // The impression is tracked only when the icon changes from gone to shown, so
                // repeated 903 events do not count it twice.
                if (isInTime && newUserTaskIconView != null && newUserTaskIconView.getVisibility() == View.GONE) {
                    trackNewUserEvent("impression");
                }
                newUserTaskIconView.setVisibility(isInTime ? View.VISIBLE : View.GONE);
                // The image shows the free-gift icon while a gift is available and the task icon
                // otherwise.
                newUserTaskIconView.setImageResource(NewUserTrainingInfoItem.getInstance().isGiftAvailable() ? R.drawable.new_user_float_free_icon : R.drawable.new_user_float_task_icon);
                // The footer goes on the adapter that matches listType: 0 is the grid and anything
                // else is the list.
                if (listType == 0) {
                    gridAdapter.setShowFooter(isInTime);
                } else {
                    listAdapter.setShowFooter(isInTime);
                }
                break;
        }
    }

    private void trackNewUserEvent(String eventName) {
        AutoTrackerItem item = new AutoTrackerItem();
        item.setEvent(eventName);
        item.setPn("QDBookShelfPagerFragment");
        item.setCol("activityicon");
        item.setDt("5");
        // The ex2 field combines a fixed prefix with the remote config's new_user string.
        item.setEx2("abtest_new_user_" + FirebaseRemoteConfig.getInstance().getString("new_user"));
        AutoTracker.trackItem(item);
    }

    /**
     * Replaces the current filter and reloads it through finishLoading. onActivityResult uses this
     * for case 1035.
     */
    public void updateStatistics(int mode, BookStatistics statistics) {
        this.statistics = statistics;
        finishLoading(mode);
    }

    private void updateDownloadProgress(long bookId) {
        // Only one adapter gets the update, and the list adapter is preferred when both exist.
        if (listAdapter != null) {
            listAdapter.updateBookHolders(bookId);
        } else if (gridAdapter != null) {
            gridAdapter.updateDownloadState(bookId);
        }
    }

    /**
     * Picks the purchase dialog from the book's type. Series books are checked before whole-sale
     * books, so a book that is both gets the volume dialog.
     */
    private void showBookDialog(final BookShelfItem item, int position) {
        if (item != null && item.getBookItem() != null) {
            final BookItem bookItem = item.getBookItem();
            if (bookItem.isSeriesBook()) {
                if (purchaseDialog != null) {
                    purchaseDialog.dismiss();
                    purchaseDialog = null;
                }
                purchaseDialog = new VolumeBookDialog(activity, bookItem.QDBookId, bookItem.BookName);
                if (!purchaseDialog.isShowing()) {
                    purchaseDialog.show();
                }
            } else if (bookItem.isWholeSale()) {
                if (purchaseDialog != null) {
                    purchaseDialog.dismiss();
                    purchaseDialog = null;
                }
                purchaseDialog = new WholeBookDialog(activity, bookItem.QDBookId, bookItem.BookName);
                if (!purchaseDialog.isShowing()) {
                    purchaseDialog.show();
                }
            } else {
                // A second tap on the same book reuses the open single-book dialog, moving it to
                // the book's saved position and reloading chapters. A different book dismisses it
                // and builds a new one.
                if (singleBookDialog != null && bookItem.QDBookId == singleBookDialog.getBookId()) {
                    singleBookDialog.setBookAndChapter(bookItem.QDBookId, bookItem.Position);
                    singleBookDialog.reloadChapters();
                } else {
                    if (singleBookDialog != null) {
                        singleBookDialog.dismiss();
                        singleBookDialog = null;
                    }
                    singleBookDialog = new BatchOrderDialog(activity, bookItem.QDBookId, bookItem.Position);
                    singleBookDialog.setFromPage("BookShelf");
                }
                if (!singleBookDialog.isShowing()) {
                    singleBookDialog.show();
                }
            }
        }
    }

    public void showMoreMenu(View anchor) {
        // The popup is built once and then cleared on each open, so its items always match the
        // current filter type.
        if (moreMenu == null) {
            moreMenu = new PopupMenu(activity, fragmentName);
        } else {
            moreMenu.clear();
        }
        moreMenu.addItem(AppContext.getInstance().getResources().getString(R.string.batch_manager), R.drawable.v7_ic_guanli_heise);
        moreMenu.addItem(QDUIBookShelfHelper.getSortTypeName(AppContext.getInstance()),
                moreMenu.getSortIcon());
        moreMenu.addItem(QDUIBookShelfHelper.getListTypeName(AppContext.getInstance()),
                moreMenu.getListTypeIcon());
        // Item positions depend on the filter. With type 1 or null there are six items (batch,
        // sort, layout, import, scan, history). Type 2 has seven (batch, sort, layout, rename,
        // remove, scan, history). Any other type has five (batch, sort, layout, scan, history).
        if (statistics == null || statistics.type == 1) {
            moreMenu.addItem(AppContext.getInstance().getResources().getString(R.string.daoru_bendishu), R.drawable.v7_ic_daoru_heise);
        } else if (statistics.type == 2) {
            moreMenu.addItem(AppContext.getInstance().getResources().getString(R.string.rename_category), R.drawable.v7_ic_bianji_heise);
            moreMenu.addItem(AppContext.getInstance().getResources().getString(R.string.cancel_category), R.drawable.v7_ic_shanchu_heise);
        }
        moreMenu.addItem(AppContext.getInstance().getResources().getString(R.string.saoyisao), R.drawable.v7_ic_saoyisao_heise);
        moreMenu.addItem(AppContext.getInstance().getResources().getString(R.string.liulan_jilu), R.drawable.v7_ic_liulanjilu_heise);
        // Dismissing the menu or picking an item removes the night mode guide overlay, if one is
        // shown.
        moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                removeNightModeGuide();
            }
        });

        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                removeNightModeGuide();
                BookShelfFragment bookShelfFragment = (BookShelfFragment) getParentFragment();
                // menu positions shift with the category type, see the items added above
                switch (position) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(activity, BookShelfActivity.class);
                        // The current filter goes to the batch screen, and the 5002 result is
                        // handled in onActivityResult.
                        intent.putExtra("selected_statistics", statistics);
                        intent.putExtra(getResources().getString(R.string.IsEdit), true);
                        // The batch screen opens only when the parent fragment exists, and it is
                        // started from the host activity.
                        if (bookShelfFragment != null) {
                            activity.startActivityForResult(intent, 5002);
                            recordEvent(getResources().getString(R.string.qd_A17), false);
                        }
                        break;
                    case 1:
                        toggleSortType(new LayoutSortCallback() {
                            @Override
                            public void onSortTypeChanged() {
                                // Both adapters are dropped so the next showBooks builds one with
                                // the new sort order. The mode 0 reload shows the loading view
                                // meanwhile.
                                gridAdapter = null;
                                listAdapter = null;
                                if (presenter != null) {
                                    presenter.updateStatistics(0, statistics);
                                }
                            }

                            @Override
                            public void onListTypeChanged() {
                            }
                        });
                        break;
                    case 2:
                        toggleListType(new LayoutSortCallback() {
                            @Override
                            public void onListTypeChanged() {
                                // Dropping both adapters lets setupBookShelfView build the adapter
                                // for the new layout instead of reusing the old one.
                                gridAdapter = null;
                                listAdapter = null;
                                if (presenter != null) {
                                    presenter.updateStatistics(0, statistics);
                                }
                            }

                            @Override
                            public void onSortTypeChanged() {
                            }
                        });
                        break;
                    // Position 3 is import for type 1 or null, rename for type 2 and scan for any
                    // other type.
                    case 3:
                        if (statistics == null || statistics.type == 1) {
                            intent = new Intent();
                            intent.setClass(activity, FileBrowserActivity.class);
                            activity.startActivityForResult(intent, 1037);
                            activity.trackEvent((getResources().getString(R.string.qd_A15)), false);
                        } else if (statistics.type == 2) {
                            intent = new Intent(activity, BookShelfCategoryEditActivity.class);
                            // The rename screen is started from the parent fragment with request
                            // code 1034. Its new name is applied in onActivityResult.
                            intent.putExtra("categoryId", (int) statistics.refId);
                            intent.putExtra("categoryName", statistics.label);
                            if (bookShelfFragment != null) {
                                bookShelfFragment.startActivityForResult(intent, 1034);
                                activity.overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
                            }
                        } else {
                            openSweep();
                        }
                        break;
                    // Position 4 is scan for type 1 or null, remove for type 2 and history for any
                    // other type.
                    case 4:
                        if (statistics == null || statistics.type == 1) {
                            openSweep();
                        } else if (statistics.type == 2) {
                            showRemoveGroupDialog((int) statistics.refId);
                        } else {
                            openBrowserHistory();
                        }
                        break;
                    // Position 5 is history for type 1 or null and scan for type 2. Other types
                    // have no item at this position.
                    case 5:
                        if (statistics == null || statistics.type == 1) {
                            openBrowserHistory();
                        } else if (statistics.type == 2) {
                            openSweep();
                        }
                        break;
                    // Position 6 exists only in the seven-item type 2 menu, where it is history.
                    case 6:
                        if (statistics.type == 2) {
                            openBrowserHistory();
                        }
                        break;
                }

            }
        });
        moreMenu.show(anchor, false);
    }


    private void openSweep() {
        Intent sIntent = new Intent();
        sIntent.setClass(activity, SweepActivity.class);
        activity.startActivity(sIntent);
        activity.trackEvent((getResources().getString(R.string.qd_A16)), false);
    }

    private void openBrowserHistory() {
        ChannelCodes.reportFailure(true, -1L, -1L, (String) null, "A37");
        Intent intent = new Intent();
        intent.setClass(activity, BrowserHistoryActivity.class);
        activity.startActivity(intent);
        activity.trackEvent((activity.getString(R.string.qd_A26)), false);
    }

    /**
     * Offers one red remove option. Picking it deletes the category on a pool thread, and the
     * success flag comes back as message 1 with arg1 set to 1 or 0.
     */
    private void showRemoveGroupDialog(final int categoryId) {
        List<OptionListDialog.OptionItem> items = new ArrayList<>();
        items.add(new OptionListDialog.OptionItem(getResources().getString(R.string.cancel_category), ContextCompat.getColor(getContext(), R.color.color_ed424b)));
        new OptionListDialog(activity)
                .setTitle(getResources().getString(R.string.remove_group_hint))
                .setItems(items)
                .setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(int position) {
                        ThreadPool.getInstance(1).submit(new Runnable() {
                            @Override
                            public void run() {
                                boolean result = CategoryManager.getInstance().deleteCategory(categoryId);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.arg1 = result ? 1 : 0;
                                handler.sendMessage(msg);
                            }
                        });

                    }
                })
                .show();
    }

    /**
     * Sets up the floating activity icon. The cepingtuan channel always shows a bundled image that
     * opens Urls.getCePingTuanUrl() in the browser. Other channels show the cloud-config icon only
     * inside its time window and open the stored action URL as a link.
     */
    public void updateActivityIcon() {
        if (activityIcon != null) {
            // Clearing the image first means nothing old stays shown when no image is set below.
            activityIcon.setImageDrawable(null);
        }
        if (!isAdded()) {
            return;
        }
        JSONObject item = CloudConfig.getInstance().getActivityIcon();
        String channel = com.jaltelio.QDReader.core.config.AppConfig.getInstance().getChannel();
        String clickUrl = null;
        if ("cepingtuan".equalsIgnoreCase(channel)) {
            clickUrl = Urls.getCePingTuanUrl();
        } else {
            clickUrl = activityActionUrl;
        }
        if ("cepingtuan".equalsIgnoreCase(channel)) {
            activityIcon.setVisibility(View.VISIBLE);
            activityIcon.setImageResource(R.drawable.bookshelf_cepingtuan);
        } else if (item == null) {
            activityIcon.setVisibility(View.GONE);
        } else {
            activityActionUrl = item.optString("Actionurl");
            String icon = item.optString("Icon");
            // optLong returns 0 for a missing key, so a config without EndTime hides the icon
            // because the current time is past 0.
            long startTime = item.optLong("StartTime");
            long endTime = item.optLong("EndTime");
            long currentTime = System.currentTimeMillis();

            // The icon is shown only when the URL and the icon are both non-empty, neither equals
            // the kong string resource, and the current time lies between StartTime and EndTime,
            // inclusive. For example, with StartTime 1000 and EndTime 2000, it is shown at 1000
            // and at 2000 and hidden at 2001.
            if (!TextUtils.isEmpty(activityActionUrl) && !TextUtils.isEmpty(icon)
                    && !getResources().getString(R.string.kong).equals(activityActionUrl)
                    && !getResources().getString(R.string.kong).equals(icon)
                    && currentTime >= startTime && currentTime <= endTime) {
                activityIcon.setVisibility(View.VISIBLE);
                AutoTracker.trackImpression(fragmentName + "_AD", activityActionUrl, "5", null, null, "activityicon", null);
                GlideLoaderUtil.loadRoundedTop(activityIcon, icon, 0, 0, 0);
            } else {
                activityIcon.setVisibility(View.GONE);
            }
        }
        final String finalClickUrl = clickUrl;
        activityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("cepingtuan".equalsIgnoreCase(channel)) {
                    activity.openBrowser(finalClickUrl);
                } else {
                    // For other channels an empty URL makes the click do nothing.
                    if (!TextUtils.isEmpty(finalClickUrl)) {
                        activity.openLink(finalClickUrl);
                    }
                }
            }
        });

        if (activity != null) {
            // Links the icon view id to a tracker item that carries the click URL, so taps on it
            // are reported under the activityicon column.
            SingleTrackerItem trackerItem = new SingleTrackerItem(clickUrl);
            trackerItem.setCol("activityicon");
            activity.withIds(new int[]{R.id.imgBookShelfActivityIcon}, trackerItem);
        }
    }

    /**
     * Flips the stored layout: 0 becomes 1 and any other value becomes 0. For example, 1 gives 0
     * and 5 gives 0. The callback runs after the new value is saved, so a rebuild reads the new
     * layout.
     */
    private void toggleListType(LayoutSortCallback callback) {
        int curListType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingListType",
                "1"));
        int nextType = 0;
        if (curListType == 0) {
            nextType = 1;
        } else {
            nextType = 0;
        }
        QDConfig.getInstance().SetSetting("SettingListType",
                String.valueOf(nextType));
        if (callback != null) {
            callback.onListTypeChanged();
        }
        // The event id names the layout just chosen: qd_A11 for 0 and qd_A12 for 1.
        recordEvent(nextType == 0 ? getResources().getString(R.string.qd_A11) : getResources().getString(R.string.qd_A12), false);
    }

    /**
     * Works like toggleListType for SettingSortType, which defaults to "0". The callback runs
     * after saving so the reload uses the new order.
     */
    private void toggleSortType(LayoutSortCallback callback) {
        int curSortType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSortType",
                "0"));
        int nextType = 0;
        if (curSortType == 0) {
            nextType = 1;
        } else {
            nextType = 0;
        }
        QDConfig.getInstance().SetSetting("SettingSortType",
                String.valueOf(nextType));
        if (callback != null) {
            callback.onSortTypeChanged();
        }
        recordEvent(nextType == 0 ? getResources().getString(R.string.qd_A25) :
                getResources().getString(R.string.qd_A24), false);
    }

    /**
     * Clears the current book, then sets it to the first shelf entry whose type is 0 and whose
     * book Type is "qd". If none matches, the current book stays null.
     */
    private void updateFirstBookInfo() {
        BookShelfManager.getInstance().setCurrentBook((BookItem) null);
        if (bookShelfItems != null && bookShelfItems.size() > 0) {
            for (int i = 0; i < bookShelfItems.size(); i++) {
                final BookShelfItem item = bookShelfItems.get(i);
                if (item != null && item.getmType() == 0) {
                    BookItem bookItem = null;
                    // Assumes every type 0 item carries a book item.
                    if (item.getBookItem().Type != null && "qd".equals(item.getBookItem().Type)) {
                        bookItem = item.getBookItem();
                    }
                    if (bookItem != null) {
                        BookShelfManager.getInstance().setCurrentBook(bookItem);
                        Logger.d("book shelf first qidian book info : name = " + bookItem.BookName);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so bus events stop reaching this fragment.
        EventBus.getInstance().unregister(this);
        if (listAdapter != null) {
            listAdapter.onRelease();
        }
        if (gridAdapter != null) {
            gridAdapter.onRelease();
        }
        if (presenter != null) {
            presenter.loadComments();
        }
        if (bookShelfView != null) {
            bookShelfView.resetContainerScroll();
        }
        if (handler != null) {
            // Drops any pending category-delete message so handleMessage does not run after
            // destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Download events and charge results are received only between onResume and onPause.
        if (downloadCallback != null) {
            downloadCallback.register(activity);
        }
        if (bookShelfView != null) {
            Logger.e("yw.qd", "book shelf pager onResume: ");
            bookShelfView.initScrollListener();
        }
        // The receiver is stored so that onPause can unregister it.
        chargeReceiver = ChargeHelper.registerChargeReceiver(activity, chargeCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gridAdapter != null) {
            // On pause both adapters get onShow.
            gridAdapter.onShow();
        }
        if (listAdapter != null) {
            listAdapter.onShow();
        }
        if (downloadCallback != null) {
            downloadCallback.unregister(activity);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the failure is logged instead of crashing the pause.
        try {
            activity.unregisterReceiver(chargeReceiver);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Goes back to the type 1 filter with a full reload, then refreshes the card area of the shelf
     * view.
     */
    public void reloadShelf() {
        resetStatistics();
        if (bookShelfView != null) {
            bookShelfView.refreshCard();
        }
    }

    public void setShelfPosition(int position) {
        if (bookShelfView != null) {
            bookShelfView.scrollToPosition(position);
            // Jumping to the top also zeroes the scroll sum, so the three-screen threshold counts
            // from there again.
            if (position == 0) {
                scrollOffset = 0;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String categoryName;
        // Request codes come from the screens this fragment or its parent opens. For example, 5002
        // is the batch screen, 1037 the file browser, 1034 the category rename screen and 1035 the
        // statistics chooser. Codes not listed are ignored.
        switch (requestCode) {
            case 100: {
                if (resultCode == Activity.RESULT_OK) {
                    if (singleBookDialog != null && singleBookDialog.isShowing()) {
                        singleBookDialog.reloadChapters();
                    }

                    if (purchaseDialog != null && purchaseDialog.isShowing()) {
                        // Calling show again on the open purchase dialog brings it up to date
                        // after the result.
                        purchaseDialog.show();
                    }
                }
                break;
            }
            case 1038: {
                if (resultCode == Activity.RESULT_OK) {
                    if (bookShelfView != null) {
                        bookShelfView.resetCard();
                    }
                }
                // A 1038 result reloads even when it is not RESULT_OK. Only the card reset depends
                // on success.
                finishLoading(1);
                break;
            }
            case 1034:
                if (data != null) {
                    categoryName = data.getStringExtra("categoryName");
                    // A blank name leaves both the label and the choose button as they were.
                    if (!FormatUtils.isBlank(categoryName)) {
                        if (statistics != null) {
                            statistics.label = categoryName;
                        }
                        BookShelfFragment fragment = (BookShelfFragment) getParentFragment();
                        if (fragment != null) {
                            fragment.updateChooseButton();
                        }
                    }
                }
                break;
            case 1039:
                finishLoading(1);
                break;
            case 1037: {
                finishLoading(1);
                break;
            }
            case 1036: {
                if (resultCode == Activity.RESULT_OK) {
                    finishLoading(1);
                }
                break;
            }
            case 5002:
                // Result 1017 from the batch screen resets to the type 1 filter, while RESULT_OK
                // only reloads the current filter with the loading view.
                if (resultCode == 1017) {
                    resetStatistics();
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        finishLoading(0);
                    }
                }
                break;
            case 1035:
                if (data != null) {
                    // Applies the chosen filter as the new statistics, reloads in mode 1 and
                    // scrolls to the top, which also resets the scroll sum.
                    BookStatistics resultStatistics = data.getParcelableExtra("statistics");
                    updateStatistics(1, resultStatistics);
                    setShelfPosition(0);
                    BookShelfFragment fragment = (BookShelfFragment) getParentFragment();
                    if (fragment != null) {
                        fragment.updateChooseButton();
                    }
                }
                break;
            case 4002:
                Logger.d(fragmentName, "从阅读返回");
                break;
            case 119:
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful charge, the single-book dialog reloads its batch info
                    // only if its isChecked flag is set. The purchase dialog is dismissed and
                    // shown again only if another charge option was selected.
                    if (singleBookDialog != null && singleBookDialog.isShowing() && singleBookDialog.isChecked) {
                        singleBookDialog.loadBatchInfo(false);
                    }

                    if (purchaseDialog != null && purchaseDialog.isShowing() && purchaseDialog.otherChargeSelected) {
                        purchaseDialog.dismiss();
                        purchaseDialog.show();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // On cancel, both open dialogs are refreshed without checking those flags.
                    if (singleBookDialog != null && singleBookDialog.isShowing()) {
                        singleBookDialog.refreshAll();
                    }

                    if (purchaseDialog != null && purchaseDialog.isShowing()) {
                        purchaseDialog.dismiss();
                        purchaseDialog.show();
                    }
                }
                break;
        }
    }

    private void onChargeStateChanged(int status) {
        // Status 0 reloads batch info and tells the purchase dialog the charge returned. Any other
        // status tells the purchase dialog the charge was dismissed, and the single-book dialog is
        // left alone.
        if (status == 0) {
            if (singleBookDialog != null) {
                singleBookDialog.loadBatchInfo(false);
            }
            if (purchaseDialog != null) {
                purchaseDialog.onChargeReturn();
            }
        } else {
            if (purchaseDialog != null) {
                purchaseDialog.onChargeDismissed();
            }
        }
    }

    private void removeNightModeGuide() {
        // The guide is looked up under the window's content root, so a guide added by any screen
        // in this activity is removed.
        ViewGroup view = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        View guideView = view.findViewById(R.id.id_night_mode_guide_root);
        if (guideView != null) {
            view.removeView(guideView);
        }
    }

    /**
     * Sorts the shelf with BookShelfHelper and stores the returned list as bookShelfItems. It then
     * clears the preload flag on the first item whose book id matches. With an id of 0 or no
     * match, only the sort happens.
     */
    private void markPreloadDone(long bookId) {
        if (bookShelfItems.size() > 0) {
            bookShelfItems = BookShelfHelper.sortBookShelfItems(bookShelfItems);
            for (BookShelfItem item : bookShelfItems) {
                if (item.getBookItem() != null && item.getBookItem().QDBookId == bookId) {
                    item.setIsPreloadBook(false);
                    break;
                }
            }
        }
    }
}
