/*
 * Lists the user's comments on one book as a paged list inside a QDRefreshLayout. loadPage drives
 * every load. Pull-to-refresh, the first load and onLoginResult restart at page 1 and replace
 * items, while reaching the end of the list appends the next page. createRow builds rows in code
 * with the view ids CommentSubViewHolder looks up, and the adapter binds items to them.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.CommentReviewApi;
import com.jaltelio.QDReader.component.entity.CommentMineSubItem;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.CommentSubViewHolder;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;

import java.util.ArrayList;

/**
 * The user's own comments on one book (book reviews and chapter comments), 20 a page, titled
 * with the book name.
 */
public class MyCommentDetailActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;

    private long bookId;
    private QDRefreshLayout refreshLayout;
    private final ArrayList<CommentMineSubItem> items = new ArrayList<>();
    /**
     * The 1-based number of the next page to request. Refreshes reset it and only a successful
     * load advances it, so after an error the same page is requested again.
     */
    private int pageIndex = 1;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is a fresh createRow view. viewType is not used, so all rows share one
            // layout.
            return new CommentSubViewHolder(createRow(parent.getContext()), null);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CommentSubViewHolder) holder).bindData(position, items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    /**
     * Puts the book's id, type, name and the jingPai flag in the intent. A non-Activity context
     * has no task to join, so FLAG_ACTIVITY_NEW_TASK is added; without it startActivity throws.
     */
    public static void start(Context context, long bookId, int bookType, String bookName, boolean jingPai) {
        Intent intent = new Intent(context, MyCommentDetailActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookType", bookType);
        intent.putExtra("bookName", bookName);
        intent.putExtra("jingPai", jingPai);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the extra is absent, and the request is then sent with that id.
        bookId = getIntent().getLongExtra("bookId", -1L);
        setToolbarEnabled(true);
        refreshLayout = new QDRefreshLayout(this);
        setContentView(refreshLayout);
        String bookName = getIntent().getStringExtra("bookName");
        // A missing name gives an empty title rather than a null one.
        setTitle(bookName == null ? "" : bookName);
        refreshLayout.setEmptyViewInfo(getString(R.string.zan_wu_ping_lun), R.drawable.v7_ic_empty_comment, false);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(false);
            }
        });
        // The loading view covers the list until the first callback replaces it.
        refreshLayout.showLoadingView();
        loadPage(true);
    }

    @Override
    protected void onLoginResult() {
        loadPage(true);
    }

    /**
     * Requests page pageIndex with PAGE_SIZE items. On refresh the index first goes back to 1, and
     * on success the old items are cleared before the new ones are added. Without refresh the page
     * is appended. bookType is read from the intent on every call and falls back to 1.
     */
    private void loadPage(final boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        }
        // requestSubReviews hands its numbers on in order to the URL's type (the book's), reviewType (all), pg and pz.
        CommentReviewApi.requestSubReviews(this, bookId, getIntent().getIntExtra("bookType", 1), 0, pageIndex, PAGE_SIZE, new CommentReviewApi.SubReviewCallback() {
            @Override
            public void onError(int code, String message) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(message);
            }

            @Override
            public void onSuccess(ArrayList<CommentMineSubItem> reviewList) {
                if (refresh) {
                    items.clear();
                }
                items.addAll(reviewList);
                // Moves to the following page. For example, after the first refresh pageIndex is
                // 2, so the next load-more asks for page 2.
                pageIndex++;
                refreshLayout.setRefreshing(false);
                // A short page means the server has no more. With 45 comments the pages hold 20,
                // 20 and 5, and the third page marks loading complete. When the total is an exact
                // multiple of 20, the end is only detected after one more, empty page.
                refreshLayout.setLoadMoreComplete(reviewList.size() < PAGE_SIZE);
                adapter.notifyDataSetChanged();
                // The empty view appears only when the list holds nothing after the load, for
                // example when a refresh returns 0 items.
                if (items.isEmpty()) {
                    refreshLayout.setEmptyData(true);
                }
            }

            @Override
            public void onLoginRequired() {
                refreshLayout.setRefreshing(false);
                // Stops the spinner and shows showRewardDialog. When onLoginResult is called, it
                // reloads from page 1.
                showRewardDialog();
            }
        });
    }

    /**
     * A row as CommentSubViewHolder reads it: type, chapter, text, quote, counts and the share and
     * delete actions.
     */
    private static LinearLayout createRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(textView(context, R.id.tvType));
        row.addView(textView(context, R.id.tvChapterName));
        MessageTextView content = new MessageTextView(context);
        content.setId(R.id.tvContent);
        row.addView(content);
        LinearLayout quoteLayout = new LinearLayout(context);
        quoteLayout.setId(R.id.layoutChapterQuote);
        QDCollapsedTextView quote = new QDCollapsedTextView(context);
        quote.setId(R.id.tvChapterQuote);
        quoteLayout.addView(quote);
        row.addView(quoteLayout);
        row.addView(textView(context, R.id.tvInfo));
        row.addView(textView(context, R.id.tvShare));
        row.addView(textView(context, R.id.tvDelete));
        return row;
    }

    private static TextView textView(Context context, int id) {
        TextView view = new TextView(context);
        view.setId(id);
        return view;
    }
}
