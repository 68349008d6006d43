/*
 * Book picker that lists bookshelf items so the user can add one to a book list. Intent extras
 * choose which book types to leave out and the title. A search button opens QDSearchActivity for a
 * result and passes result code 1011 back to the caller. Constructing BookShelfPresenter registers
 * it through setPresenter. refreshBooks then asks it for data with a statistics code chosen from
 * the exclusion flags. The presenter answers through showBooks or showMoreBooks, which refill
 * shelfItems and refresh the adapter. showBooks also records the first "qd" book in
 * BookShelfManager.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookShelfAdapter2;
import com.jaltelio.QDReader.ui.contract.BookShelfContract;
import com.jaltelio.QDReader.ui.presenter.BookShelfPresenter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the bookshelf view contract so the presenter can push data back through showBooks and
 * showMoreBooks.
 */
public class QDBookListAddBookActivity extends BaseActivity implements View.OnClickListener, BookShelfContract.BookShelfView {
    /**
     * The same list instance is handed to the adapter. It is cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<BookShelfItem> shelfItems = new ArrayList<>();
    /**
     * Audio and comic books are left out unless the intent says otherwise.
     */
    private boolean excludeAudio = true;
    private boolean excludeComic = true;
    private String title;
    private LinearLayout searchButton;
    public QDRefreshLayout bookListLayout;
    public BookShelfAdapter2 bookAdapter;
    private BookShelfContract.BookShelfPresenter presenter;
    /**
     * Replaced by the ActivityTag extra, which may be null. onNoticeClick falls back to the class
     * name when it is blank.
     */
    private String activityTag = "QDBookListAddBookActivity";

