/*
 * Batch-edit screen for one bookshelf view: all books, a group, or a label. Here the user checks
 * single books and then deletes, moves, downloads, or removes them from a group. The presenter
 * pushes the list into showBooks and showMoreBooks, which fill shelfItems and rebuild one of two
 * adapters; updateSelectionState and onNoticeClick then derive selectedItems, the title and the
 * bottom-bar button states from each item's checked flag. Delete and remove-from-group run on a
 * pool thread and post message 2001 or 2002 to uiHandler. handleMessage then calls deleteListener,
 * which marks the result OK and asks the presenter to reload. A download callback registered in
 * onCreate and unregistered in onDestroy refreshes rows as downloads progress.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.listener.OnDoneListener;
import com.jaltelio.QDReader.component.bll.callback.QDBookDownloadCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.CategoryManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BaseBookShelfAdapter;
import com.jaltelio.QDReader.ui.adapter.BookShelfAdapter2;
import com.jaltelio.QDReader.ui.adapter.BookShelfGridAdapter;
import com.jaltelio.QDReader.ui.contract.BookShelfContract;
import com.jaltelio.QDReader.ui.dialog.BookShelfMoveBookDialog;
import com.jaltelio.QDReader.ui.dialog.ChargeLoadingDialog;
import com.jaltelio.QDReader.ui.dialog.OptionListDialog;
import com.jaltelio.QDReader.ui.presenter.BookShelfPresenter;
import com.jaltelio.QDReader.util.BookDeleteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书架页面
 */
public class BookShelfActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, BookShelfContract.BookShelfView {


    /**
     * Toggles select-all; its tag holds a Boolean for whether everything is currently selected,
     * and a null tag counts as not selected.
     */
    private TextView selectAllText;
    private QDRefreshLayout bookListView;
    private BookShelfAdapter2 gridAdapter;
    private BookShelfGridAdapter listAdapter;
    /**
     * Not read anywhere in this class.
     */
    int pageIndex = 0;


    private View deleteLayout;
    private View moveLayout;
    private View downloadLayout;//底部操作导航
    private TextView deleteButton;
    private TextView moveButton;
    private TextView downloadButton;
    private ImageView deleteIcon;
    private ImageView moveIcon;
    private ImageView downloadIcon;
    private TextView titleNameText;
    private TextView subTitleText;

    private View downloadStatusLayout;//底部下载状态
    private TextView downloadStatusText;
    private TextView backButton;        //返回按钮
    /**
     * Backing list for whichever adapter is active; it is cleared and refilled in place rather
     * than replaced, so adapters that were handed it see the new contents.
     */
    private ArrayList<BookShelfItem> shelfItems = new ArrayList<>();
    private BookShelfContract.BookShelfPresenter presenter;
    private ChargeLoadingDialog loadingDialog;
    private BookStatistics statistics;  //当前展示的分组或标签，为null时表示"全部"
    /**
     * Rebuilt from the checked flags in updateSelectionState, but only in edit or group-edit mode;
     * cleared directly by toggleSelectAll.
     */
    private ArrayList<BookShelfItem> selectedItems = new ArrayList<>(); //选中的书放入此集合中
    private int categoryId; //分组的ID，如果不是分组则为0
    private boolean isGroupEdit = false; //当categoryId != 0 时该参数才有效，如果为true说明此分组在编辑模式
    private boolean isEdit; //是否为编辑模式
    private UiHandler uiHandler;
    private int actionType = -1;//-1,默认状态；0，下载；1，移动；2，删除
    /**
     * Result handed back on back navigation; it becomes RESULT_OK after a download or a completed
     * delete/remove, and otherwise stays 0, which is Activity.RESULT_CANCELED.
     */
    private int resultCode = 0;

    @Override
    public void setPresenter(BookShelfContract.BookShelfPresenter basePresenter) {
        // Delegates to bindPresenter, which ignores a null presenter.
        bindPresenter((BookShelfContract.BookShelfPresenter) basePresenter);
    }

