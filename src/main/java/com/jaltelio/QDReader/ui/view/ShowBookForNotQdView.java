/*
 * Shows a book's basic details (cover, name, author, category, word count and intro) inside a
 * pull-to-refresh layout. getChildView wraps the inflated detail layout in a QDScrollView once,
 * and that scroll view is the refresh layout's content. setData must come first: it stores the
 * item and listeners, wires the scroll and refresh listeners, draws the item, then fetches details
 * through BookDetailApi. Each successful fetch updates the shared bookItem, reports a category
 * image URL and redraws. A loading flag drops requests while one is in flight.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookDetailApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.customerview.QDScrollView;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONObject;

public class ShowBookForNotQdView extends QDRefreshLayout {
    /**
     * Receives the category image URL built from the CategoryId of each successful load.
     */
    public interface CategoryCallback {
        void onCategoryImageUrl(String url);
    }

    private ShowBookForNotQdView.CategoryCallback callback;
    private ShowBookDetailItem bookItem;
    private String coverUrl;
    private ImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView categoryView;
    private TextView wordCountView;
    private TextView introView;
    private QDScrollView.OnScrollListener scrollListener;
    private QDScrollView scrollView;
    /**
     * True from the start of a request until its success or error callback runs; loadBookDetail
     * ignores calls in between.
     */
    private boolean loading = false;

    public ShowBookForNotQdView(Context context) {
        super(context);
        this.initViews();
    }

    public ShowBookForNotQdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public ShowBookForNotQdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews();
    }

    /**
     * Builds the scroll view only on the first call and returns the same instance afterwards.
     * Overscroll mode 2 is View.OVER_SCROLL_NEVER.
     */
    @Override
    protected View getChildView() {
        View v = null;
        if (this.scrollView == null) {
            v = LayoutInflater.from(this.getContext()).inflate(R.layout.showbook_view_for_notqd, null);
            this.scrollView = new QDScrollView(this.getContext());
            this.scrollView.setOverScrollMode(2);
            this.scrollView.setVerticalFadingEdgeEnabled(false);
            this.scrollView.setVerticalScrollBarEnabled(false);
            this.scrollView.addView(v);
        }

        return this.scrollView;
    }

    private void initViews() {
        this.coverView = (ImageView) this.findViewById(R.id.qdivBookCover);
        this.nameView = (TextView) this.findViewById(R.id.tvBookName);
        this.authorView = (TextView) this.findViewById(R.id.tvAuthorName);
        this.categoryView = (TextView) this.findViewById(R.id.tvCategory);
        this.wordCountView = (TextView) this.findViewById(R.id.tvWordCount);
        this.introView = (TextView) this.findViewById(R.id.tvIntro);
    }

    /**
     * setupRefresh reads scrollView, so getChildView must already have built it. Views are first
     * drawn from the passed item, then refreshed with a cached-allowed load (forceRefresh false).
     */
    public void setData(ShowBookDetailItem bookItem, QDScrollView.OnScrollListener scrollListener, ShowBookForNotQdView.CategoryCallback callback) {
        this.bookItem = bookItem;
        this.scrollListener = scrollListener;
        this.callback = callback;
        this.setupRefresh();
        this.refreshViews();
        this.loadBookDetail(false);
    }

    private void setupRefresh() {
        this.scrollView.setOnScrollListener(this.scrollListener);
        this.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ShowBookForNotQdView.this.loadBookDetail(true);
            }
        });
    }

    /**
     * forceRefresh is inverted into the fourth argument, so a pull to refresh passes false and the
     * initial load passes true. bookId is captured for the case where bookItem is null and the
     * response has no BookId.
     */
    private void loadBookDetail(boolean forceRefresh) {
        if (!this.loading) {
            this.loading = true;
            final long bookId = this.bookItem.mQDBookId;
            BookDetailApi.fetchBookDetailByMode(this.getContext(), 1, this.bookItem.mQDBookId, !forceRefresh, 0, new BookDetailApi.BookDetailCallback() {
                @Override
                public void onSuccess(JSONObject data, JSONObject response) {
                    if (data != null) {
                        if (ShowBookForNotQdView.this.bookItem == null) {
                            ShowBookForNotQdView.this.bookItem = new ShowBookDetailItem(data.optLong("BookId", bookId));
                        }

                        ShowBookForNotQdView.this.bookItem.mBookName = data.optString("BookName", "");
                        ShowBookForNotQdView.this.bookItem.mAuthor = data.optString("Author", "");
                        // Fills the category resource template with CategoryName and
                        // SubCategoryName; a missing key gives "".
                        ShowBookForNotQdView.this.bookItem.mCategoryName = String.format(ShowBookForNotQdView.this.getStringSafe(R.string.book_basic_info_category), new Object[]{data.optString("CategoryName", ""), data.optString("SubCategoryName", "")});
                        ShowBookForNotQdView.this.bookItem.mWordsCount = data.optInt("WordsCnt", 0);
                        // Removes only these literal tags, entities and newlines; other markup is
                        // kept. Example: "A<br>B&nbsp;<b>C</b>" becomes "ABC".
                        ShowBookForNotQdView.this.bookItem.mDescription = data.optString("Description", "").replaceAll("<br>", "").replaceAll("\\n", "").replaceAll("&nbsp;", "").replaceAll("<b>", "").replaceAll("</b>", "");
                        if (ShowBookForNotQdView.this.callback != null) {
                            ShowBookForNotQdView.this.callback.onCategoryImageUrl(Urls.getBookDetailCategoryImageUrl(data.optString("CategoryId")));
                        }

                        ShowBookForNotQdView.this.refreshViews();
                    }

                    // Refreshing and loading are cleared even when data is null, so a later pull
                    // or setData can load again.
                    ShowBookForNotQdView.this.setRefreshing(false);
                    ShowBookForNotQdView.this.loading = false;
                }

                @Override
                public void onError(String message) {
                    ShowBookForNotQdView.this.setRefreshing(false);
                    ShowBookForNotQdView.this.loading = false;
                    QDToast.show(ShowBookForNotQdView.this.getContext(), message, false);
                }
            });
        }

    }

    private void refreshViews() {
        this.bindBookInfo();
        this.loadCover();
    }

    /**
     * Blank name, author or category falls back to the default text and a blank intro to the
     * zan_wu string; the word count goes through NumberFormatUtil.
     */
    private void bindBookInfo() {
        if (this.bookItem != null) {
            this.nameView.setText(FormatUtils.isBlank(this.bookItem.mBookName) ? this.getStringSafe(R.string.text_default) : this.bookItem.mBookName);
            this.authorView.setText(FormatUtils.isBlank(this.bookItem.mAuthor) ? this.getStringSafe(R.string.text_default) : this.bookItem.mAuthor);
            this.categoryView.setText(FormatUtils.isBlank(this.bookItem.mCategoryName) ? this.getStringSafe(R.string.text_default) : this.bookItem.mCategoryName);
            this.wordCountView.setText(NumberFormatUtil.formatCount(this.bookItem.mWordsCount));
            this.introView.setText(FormatUtils.isBlank(this.bookItem.mDescription) ? this.getStringSafe(R.string.zan_wu) : this.bookItem.mDescription);
        }

    }

    /**
     * The cover loads only once: coverUrl is set on the first pass, and later refreshes skip this
     * step because it is no longer blank.
     */
    private void loadCover() {
        if (FormatUtils.isBlank(this.coverUrl) && this.bookItem != null) {
            this.coverUrl = Urls.getNotQdCoverImageUrl(this.bookItem.mQDBookId);
            GlideLoaderUtil.loadWithPlaceholder(this.coverView, this.coverUrl, R.drawable.default_bookcover_for_notqd, R.drawable.default_bookcover_for_notqd);
        }

    }

    /**
     * Returns "" instead of reading resources when the context is null.
     */
    private String getStringSafe(int resId) {
        return this.getContext() != null ? this.getContext().getString(resId) : "";
    }
}