    @Override
    public void setPresenter(BookShelfContract.BookShelfPresenter presenter) {
        attachPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // showLoadingMore must read the extras before showHeader uses the title and the exclusion
        // flags.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qd_booklist_add_book_layout);
        showLoadingMore();
        showHeader();

        final HashMap<String, Object> params = new HashMap<>();
        withParams(this, params);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgSearch) {
            onNoticeClick();
        } else if (v.getId() == R.id.tvCancel) {
            finish();
        }
    }

    /**
     * Opens search with request code 1030. onActivityResult matches that code.
     */
    private void onNoticeClick() {
        Intent intent = new Intent(this, QDSearchActivity.class);
        intent.putExtra("ClickFrom", FormatUtils.isBlank(activityTag) ? "QDBookListAddBookActivity" : activityTag);
        startActivityForResult(intent, 1030);
    }

    private void showLoadingMore() {
        Intent intent = getIntent();
        if (intent != null) {
            this.excludeAudio = intent.getBooleanExtra("ExcludedAudio", true);
            this.excludeComic = intent.getBooleanExtra("ExcludedComic", true);
            this.title = intent.getStringExtra("Title");
            this.activityTag = intent.getStringExtra("ActivityTag");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1011 result from search with data is forwarded to the caller. Otherwise any RESULT_OK
        // closes the picker with no result set.
        if (requestCode == 1030 && resultCode == 1011 && data != null) {
            finishWithResult(data);
        } else if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void finishWithResult(Intent data) {
        setResult(1011, data);
        finish();
    }

    private void showHeader() {
        searchButton = (LinearLayout) findViewById(R.id.imgSearch);
        searchButton.setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        setTitle(FormatUtils.isBlank(title) ? getString(R.string.recombooklist_add_book_text) : title);
        bookListLayout = (QDRefreshLayout) findViewById(R.id.bookshelf_booklist);
        bookListLayout.setOnClickListener(null);
        // Pull-to-refresh is disabled; the list is loaded only once, by the forced refresh below.
        bookListLayout.setRefreshEnable(false);
        bookListLayout.setOnQDScrollListener(new QDOverScrollRefreshLayout.QDScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
        // The presenter registers itself through setPresenter
        new BookShelfPresenter(this);
        // Forces the loading view for the first load.
        refreshBooks(true);
    }

    /**
     * The flags map to statistics codes: both excluded gives 14, only audio 12, only comic 13,
     * neither 11. Without a presenter no request is made, but the adapter is still refreshed,
     * which shows the empty view.
     */
    private void refreshBooks(boolean force) {
        if (force) {
            bookListLayout.showLoadingView();
        }
        if (presenter != null) {
            if (excludeAudio && excludeComic) {
                presenter.updateStatistics(0, new BookStatistics(14));
            } else if (excludeAudio) {
                presenter.updateStatistics(0, new BookStatistics(12));
            } else if (excludeComic) {
                presenter.updateStatistics(0, new BookStatistics(13));
            } else {
                presenter.updateStatistics(0, new BookStatistics(11));
            }
        }
        refreshAdapter();
    }

    /**
     * Replaces the list, records the first "qd" book and rebuilds the adapter, showing the empty
     * view if no books arrived.
     */
    @Override
    public void showBooks(ArrayList<BookShelfItem> books) {
        bookListLayout.setRefreshing(false);
        if (shelfItems.size() > 0) {
            shelfItems.clear();
        }
        shelfItems.addAll(books);
        initRiskHandler();
        refreshAdapter();
    }

    @Override
    public void showMoreBooks(ArrayList<BookShelfItem> items) {
        if (shelfItems.size() > 0) {
            shelfItems.clear();
        }
        shelfItems.addAll(items);
        if (bookAdapter != null) {
            bookAdapter.setData(shelfItems);
            bookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null presenter is ignored, so an existing one is never cleared here.
     */
    public void attachPresenter(BookShelfContract.BookShelfPresenter presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    /**
     * The adapter is created once and reused, with view mode 2 and one row per line. An empty list
     * shows the "no works" empty view.
     */
    private void refreshAdapter() {
        if (bookAdapter == null) {
            bookAdapter = new BookShelfAdapter2(this, false, false, false);
        }
        bookAdapter.setViewMode(2);
        bookAdapter.setData(shelfItems);
        bookListLayout.setRowCount(1);
        bookListLayout.setAdapter(bookAdapter);
        if (shelfItems != null && shelfItems.size() != 0) {
            bookAdapter.notifyDataSetChanged();
        } else {
            bookListLayout.setEmptyViewInfo(getResources().getString(R.string.zanwu_zuopin)
                    , R.drawable.v7_ic_empty_book_or_booklist, false);
            bookListLayout.showEmptyData();
            bookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the current book first, then sets it to the first shelf item with mType 0 and Type
     * "qd", stopping at the first match. If nothing matches, it stays null.
     */
    private void initRiskHandler() {
        BookItem currentBook = null;
        BookShelfManager.getInstance().setCurrentBook(currentBook);
        if (this.shelfItems != null && this.shelfItems.size() > 0) {
            // Remember the first Qidian book on the shelf
            for (int i = 0; i < this.shelfItems.size(); ++i) {
                BookShelfItem shelfItem = this.shelfItems.get(i);
                if (shelfItem != null && shelfItem.getmType() == 0) {
                    final String type = shelfItem.getBookItem().Type;
                    if (type != null && "qd".equals(type)) {
                        currentBook = shelfItem.getBookItem();
                    } else {
                        currentBook = null;
                    }
                    if (currentBook != null) {
                        BookShelfManager.getInstance().setCurrentBook(currentBook);
                        Logger.d("book shelf first qidian book info : name = " + currentBook.BookName);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the adapter, calls loadComments on the presenter and then drops the presenter
        // before the base teardown.
        if (bookAdapter != null) {
            bookAdapter.onRelease();
        }
        if (presenter != null) {
            presenter.loadComments();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Tells the adapter the screen is being hidden before the base pause runs.
        if (bookAdapter != null) {
            bookAdapter.onHide();
        }
        super.onPause();
    }
}