    /**
     * Reads the filter and edit flags from the intent, then binds views before asking the
     * presenter to load. The loaded books arrive in showBooks, which uses the views bound by
     * showFooter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookshelf);
        Intent intent = getIntent();
        statistics = intent.getParcelableExtra("selected_statistics");
        categoryId = intent.getIntExtra("CategoryId", 0);
        //分组时以分组的ID作为categoryId
        if (statistics != null && statistics.type == 2) {
            categoryId = (int) statistics.refId;
        }
        isEdit = intent.getBooleanExtra("IsEdit", false);
        isGroupEdit = intent.getBooleanExtra("IsGroupEdit", false);
        uiHandler = new UiHandler(this);
        // The presenter is attached through setPresenter/bindPresenter; showHeader only loads if
        // that has already happened.
        new BookShelfPresenter(this);
        showFooter();
        // Paired with the unregister call in onDestroy so download events stop reaching a finished
        // activity.
        downloadCallback.register(this);
        showHeader();
        withParams(this, new HashMap<String, Object>());
    }

    /**
     * Requests the first load with mode 0; reloads after changes elsewhere in this class use mode
     * 1.
     */
    private void showHeader() {
        if (presenter != null) {
            presenter.updateStatistics(0, statistics);
        }
    }


    private void showFooter() {
        bookListView = (QDRefreshLayout) findViewById(R.id.bookshelf_booklist);
        // Pull-to-refresh is off; the list only changes through presenter callbacks.
        bookListView.setRefreshEnable(false);
        bookListView.setEmptyViewInfo(getResources().getString(R.string.zanwu_zuopin),
                R.drawable.v7_ic_empty_book_or_booklist, false);
        backButton = (TextView) findViewById(R.id.btnBack);
        titleNameText = (TextView) findViewById(R.id.titleNameTxt);
        selectAllText = (TextView) findViewById(R.id.selectAllTxt);
        subTitleText = (TextView) findViewById(R.id.subTitleNameTxt);
        deleteButton = (TextView) findViewById(R.id.delete);
        moveButton = (TextView) findViewById(R.id.move);
        downloadButton = (TextView) findViewById(R.id.download);
        deleteIcon = (ImageView) findViewById(R.id.icon_delete);
        moveIcon = (ImageView) findViewById(R.id.icon_move);
        downloadIcon = (ImageView) findViewById(R.id.icon_download);
        deleteLayout = findViewById(R.id.delete_layout);
        moveLayout = findViewById(R.id.move_layout);
        downloadLayout = findViewById(R.id.download_layout);
        downloadStatusLayout = findViewById(R.id.taskDownloadStatus);
        downloadStatusText = (TextView) downloadStatusLayout.findViewById(R.id.download_status_bar);
        // The download status bar starts hidden, and nothing in this class makes it visible.
        downloadStatusLayout.setVisibility(View.GONE);
        setClickListeners();
        // With no statistics the subtitle reads as the "all" view; otherwise it shows the group or
        // label name.
        if (statistics == null) {
            subTitleText.setText(getResources().getString(R.string.quanbu));
        } else {
            subTitleText.setText(statistics.label);
        }
    }

    /**
     * 设置点击监听
     */
    private void setClickListeners() {
        downloadLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        moveLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
    }

