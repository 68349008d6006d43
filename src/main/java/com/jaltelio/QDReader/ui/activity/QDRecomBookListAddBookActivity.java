/*
 * Lets the user pick a book to add to the recommended book list named by the recomBookListId
 * extra, listing shelf books through BookShelfAdapter2. A search tap opens QDSearchActivity. When
 * that returns a chosen book with result code 1, its details are forwarded to
 * QDRecomBookListEditOrAddBookActivity. A RESULT_OK from there closes this screen with RESULT_OK.
 * Shelf data comes from the presenter through showBooks or showMoreBooks, which replace
 * bookShelfItems and then refresh the adapter. An EventBus TimedItem of type 503 also closes the
 * screen.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.event.TimedItem;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookShelfAdapter2;
import com.jaltelio.QDReader.ui.contract.BookShelfContract;
import com.jaltelio.QDReader.ui.presenter.BookShelfPresenter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class QDRecomBookListAddBookActivity extends BaseActivity implements View.OnClickListener, BookShelfContract.BookShelfView {
    public QDRefreshLayout refreshLayout;
    public BookShelfAdapter2 bookListAdapter;
    private ArrayList<BookShelfItem> bookShelfItems = new ArrayList<>();
    /**
     * Set only through setPresenter; until then it is null and refreshBooks skips the statistics
     * request.
     */
    private BookShelfContract.BookShelfPresenter presenter;
    private long recomBookListId;
    private long selectedBookId;
    private String selectedBookName;
    private String selectedBookAuthor;
    private String toastMessage;
    private String warnMessage;
    private int recomBookListType = 0;//1 is add new book
    private int bookListTypeId;
    /**
     * Read in finish to decide whether the caller gets RESULT_OK.
     */
    private boolean hasAddedBook = false;
    /**
     * -1 when the search result has no isSameCategoryBook extra; passed to the edit screen as it
     * is.
     */
    private int sameCategoryFlag;

    @Override
    public void setPresenter(BookShelfContract.BookShelfPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recom_bookilist_add_book);
        EventBus.getInstance().register(this);
        // Extras are read before showFooter, because the adapter built there uses recomBookListId,
        // bookListTypeId and recomBookListType.
        showLoadingMore();
        showFooter();
        withParams(this, new HashMap<>());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgSearch) {
            onNoticeClick();
            UedasUidLoader.track("qd_Q95", false);
        } else if (v.getId() == R.id.tvCancel) {
            finish();
        }
    }

    private void onNoticeClick() {
        Intent intent = new Intent(QDRecomBookListAddBookActivity.this, QDSearchActivity.class);
        intent.putExtra("ClickFrom", "QDRecomBookListAddBookActivity");
        intent.putExtra("RecomBookListId", recomBookListId);
        intent.putExtra("labelId", bookListTypeId);
        // Request code 1016 is also used for the edit screen, so onActivityResult tells the two
        // apart by result code alone.
        startActivityForResult(intent, 1016);
    }

    private void showLoadingMore() {
        // -1 when the caller passes no list id.
        recomBookListId = getIntent().getLongExtra("recomBookListId", -1);
        recomBookListType = getIntent().getIntExtra("recomBookListType", 0);
        bookListTypeId = getIntent().getIntExtra("bookListTypeId", 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 equals Activity.RESULT_FIRST_USER and carries a chosen book;
        // recomBookListType switches to 1 before the details are forwarded.
        if (requestCode == 1016 && resultCode == 1 && null != data) {
            recomBookListType = 1;
            selectedBookId = data.getLongExtra("recomBookListItemId", -1);
            selectedBookName = data.getStringExtra("recomBookListItemName");
            selectedBookAuthor = data.getStringExtra("recomBookListItemAuthor");
            toastMessage = data.getStringExtra("recomBookListToast");
            warnMessage = data.getStringExtra("warnMessage");
            sameCategoryFlag = data.getIntExtra("isSameCategoryBook", -1);
            showHeader();
            UedasUidLoader.track("qd_Q96", false);
        } else if (resultCode == RESULT_OK) {
            hasAddedBook = true;
            finish();
        }
    }

    private void showHeader() {
        Intent intent = new Intent(QDRecomBookListAddBookActivity.this, QDRecomBookListEditOrAddBookActivity.class);
        intent.putExtra("recomBookListItemId", selectedBookId);
        intent.putExtra("recomBookListItemName", selectedBookName);
        intent.putExtra("recomBookListItemAuthor", selectedBookAuthor);
        intent.putExtra("recomBookListToast", toastMessage);
        intent.putExtra("recomBookListType", recomBookListType);
        intent.putExtra("recomBookListId", recomBookListId);
        intent.putExtra("isSameCategoryBook", sameCategoryFlag);
        intent.putExtra("warnMessage", warnMessage);
        startActivityForResult(intent, 1016);
    }

    @Override
    public void finish() {
        // groupDeleted is a static flag on BookShelfGroupActivity, so a deletion there also makes
        // this screen report RESULT_OK.
        if (hasAddedBook || BookShelfGroupActivity.groupDeleted)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);
        super.finish();
    }

    private void showFooter() {

        ((LinearLayout) findViewById(R.id.imgSearch)).setOnClickListener(this);
        setTitle(getString(R.string.recombooklist_add_book_text));
        findViewById(R.id.tvCancel).setOnClickListener(this);

        refreshLayout = (QDRefreshLayout) findViewById(R.id.bookshelf_booklist);
        refreshLayout.setEnabled(false);

        // The new presenter is not stored here; the field is filled only by setPresenter.
        new BookShelfPresenter(this);
        // Builds the adapter right away, so the empty-state view shows until books arrive.
        refreshBooks();

    }

    private void refreshBooks() {
        if (bookListAdapter != null) {
            bookListAdapter.onShow();
        }
        // Skipped while no presenter is bound.
        if (presenter != null) {
            presenter.updateStatistics(0, new BookStatistics(14));
        }
        showPrepare();
    }

    @Override
    public void showBooks(ArrayList<BookShelfItem> dataList) {
        // Replaces the whole list rather than appending, then picks the current book again and
        // reconfigures the adapter.
        if (bookShelfItems.size() > 0) {
            bookShelfItems.clear();
        }
        bookShelfItems.addAll(dataList);
        notifyLanguageChanged();
        showPrepare();
    }

    @Override
    public void showMoreBooks(ArrayList<BookShelfItem> dataList) {
        // Also replaces the list, but only pushes it into an adapter that already exists, without
        // picking the current book again.
        if (bookShelfItems.size() > 0) {
            bookShelfItems.clear();
        }
        bookShelfItems.addAll(dataList);
        if (null != bookListAdapter) {
            bookListAdapter.setData(bookShelfItems);
            bookListAdapter.notifyDataSetChanged();
        }
    }

    public void bindPresenter(BookShelfContract.BookShelfPresenter presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    private void showPrepare() {
        initRiskHandler();
    }

    private void initRiskHandler() {
        // The adapter is created once and reused; each call reapplies the list id, type and data
        // and attaches it to refreshLayout again.
        if (bookListAdapter == null) {
            bookListAdapter = new BookShelfAdapter2(this, false, false, false);
        }
        bookListAdapter.setViewMode(1);
        bookListAdapter.setBookListId(recomBookListId);
        bookListAdapter.setRecomPosition(bookListTypeId);
        bookListAdapter.setBookListType(recomBookListType);
        bookListAdapter.setData(bookShelfItems);
        refreshLayout.setRowCount(1);
        refreshLayout.setAdapter(bookListAdapter);
        // With no items, refreshLayout shows the R.string.zanwu_zuopin empty view.
        if (null == bookShelfItems || bookShelfItems.size() == 0) {
            refreshLayout.setEmptyViewInfo(getResources().getString(R.string.zanwu_zuopin), R.drawable.v7_ic_empty_book_or_booklist, false);
            bookListAdapter.notifyDataSetChanged();
        } else {
            bookListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the first "qd" book of the list as the current book.
     */
    private void notifyLanguageChanged() {
        // Cleared first, so a list with no matching item leaves no current book set.
        BookShelfManager.getInstance().setCurrentBook(null);
        if (bookShelfItems != null && bookShelfItems.size() > 0) {
            for (int i = 0; i < bookShelfItems.size(); i++) {
                BookShelfItem bookShelfItem = bookShelfItems.get(i);
                // Only items whose getmType() is 0 are checked; the loop stops at the first one
                // whose book Type is "qd".
                if (bookShelfItem != null && bookShelfItem.getmType() == 0) {
                    BookItem book = null;
                    if (bookShelfItem.getBookItem().Type != null
                            && "qd".equals(bookShelfItem.getBookItem().Type)) {
                        book = bookShelfItem.getBookItem();
                    }
                    if (book != null) {
                        BookShelfManager.getInstance().setCurrentBook(book);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (bookListAdapter != null) {
            // The adapter is released and the presenter's loadComments runs before the EventBus
            // unregistration; nulling the presenter stops refreshBooks from using it afterwards.
            bookListAdapter.onRelease();
        }
        if (presenter != null) {
            presenter.loadComments();
            presenter = null;
        }
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        if (bookListAdapter != null) {
            // Pairs with the onShow call in refreshBooks.
            bookListAdapter.onHide();
        }
        super.onPause();
    }

    /**
     * Otto delivers this only while the activity is registered, from onCreate to onDestroy; type
     * 503 closes through finish, so the result rules there still apply.
     */
    @Subscribe
    public void handleAddBoookFromShelfGroupEvent(TimedItem timedItem) {
        if (timedItem.getType() == 503) {
            finish();
        }
    }

}
