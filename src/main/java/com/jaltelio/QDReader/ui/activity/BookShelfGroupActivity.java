/*
 * Shows the books of one bookshelf category and lets the user manage that group: batch editing,
 * renaming, deleting the category, and opening purchase dialogs for a tapped book. onCreate reads
 * the category id, name and shelf type from the intent, configures the refresh layout and asks the
 * presenter for the first page. The presenter answers through showBooks, which rebuilds the
 * adapter, or through showMoreBooks, which refreshes the data in place and closes the screen with
 * result 1017 once the group is empty. Reloads come from edits, download events and returning
 * screens; download and charge listeners are registered in onResume and unregistered in onPause.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jaltelio.QDReader.component.bll.callback.QDBookDownloadCallback;
import com.jaltelio.QDReader.component.bll.manager.CategoryManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.event.TimedItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BaseBookShelfAdapter;
import com.jaltelio.QDReader.ui.adapter.BookShelfAdapter2;
import com.jaltelio.QDReader.ui.adapter.BookShelfGridAdapter;
import com.jaltelio.QDReader.ui.contract.BookShelfContract;
import com.jaltelio.QDReader.ui.dialog.OptionListDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderBaseDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.BatchOrderDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.VolumeBookDialog;
import com.jaltelio.QDReader.ui.dialog.batchorder.WholeBookDialog;
import com.jaltelio.QDReader.ui.presenter.BookShelfPresenter;
import com.jaltelio.QDReader.ui.widget.PopupMenu;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookShelfGroupActivity extends BaseActivity
        implements Handler.Callback, BookShelfContract.BookShelfView {

    /**
     * Static, so it survives across instances. It is set when request 1016 returns RESULT_OK and
     * makes finish report RESULT_OK instead of RESULT_CANCELED. No code in this class resets it to
     * false.
     */
    public static boolean groupDeleted = false;
    private BookShelfAdapter2 gridAdapter;

    private int categoryId;
    private String categoryName;
    private BatchOrderDialog bookDialog;
    private BatchOrderBaseDialog purchaseDialog;
    private BroadcastReceiver chargeReceiver;
    private PopupMenu popupMenu;
    private QDRefreshLayout refreshLayout;
    private ArrayList<BookShelfItem> bookItems = new ArrayList<>();
    private BookShelfGridAdapter listAdapter;
    private int listType = 0;// 0,为书架表格,1,为列表

    private UiHandler handler;
    /**
     * Read from the "Type" extra. Values 1 and 2 put the adapters in that view mode with group
     * type 1 and skip installing the more-menu.
     */
    private int shelfType;
    /**
     * Stays true from the first load request until showBooks or showMoreBooks runs, so onResume
     * does not start a second load while the first is pending.
     */
    private boolean isLoading = false;
    /**
     * Set when the screen closes with result 1017, so finish does not replace that code.
     */
    private boolean groupGoneResultSet = false;
    private BookShelfContract.BookShelfPresenter presenter;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (presenter != null) {
                presenter.loadBookPage(categoryId, 1, false);
            }
        }
    };

    @Override
    public void setPresenter(BookShelfContract.BookShelfPresenter presenter) {
        bindPresenter((BookShelfContract.BookShelfPresenter)presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_bookshelf_group);

        // showHeader must run before showLoadingMore, which reads shelfType to decide whether to
        // install the more-menu.
        showHeader();
        showLoadingMore();

        handler = new UiHandler(this);
        // The presenter field is filled only through setPresenter and bindPresenter, so the first
        // load is guarded by a null check. This first load passes 0, while every later reload in
        // this class passes 1.
        new BookShelfPresenter(this);
        isLoading = true;
        if (presenter != null) {
            presenter.loadBookPage(categoryId, 0, false);
        }
        withParams(this, new HashMap<String, Object>());
    }

    private void showLoadingMore() {
        refreshLayout = (QDRefreshLayout) findViewById(R.id.mBookShelfGroupList);
        refreshLayout.setOnClickListener(null);
        refreshLayout.setEmptyViewInfo(getString(R.string.zanwu_zuopin), R.drawable.v7_ic_empty_book_or_booklist, false);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setRefreshEnable(false);


        if(shelfType != 1 && shelfType != 2){
            setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBatchMenu();
                }
            });
        }
    }

    private void showHeader() {
        Intent intent = getIntent();
        if (intent != null) {
            if(intent.hasExtra("CategoryId")) {
                categoryId = intent.getIntExtra("CategoryId", 0);
            }

            if(intent.hasExtra("CategoryName")) {
                categoryName = intent.getStringExtra("CategoryName");
            }

            if(intent.hasExtra("Type")) {
                shelfType = intent.getIntExtra("Type", 0);
            }
        }
    }

    private void showFooter() {
        // The setting defaults to "1", so without a saved value the single-column
        // BookShelfAdapter2 layout is used; 0 selects the multi-column BookShelfGridAdapter.
        // showBooks calls this on every result, so a changed setting takes effect on the next full
        // load.
        listType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingListType", "1"));
        if (listType == 0) {
            initRiskHandler();
        } else {
            setupGridAdapter();
        }

        setTitle(categoryName);
        setSubTitle(getResources().getString(R.string.bookshelf_ben, bookItems.size()));
    }

    private void setupGridAdapter(){
        if(gridAdapter == null){
            gridAdapter = new BookShelfAdapter2(this, false, false, false);
            gridAdapter.setActionListener(adapterListener);
        }

        if(shelfType == 1 || shelfType == 2){
            gridAdapter.setViewMode(shelfType);
            gridAdapter.setGroupType(1);
        }
        gridAdapter.setGroupMode(true);
        gridAdapter.setData(bookItems);

        // Row count 1 with zero padding gives a single-column list.
        refreshLayout.setRowCount(1);
        refreshLayout.setAdapter(gridAdapter);
        refreshLayout.setPadding(0, 0, 0, 0);
    }

    int horizontalPadding = DensityUtil.dpToPx(12);
    private void initRiskHandler() {
        if(listAdapter == null){
            listAdapter = new BookShelfGridAdapter(this, false, false);
            listAdapter.setActionListener(adapterListener);

            int itemMargin = DensityUtil.dpToPx(93);
            int itemCount = listAdapter.getColumnCount();
            // Spreads the leftover width across the gaps. For example, with a 1080px screen, 93dp
            // equal to 279px and 3 columns: (1080 - 837) / 4 = 60, and halving gives 30px padding
            // per side, so each cell is (1080 - 60) / 3 = 340px wide. These sizes are computed
            // only when the adapter is first created.
            horizontalPadding = (ScreenUtil.getScreenWidth() - itemMargin * itemCount) / (itemCount + 1)/2;
            int gridWidth = (ScreenUtil.getScreenWidth() - horizontalPadding * 2) /  listAdapter.getColumnCount() ;
            listAdapter.setItemWidth(gridWidth);
        }

        if(shelfType == 1 || shelfType == 2){
            listAdapter.setViewMode(shelfType);
            listAdapter.setGroupType(1);
        }
        listAdapter.setGroupMode(true);
        listAdapter.setItems(bookItems);
        // The layout gets the same column count the cell width was computed from.
        refreshLayout.setRowCount(listAdapter.getColumnCount());
        refreshLayout.setAdapter(listAdapter);
        refreshLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }

    /**
     * Starting an edit and removing a book both reload the group; a tapped item goes to
     * onBookClicked.
     */
    private BaseBookShelfAdapter.OnBookShelfListener adapterListener = new BaseBookShelfAdapter.OnBookShelfListener() {
        @Override
        public void onBookChecked(long bookId, boolean checked) {
        }

        @Override
        public void onEditStart() {
            if(presenter != null) {
                presenter.loadBookPage(categoryId, 1, false);
            }
        }

        @Override
        public void onItemAction(BookShelfItem item, int position) {
            onBookClicked(item, position);
        }

        @Override
        public void onBookRemoved(long bookId) {
            if (presenter != null)
                presenter.loadBookPage(categoryId, 1, false);
        }

        @Override
        public void onDataChanged() {
        }
    };

    private void notifyLanguageChanged() {
        List<OptionListDialog.OptionItem> options = new ArrayList<OptionListDialog.OptionItem>();
        // The dialog offers one option. Choosing it deletes the category on a worker thread and
        // posts message 1, whose handler closes this screen.
        options.add(new OptionListDialog.OptionItem(getResources().getString(R.string.cancel_category), getResources().getColor(R.color.color_ed424b)));
        OptionListDialog dialog = new OptionListDialog(this);
        dialog.setTitle(getResources().getString(R.string.remove_group_hint))
                .setItems(options)
                .setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick(int position) {
                        ThreadPool.getInstance(1).submit(new Runnable() {
                            @Override
                            public void run() {
                                boolean remove = CategoryManager.getInstance().deleteCategory(categoryId);
                                Message message = new Message();
                                message.what = 1;
                                message.arg1 = remove ? 1 : 0;
                                handler.sendMessage(message);
                            }
                        });
                    }
                }).show();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Message 1 closes the screen with result 1017 after a delete. Setting groupGoneResultSet
        // keeps finish from replacing that result code.
        switch (message.what) {
            case 1:
                groupGoneResultSet = true;
                setResult(1017);
                finish();
                break;
        }
        return false;
    }

    /**
     * Picks the dialog by book kind: series books get VolumeBookDialog, whole-sale books get
     * WholeBookDialog, and all others get the chapter BatchOrderDialog. Any previous purchase
     * dialog is dismissed before a new one takes its place.
     */
    private void onBookClicked(BookShelfItem item, int position) {
        if (item == null || item.getBookItem() == null)
            return;
        BookItem book = item.getBookItem();

        if (book.isSeriesBook()) {
            if (purchaseDialog != null) {
                purchaseDialog.dismiss();
                purchaseDialog = null;
            }
            purchaseDialog = new VolumeBookDialog(this, book.QDBookId, book.BookName);
            if (!purchaseDialog.isShowing()) {
                purchaseDialog.show();
            }
        } else if (book.isWholeSale()) {
            if (purchaseDialog != null) {
                purchaseDialog.dismiss();
                purchaseDialog = null;
            }
            purchaseDialog = new WholeBookDialog(this, book.QDBookId, book.BookName);
            if (!purchaseDialog.isShowing()) {
                purchaseDialog.show();
            }
        } else {
            // A chapter dialog already bound to the same book is reused and pointed at the book's
            // current position; a different book gets a fresh dialog.
            if (bookDialog != null && book.QDBookId == bookDialog.getBookId()) {
                bookDialog.setBookAndChapter(book.QDBookId, book.Position);
                bookDialog.reloadChapters();
            } else {
                if (bookDialog != null) {
                    bookDialog.dismiss();
                    bookDialog = null;
                }
                bookDialog = new BatchOrderDialog(this, book.QDBookId, book.Position);
                bookDialog.setFromPage("BookShelf");
            }

            if (!bookDialog.isShowing()) {
                bookDialog.show();
            }
        }
    }

    /**
     * Start, progress and update events refresh only the affected book's row. A finished download
     * reloads the whole group only once the download manager has no tasks left, so a batch of
     * downloads causes one reload.
     */
    private QDBookDownloadCallback downloadCallback = new QDBookDownloadCallback() {

        @Override
        protected void onDownloadUpdated(long qdBookId, int flag) {
            updateBookItem(qdBookId);
        }

        @Override
        protected void onDownloadProgress(long bookID, int progress) {
            updateBookItem(bookID);
        }

        @Override
        protected void onDownloadFinished(long qdBookId) {
            updateBookItem(qdBookId);
            if(!QDBookDownloadManager.getInstance().hasTasks()){
                if (presenter != null) {
                    presenter.loadBookPage(categoryId, 1, false);
                }
            }
        }

        @Override
        protected void onDownloadStarted(long qdBookId) {
            updateBookItem(qdBookId);
        }

        @Override
        protected void onDownloadError(long qdBookId, int errorCode, final String errorMessage) {
            // Only error code -10004 is acted on: its message is shown as a toast and the group is
            // reloaded. Other error codes are ignored here.
            if(errorCode == -10004){
                QDToast.show(BookShelfGroupActivity.this, errorMessage, false, ToastUtil.getToastOffset(BookShelfGroupActivity.this));
                if (presenter != null) {
                    presenter.loadBookPage(categoryId, 1, false);
                }
            }
        }
    };

    /**
     * Only one adapter is updated: the single-column one if it exists, otherwise the grid one.
     */
    private void updateBookItem(long bookID){
        if (gridAdapter != null) {
            gridAdapter.updateBookHolders(bookID);
        } else if (listAdapter != null) {
            listAdapter.updateDownloadState(bookID);
        }

    }

    private void showBatchMenu() {
        // The menu object is reused; clearing it first stops the three items from being added
        // again on every tap.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this);
        } else {
            popupMenu.setContext(this);
            popupMenu.clear();
        }

        // The order of these items fixes the click indices below: 0 is batch management, 1 is
        // rename and 2 is delete.
        popupMenu.addItem(getString(R.string.batch_manager), R.drawable.v7_ic_guanli_heise);
        popupMenu.addItem(getString(R.string.rename_category), R.drawable.v7_ic_bianji_heise);
        popupMenu.addItem(getString(R.string.cancel_category), R.drawable.v7_ic_shanchu_heise);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setClass(BookShelfGroupActivity.this, BookShelfActivity.class);
                        // The batch screen receives this group's statistics and id, and its result
                        // under 2002 triggers a reload whether it is RESULT_OK or RESULT_CANCELED.
                        BookStatistics statistics = new BookStatistics(2, categoryName, bookItems.size(), categoryId);
                        intent.putExtra("selected_statistics", statistics);
                        intent.putExtra("CategoryId", categoryId);
                        intent.putExtra("IsGroupEdit", true);
                        startActivityForResult(intent, 2002);
                        BookShelfGroupActivity.this.trackEvent("qd_A44", false);
                        break;
                    case 1:
                        showPrepare();
                        break;
                    case 2:
                        notifyLanguageChanged();
                        break;
                }
            }
        });
        popupMenu.show(moreTextView, false);
    }

    private void showPrepare() {
        // Passing a positive category id puts the edit screen in rename mode; its result comes
        // back under 1034.
        Intent intent = new Intent(this, BookShelfCategoryEditActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", categoryName);
        this.startActivityForResult(intent, 1034);
        this.overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2002) {
            if (resultCode == Activity.RESULT_OK) {
                onNoticeClick();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onNoticeClick();
            }
        } else if (requestCode == 1016 && resultCode == RESULT_OK) {
            // The static flag is set before finishing so that finish reports RESULT_OK; listeners
            // are told through the event bus.
            groupDeleted = true;
            EventBus.getInstance().post(new TimedItem(503));
            finish();
        } else if (requestCode == 5002) {
            onNoticeClick();
        } else if (requestCode == 1034) {
            // The edit screen sets no result when closed with its back button, so data is null
            // then and the title stays. After a save, data carries the new name.
            if (data != null) {
                String name = data.getStringExtra("categoryName");
                if (!FormatUtils.isBlank(name)) {
                    categoryName = name;
                    setTitle(categoryName);
                }
            }
        } else if (requestCode == 1036) {
            if (resultCode == Activity.RESULT_OK) {
                onNoticeClick();
            }
        } else if (requestCode == 100) {
            // When request 100 returns RESULT_OK, a showing chapter dialog reloads its chapters
            // and a showing purchase dialog is shown again.
            if (resultCode == Activity.RESULT_OK) {
                if (bookDialog != null && bookDialog.isShowing()) {
                    bookDialog.reloadChapters();
                }

                if (purchaseDialog != null && purchaseDialog.isShowing()) {
                    purchaseDialog.show();
                }
            }
        } else if (requestCode == 119) {
            if (resultCode == RESULT_OK) {
                // When request 119 returns RESULT_OK, the chapter dialog reloads batch info only
                // if its isChecked flag is set. The purchase dialog is dismissed and re-shown only
                // if otherChargeSelected is set.
                if (bookDialog != null && bookDialog.isShowing() && bookDialog.isChecked) {
                    bookDialog.loadBatchInfo(false);
                }
                if (purchaseDialog != null && purchaseDialog.isShowing() && purchaseDialog.otherChargeSelected) {
                    purchaseDialog.dismiss();
                    purchaseDialog.show();
                }
            }

        } else if (resultCode == RESULT_CANCELED) {
            if (bookDialog != null && bookDialog.isShowing()) {
                bookDialog.refreshAll();
            }

            if (purchaseDialog != null && purchaseDialog.isShowing()) {
                purchaseDialog.dismiss();
                purchaseDialog.show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.loadComments();
            presenter = null;
        }

        if (bookDialog != null) {
            bookDialog.unregisterListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Download events and charge results are only received while the screen is in the
        // foreground; onResume registers both again.
        if (downloadCallback != null) {
            downloadCallback.unregister(this);
        }

        // unregisterReceiver throws if the receiver is not registered, so the exception is logged
        // instead of ending onPause.
        try {
            unregisterReceiver(chargeReceiver);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public void finish() {
        // Group type 1, set for shelf types 1 and 2, is reset to 0 on whichever adapter exists
        // before closing.
        if(gridAdapter != null){
            gridAdapter.setGroupType(0);
        }else if(listAdapter != null) {
            listAdapter.setGroupType(0);
        }

        // Shelf type 2 never sets a result here, and a 1017 result set earlier is kept for every shelf type.
        if (shelfType != 2 && !groupGoneResultSet) {
            if (groupDeleted) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        }
        super.finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips the reload while the first load from onCreate is still pending. Later resumes
        // reload so that changes made on other screens show up.
        if(!isLoading) {
            presenter.loadBookPage(categoryId, 1, false);
        }
        chargeReceiver = ChargeHelper.registerChargeReceiver(this, batteryListener);

        if (downloadCallback != null) {
            downloadCallback.register(this);
        }
    }

    @Override
    public void showBooks(ArrayList<BookShelfItem> books) {
        isLoading = false;
        if (bookItems != null) {
            // The list is refilled in place rather than replaced, so the same list object reaches
            // the adapters each time.
            bookItems.clear();
            bookItems.addAll(books);
        }

        // showFooter re-attaches the adapter matching the current list-type setting and updates
        // the title and book count.
        showFooter();
    }

    @Override
    public void showMoreBooks(ArrayList<BookShelfItem> books) {
        isLoading = false;
        if (bookItems != null) {
            bookItems.clear();
            bookItems.addAll(books);
        }

        if (hasBooks()) {
            if (listAdapter != null) {
                listAdapter.setItems(bookItems);
                listAdapter.notifyDataSetChanged();
            }else if(gridAdapter != null){
                gridAdapter.setData(bookItems);
                gridAdapter.notifyDataSetChanged();
            }

            setTitle(categoryName);
            setSubTitle(getResources().getString(R.string.bookshelf_ben, bookItems.size()));
        } else {
            // An empty group closes the screen with result 1017, the same code used after deleting
            // the category.
            groupGoneResultSet = true;
            setResult(1017);
            finish();
        }
    }


    private boolean hasBooks() {
        return bookItems != null && bookItems.size() > 0;
    }

    public void onNoticeClick() {
        if (presenter != null) {
            presenter.loadBookPage(categoryId, 1, false);
        }
    }

    /**
     * A null presenter is ignored, so the field can only be cleared directly, as onDestroy does.
     */
    public void bindPresenter(BookShelfContract.BookShelfPresenter presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    private ChargeReceiver.PayResultCallback batteryListener = new ChargeReceiver.PayResultCallback() {
        @Override
        public void onPayResult(int result) {
            onChargeStateChanged(result);
        }
    };

    /**
     * Result 0 asks the chapter dialog to schedule a refresh and tells the purchase dialog the
     * charge returned. Any other result tells the purchase dialog the charge was dismissed.
     */
    private void onChargeStateChanged(int res) {
        if (res == 0) {
            if (bookDialog != null) {
                bookDialog.scheduleRefresh();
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
}