    /**
     * 全选
     */
    private void toggleSelectAll(boolean isFromDownLoad) {
        // A null tag means no select-all has happened yet, so the first tap selects. After that,
        // each tap inverts the stored flag.
        boolean turnOn = selectAllText.getTag() == null ? true : !(Boolean) selectAllText.getTag();
        // A call from the download path always takes the clear branch, so a batch download
        // unchecks everything whatever the tag says.
        if (turnOn && !isFromDownLoad) {
            selectedItems.clear();
            for (int i = 0; i < shelfItems.size(); i++) {
                // Only single books can be checked; group entries are skipped, so "all" means
                // every single book.
                if (shelfItems.get(i).isSingleBook()) {
                    shelfItems.get(i).setChecked(true);
                    selectedItems.add(shelfItems.get(i));
                    selectAllText.setTag(true);
                }
            }
            // Only one adapter is expected to exist, chosen by setupRecyclerView; the grid-style
            // adapter is checked first.
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            } else if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            selectAllText.setTag(true);
        } else {
            selectedItems.clear();
            for (int i = 0; i < shelfItems.size(); i++) {
                shelfItems.get(i).setChecked(false);
            }
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            } else if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            selectAllText.setTag(false);
        }
        // Recomputes selectedItems, the title and the tag from the checked flags, so the tag set
        // above may be overwritten with the same value.
        updateSelectionState();
    }

    /**
     * 风险提醒
     */
    private void initRiskHandler() {
        // Nothing selected: show a hint toast and open no dialog.
        if (this.selectedItems.size() == 0) {
            QDToast.show(this, getString(R.string.bookshelf_select_book_txt), false, ToastUtil.getPageTag(BookShelfActivity.this));
            return;
        }
        // Inside a group the dialog offers two choices: option 0 removes the books from the group,
        // and option 1 deletes them.
        if (this.statistics != null && this.statistics.type == 2) {
            List<OptionListDialog.OptionItem> list = new ArrayList<>();
            list.add(new OptionListDialog.OptionItem(getResources().getString(R.string.cong_benzu_yichu)));
            list.add(new OptionListDialog.OptionItem(getResources().getString(R.string.shanchu_zuopin), ContextCompat.getColor(this, R.color.color_ed424b)));
            new OptionListDialog(this)
                    .setTitle(getResources().getString(R.string.remove_all_book_from_group))
                    .setItems(list)
                    .setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
                        @Override
                        public void onOptionClick(int which) {
                            if (which == 0) {
                                removeFromGroup();
                            } else if (which == 1) {
                                deleteSelectedBooks();
                            }
                        }
                    })
                    .show();
        } else {
            List<OptionListDialog.OptionItem> list = new ArrayList<>();
            list.add(new OptionListDialog.OptionItem(getResources().getString(R.string.shanchu_zuopin), ContextCompat.getColor(this, R.color.color_ed424b)));
            // Outside a group only delete is offered, and the title carries the selected count,
            // e.g. 3 for three checked books.
            new OptionListDialog(this)
                    .setTitle(getResources().getString(R.string.shanchu_suoxuan_xx_ben_zuopin, selectedItems.size()))
                    .setItems(list)
                    .setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
                        @Override
                        public void onOptionClick(int which) {
                            deleteSelectedBooks();
                        }
                    })
                    .show();
        }
    }

    /**
     * 从一个分组中删除选中的书籍
     */
    private void removeFromGroup() {
        // Runs on a pool thread and posts message 2002 to the UI handler when done; handleMessage
        // shows the toast and triggers the reload.
        ThreadPool.getInstance(1).submit(new Runnable() {
            @Override
            public void run() {
                ArrayList<BookItem> bookItems = new ArrayList<>();
                for (int i = 0; i < selectedItems.size(); i++) {
                    BookShelfItem item = selectedItems.get(i);
                    // A group entry contributes every book inside it, so the book list can be
                    // longer than selectedItems.
                    if (item.isSingleBook()) {
                        bookItems.add(item.getBookItem());
                    } else {
                        bookItems.addAll(item.getBookItems());
                    }
                }
                // Target category 0 is the value the categoryId field uses for "not a group", so
                // the books leave their current group.
                BookShelfManager.getInstance().moveBooksToCategory(bookItems, 0);
                // Groups left empty by the move are removed.
                CategoryManager.getInstance().deleteEmptyCategories();
                Message message = new Message();
                message.what = 2002;
                // arg1 is set to 1, but the 2002 branch of handleMessage does not read it.
                message.arg1 = 1;//true
                uiHandler.sendMessage(message);
            }
        });
    }

    private void deleteSelectedBooks() {
        // Only creates or updates the loading dialog's message; the 2001 branch of handleMessage
        // dismisses it if it is showing.
        showLoadingDialog(getResources().getString(R.string.shanchu_zuopin));
        // Delete stays disabled until the 2001 message re-enables it, which blocks a second delete
        // while one is running.
        setDeleteButtonsEnabled(false);
        ThreadPool.getInstance(1).submit(new Runnable() {
            @Override
            public void run() {
                List<BookItem> bookItems = new ArrayList<>();
                for (int i = 0; i < selectedItems.size(); i++) {
                    BookShelfItem item = selectedItems.get(i);
                    if (item.isSingleBook()) {
                        bookItems.add(item.getBookItem());
                    } else {
                        for (int j = 0; j < item.getBookItems().size(); j++) {
                            bookItems.add(item.getBookItems().get(j));
                        }
                    }
                }
                // Groups were flattened into their books above, so deleteBooks gets only BookItem
                // entries.
                boolean deletedSuccess = BookDeleteUtil.deleteBooks(bookItems);
                if (uiHandler != null) {
                    Message message = new Message();
                    message.what = 2001;
                    // Success travels as arg1 1, failure as 0; handleMessage shows the matching
                    // toast and reloads only on success.
                    message.arg1 = deletedSuccess ? 1 : 0;
                    uiHandler.sendMessage(message);
                }
            }
        });
    }

    private void moveSelectedBooks() {
        // With nothing selected a hint toast appears instead of the move dialog.
        if (selectedItems.size() == 0) {
            QDToast.show(this, getString(R.string.bookshelf_select_movingbooks_txt), false, ToastUtil.getPageTag(BookShelfActivity.this));
        } else {
            // Hands the current category and selection to the move dialog; the result of the move
            // is not handled in this method.
            BookShelfMoveBookDialog.start(this, categoryId, selectedItems);
        }
    }


    /**
     * count tallies single books and stays 0 outside edit mode, so the select-all control is
     * hidden there.
     */
    private void updateSelectionState() {
        int count = 0;
        // Example: 5 shelf items of which 3 are single books and 3 are checked gives count 3 and
        // selectedBooksCount 3. The title then reads "selected 3" and the toggle offers "cancel
        // select all".
        if (isEdit || isGroupEdit) {
            selectedItems.clear();
            int selectedBooksCount = 0;
            for (int i = 0; i < shelfItems.size(); i++) {
                BookShelfItem item = shelfItems.get(i);
                if (item.isSingleBook()) {
                    count++;
                    if (item.isChecked()) {
                        selectedBooksCount++;
                        selectedItems.add(item);
                    }
                }
            }
            if (selectedBooksCount == 0) {
                titleNameText.setText(getString(R.string.batch_manager));
            } else {
                titleNameText.setText(String.format(getString(R.string.yixuan_xx_ben), selectedBooksCount));
            }
            if (isEdit || isGroupEdit) {
                findViewById(R.id.shandow).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.shandow).setVisibility(View.GONE);
            }
            // Equality means every single book is checked. With no single books, both values are 0
            // and the toggle shows "cancel select all", but it is hidden further down.
            if (count == selectedBooksCount) {
                selectAllText.setTag(true);
                selectAllText.setText(getString(R.string.cancel_selectedall));
            } else {
                selectAllText.setTag(false);
                selectAllText.setText(getString(R.string.quanxuan));
            }
            // Refreshes the bottom bar so the buttons enable or disable to match the new
            // selection.
            onNoticeClick();
        }
        if (count > 0) {
            selectAllText.setVisibility(View.VISIBLE);
        } else {
            selectAllText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each action counts a tap on its layout, text or icon; actionType records which action was
     * chosen last.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.delete_layout || view.getId() == R.id.delete || view.getId() == R.id.icon_delete) {
            actionType = 2;
            initRiskHandler();
        } else if (view.getId() == R.id.move_layout || view.getId() == R.id.move || view.getId() == R.id.icon_move) {
            actionType = 1;
            trackEvent("qd_A19", false);
            moveSelectedBooks();
        } else if (view.getId() == R.id.selectAllTxt) {
            toggleSelectAll(false);
        } else if (view.getId() == R.id.btnBack) {
            // Keeps RESULT_OK if something changed during the visit, otherwise returns 0.
            if (resultCode != RESULT_OK) resultCode = 0;
            setResult(resultCode);
            finish();
        } else if (view.getId() == R.id.download_layout || view.getId() == R.id.download || view.getId() == R.id.icon_download) {
            trackEvent("qd_A18", false);
            actionType = 0;
            // Downloads are queued and the result is marked OK at once; completion arrives later
            // through downloadCallback.
            downloadSelectedBooks(selectedItems);
            onNoticeClick();
            setResult(RESULT_OK);
            resultCode = RESULT_OK;
        }
    }

    /**
     * Shared completion path for delete, remove-from-group and request 1036. It marks the result
     * OK for the caller and reloads the current view with mode 1.
     */
    private OnDoneListener deleteListener = new OnDoneListener() {
        @Override
        public void onDone() {
            setResult(RESULT_OK);
            resultCode = RESULT_OK;
            if (presenter != null) {
                presenter.updateStatistics(1, statistics != null ? statistics : null);
            }
        }
    };


    /**
     * Only single, non-free books of type "qd" (matched ignoring case) are queued. Groups and
     * other types are skipped with a notice, and free books are skipped silently unless everything
     * selected is free.
     */
    private void downloadSelectedBooks(List<BookShelfItem> items) {
        if (items.size() == 0) {
            QDToast.show(this, getString(R.string.bookshelf_batch_download_notify_txt2), false, ToastUtil.getPageTag(BookShelfActivity.this));
            return;
        }
        ArrayList<Long> qidianBooks = new ArrayList<>();
        boolean isOnlyfreeBooks = true;
        boolean hasTxtItems = false;
        boolean hasGroups = false;
        for (int i = 0; i < items.size(); i++) {
            BookShelfItem item = items.get(i);
            // A group entry or a book of another type counts as a non-downloadable item.
            if (!item.isSingleBook() || !item.getBookItem().Type.equalsIgnoreCase("qd")) {
                if (!hasTxtItems) {
                    hasTxtItems = true;
                }
            } else {
                // Free qd books are not queued.
                if (!item.isFreebook()) {
                    qidianBooks.add(item.getBookItem().QDBookId);
                }
            }
            if (!hasGroups && !item.isSingleBook()) {
                hasGroups = true;
            }
            // Any non-free entry, including a group or other type, means the selection is not all
            // free.
            if (!item.isFreebook()) {
                isOnlyfreeBooks = false;
            }
        }
        // Example: a paid qd book 101, a txt book and a group give qidianBooks [101] with
        // hasTxtItems and hasGroups true. The notice toast shows and book 101 is queued.
        if (qidianBooks.size() == 0) {
            if (isOnlyfreeBooks) {
                QDToast.show(this, getString(R.string.download_notice_limited_free), false, ToastUtil.getPageTag(BookShelfActivity.this));
            } else if (hasGroups || hasTxtItems) {
                QDToast.show(this, getString(R.string.bookshelf_batch_download_notify_txt), false, ToastUtil.getPageTag(BookShelfActivity.this));
            }
        } else {
            if (hasGroups || hasTxtItems) {
                QDToast.show(this, getString(R.string.bookshelf_batch_download_notify_txt), false, ToastUtil.getPageTag(BookShelfActivity.this));
            }
            // The manager takes a primitive array, hence the conversion.
            QDBookDownloadManager.getInstance().startBatchDownload(toLongArray(qidianBooks), false, true);
            // Passing true forces the clear branch, so every book is unchecked after queueing.
            toggleSelectAll(true);
            refreshAdapter();
        }
    }

    /**
     * Updates only the rows for one book instead of rebinding the whole list; called from the
     * download callbacks.
     */
    private void refreshBookItem(final long bookId) {
        if (gridAdapter != null) {
            gridAdapter.updateBookHolders(bookId);
        } else if (listAdapter != null) {
            listAdapter.updateDownloadState(bookId);
        }
    }

    /**
     * Each download event refreshes the affected book's row. Start and finish also refresh the
     * bottom bar.
     */
    private QDBookDownloadCallback downloadCallback = new QDBookDownloadCallback() {

        @Override
        protected void onDownloadStarted(long bookId) {
            refreshBookItem(bookId);
            onNoticeClick();
        }

        @Override
        protected void onDownloadUpdated(long bookId, int status) {
            refreshBookItem(bookId);
        }

        @Override
        protected void onDownloadProgress(long bookId, int currentChapterId) {
            refreshBookItem(bookId);
        }

        @Override
        protected void onDownloadFinished(long bookId) {
            refreshBookItem(bookId);
            onNoticeClick();
            // The view reloads once, when the manager reports no tasks left, rather than after
            // each book finishes.
            if (!QDBookDownloadManager.getInstance().hasTasks() && presenter != null) {
                presenter.updateStatistics(1, statistics != null ? statistics : null);
            }
        }

        @Override
        protected void onDownloadError(long bookId, int status, String message) {
            // Only status -10004 is surfaced, with the manager's own message; other error statuses
            // cause no UI change here.
            if (status == -10004) {
                QDToast.show(BookShelfActivity.this, message, false, ToastUtil.getPageTag(BookShelfActivity.this));
                refreshAdapter();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register call in onCreate.
        if (downloadCallback != null) downloadCallback.unregister(this);
        if (presenter != null) {
            // loadComments is called on the presenter one last time before the reference is
            // dropped, so later callbacks skip their presenter calls.
            presenter.loadComments();
            presenter = null;
        }
        if (uiHandler != null) {
            // Drops any pending 2001/2002/2003 messages so they are not handled after destroy.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Unboxes each element in list order into a new array of the same length.
     */
    private long[] toLongArray(ArrayList<Long> list) {
        long[] longs = new long[list.size()];
        for (int ii = 0; ii < list.size(); ii++) {
            longs[ii] = list.get(ii);
        }
        return longs;
    }

    /**
     * Rebinds the active adapter to shelfItems. The grid-style adapter stays in edit mode, and the
     * other adapter keeps its footer visible.
     */
    private void refreshAdapter() {
        if (gridAdapter != null) {
            gridAdapter.setData(shelfItems);
            gridAdapter.setEditMode(true);
            gridAdapter.setGroupMode(false);
            gridAdapter.notifyDataSetChanged();
        } else if (listAdapter != null) {
            listAdapter.setItems(shelfItems);
            listAdapter.setGroupMode(false);
            listAdapter.setFooterVisible(true);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新状态
     */
    public void onNoticeClick() {
        // Updates the bottom bar. In a group, delete reads as remove/delete with its icon hidden.
        // Select-all shows only when the list is non-empty, and all three actions are enabled only
        // when at least one item is selected.
        downloadButton.setText(getString(R.string.xiazai));
        if (statistics != null && statistics.type == 2) {
            deleteIcon.setVisibility(View.GONE);
            deleteButton.setText(getResources().getString(R.string.yichu_shanchu));
        } else {
            deleteIcon.setVisibility(View.VISIBLE);
            deleteButton.setText(getResources().getString(R.string.shanchu));
        }
        if (shelfItems.size() > 0) {
            selectAllText.setVisibility(View.VISIBLE);
        } else {
            selectAllText.setVisibility(View.GONE);
        }

        if (selectedItems != null && selectedItems.size() > 0) {
            setMoveButtonsEnabled(true);
            setDownloadButtonsEnabled(true);
            setDeleteButtonsEnabled(true);
        } else {
            setMoveButtonsEnabled(false);
            setDeleteButtonsEnabled(false);
            setDownloadButtonsEnabled(false);
        }

    }


    /**
     * 移动的按钮是否可以按下
     *
     * @param enabled
     */
    private void setMoveButtonsEnabled(boolean enabled) {
        // A disabled action is also dimmed to 40% opacity on its icon and text; the layout's
        // enabled flag decides whether its click listener runs.
        moveIcon.setEnabled(enabled);
        moveButton.setEnabled(enabled);
        moveLayout.setEnabled(enabled);
        moveIcon.setAlpha(enabled ? 1.0f : 0.4f);
        moveButton.setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * 下载的按钮是否可以按下
     *
     * @param enabled
     */
    private void setDownloadButtonsEnabled(boolean enabled) {
        // Same pattern as the move buttons: 1.0 opacity when enabled, 0.4 when disabled.
        downloadButton.setEnabled(enabled);
        downloadIcon.setEnabled(enabled);
        downloadLayout.setEnabled(enabled);
        downloadButton.setAlpha(enabled ? 1.0f : 0.4f);
        downloadIcon.setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * 删除的按钮是否可以按下
     *
     * @param enabled
     */
    private void setDeleteButtonsEnabled(boolean enabled) {
        // Also called directly by the delete flow, which disables the buttons while a delete runs
        // and re-enables them when message 2001 arrives.
        deleteButton.setEnabled(enabled);
        deleteIcon.setEnabled(enabled);
        deleteLayout.setEnabled(enabled);
        deleteButton.setAlpha(enabled ? 1.0f : 0.4f);
        deleteIcon.setAlpha(enabled ? 1.0f : 0.4f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same result as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultCode != RESULT_OK) resultCode = 0;
            setResult(resultCode);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First load path: replaces the contents of shelfItems, creates or reuses the adapter for the
     * current layout setting, then derives the selection state.
     */
    @Override
    public void showBooks(ArrayList<BookShelfItem> items) {
        if (shelfItems != null && shelfItems.size() > 0) {
            shelfItems.clear();
        }
        shelfItems.addAll(items);
        setupRecyclerView();
        updateSelectionState();
    }

    /**
     * Reload path after changes. If books remain, the existing adapter is rebound; if the view is
     * now empty (for example, after its last book was deleted), the screen closes with result
     * 1017, the same code message 2003 uses.
     */
    @Override
    public void showMoreBooks(ArrayList<BookShelfItem> items) {
        if (shelfItems != null && shelfItems.size() > 0) {
            shelfItems.clear();
        }
        shelfItems.addAll(items);
        if (hasShelfItems()) {
            refreshAdapter();
            updateSelectionState();
        } else {
            setResult(1017);
            finish();
        }
    }

    private boolean hasShelfItems() {
        return shelfItems != null && shelfItems.size() > 0;
    }

    /**
     * Defaults to 12dp, and setupRecyclerView overwrites it once when it first creates the
     * list-style adapter.
     */
    private int itemPadding = DensityUtil.dip2px(12f);
    /**
     * Row events from the adapters: a removed book triggers a reload, a check change recomputes
     * the selection, and a data change refreshes the bottom bar.
     */
    private BaseBookShelfAdapter.OnBookShelfListener itemListener = new BaseBookShelfAdapter.OnBookShelfListener() {
        @Override
        public void onEditStart() {

        }

        @Override
        public void onBookRemoved(long bookId) {
            if (presenter != null) {
                presenter.updateStatistics(1, statistics);
            }
        }

        @Override
        public void onItemAction(BookShelfItem item, int status) {

        }

        @Override
        public void onBookChecked(long bookId, boolean isChecked) {
            updateSelectionState();
        }

        @Override
        public void onDataChanged() {
            onNoticeClick();
        }
    };

    private void setupRecyclerView() {
        // Setting "SettingListType" picks the layout: 0 uses the multi-column adapter, and any
        // other value (default "1") uses the single-column one.
        int mBookShelfType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingListType", "1"));
        if (mBookShelfType == 0) {
            // Created once; the sizing below runs only at creation, so later calls reuse the same
            // itemPadding.
            if (listAdapter == null) {
                listAdapter = new BookShelfGridAdapter(this, isEdit, false);
                listAdapter.setActionListener(itemListener);
                int topMargin = DensityUtil.dip2px(93f);
                // Example: a 1080px screen where 93dp is 279px with 3 columns gives (1080 - 837) /
                // 4 / 2 = 30px of padding using integer division. The item width is then (1080 -
                // 60) / 3 = 340px.
                itemPadding = (ScreenUtil.getScreenWidth() - topMargin * listAdapter.getColumnCount()) / (listAdapter.getColumnCount() + 1) / 2;
                int itemWidth = (ScreenUtil.getScreenWidth() - 2 * itemPadding) / listAdapter.getColumnCount();
                listAdapter.setItemWidth(itemWidth);
            }
            // Group edit only switches on the adapter's edit mode when a real category is shown.
            if (categoryId != 0 && isGroupEdit) {
                listAdapter.setEditMode(isGroupEdit);
            }
            listAdapter.setGroupMode(false);
            listAdapter.setItems(shelfItems);
            // The row count tells the refresh layout how many columns to lay out.
            bookListView.setRowCount(listAdapter.getColumnCount());
            bookListView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
            bookListView.setPadding(itemPadding, 0, itemPadding, 0);
        } else {
            if (gridAdapter == null) {
                gridAdapter = new BookShelfAdapter2(this, isEdit, false, false);
                gridAdapter.setActionListener(itemListener);
            }
            // In group edit, the single-column adapter starts with every item selected.
            if (categoryId != 0 && isGroupEdit) {
                gridAdapter.setSelectAll(isGroupEdit);
            }
            gridAdapter.setData(shelfItems);
            gridAdapter.setGroupMode(false);
            // One item per row, with no side padding, for this layout.
            bookListView.setRowCount(1);
            bookListView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
            bookListView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * A null presenter is ignored, so a bound presenter is never cleared here; onDestroy clears it
     * directly.
     */
    public void bindPresenter(BookShelfContract.BookShelfPresenter presenter) {
        if (presenter != null) this.presenter = presenter;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1036 with RESULT_OK is handled, and it takes the same reload path as a
        // finished delete.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1036) {
                deleteListener.onDone();
            }
        }
    }

    /**
     * Runs on the UI thread and handles results posted by the background delete (2001) and
     * remove-from-group (2002) work.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2001: {
                trackEvent(getResources().getString(R.string.qd_A20), false);
                //删除完毕后取消菊花
                showLoadingMore();
                // Re-enables delete, which deleteSelectedBooks disabled before starting.
                setDeleteButtonsEnabled(true);
                boolean deletedSuccess = msg.arg1 == 1;
                // Failure shows a toast but does not reload, so the list keeps the books that were
                // not deleted.
                if (deletedSuccess) {
                    QDToast.show(BookShelfActivity.this, getResources().getString(R.string.delete_success), true);
                    deleteListener.onDone();
                } else {
                    QDToast.show(BookShelfActivity.this, getResources().getString(R.string.delete_fail), false);
                }
                break;
            }
            case 2002: {
                QDToast.show(BookShelfActivity.this, getResources().getString(R.string.yicong_benzu_yichu), true);
                deleteListener.onDone();
                break;
            }
            // Closes the screen with code 1017, as showMoreBooks does when the view is empty.
            case 2003: {
                setResult(1017);
                finish();
                break;
            }
            default:
                break;
        }
        // Returns false whatever message was handled.
        return false;
    }

    /**
     * Creates the dialog once and reuses it. If it is already showing, the message is left
     * unchanged.
     */
    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ChargeLoadingDialog(this);
        }
        if (loadingDialog.isShowing()) return;
        loadingDialog.setMessage(message);
    }

    /**
     * Dismisses the loading dialog if it is showing; the 2001 branch calls this when a delete
     * finishes.
     */
    protected void showLoadingMore() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


}
