/*
 * Shows a vertical section with a header, a short list of book comments and an empty prompt, all
 * inflated from one layout into this LinearLayout. setData stores the book id, name and source
 * type and sets the header count and list visibility from the totals. setComments then fills the
 * RecyclerView with up to three items through a new adapter, or shows the empty prompt. Both click
 * handlers read the stored id and source type, so setData should run before setComments and before
 * any click.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.QDCustomHeightRecycleView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BookCommentDetailActivity;
import com.jaltelio.QDReader.ui.adapter.BookCommentAdapter2;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public class BookCommentListRelativeView extends LinearLayout {
    private long bookId;
    private String bookName;
    private View headerLayout;
    private TextView moreTextView;
    private RelativeLayout sectionLayout;
    private TextView titleTextView;
    private QDCustomHeightRecycleView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView emptyTextView;
    private int sourceType;
    private int maxDisplayCount = 3;
    private Boolean isExpanded = false;
    private ArrayList<CommentItem> comments = new ArrayList<>();
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The position tag indexes into this.comments, the list trimmed to three, so it
                // must match the adapter's row order; a missing tag or an out-of-range index
                // throws, and the catch below only logs it.
                int position = ((Integer) v.getTag(R.id.interaction_item_position)).intValue();
                CommentItem item = BookCommentListRelativeView.this.comments.get(position);
                int i = v.getId();
                switch (i) {
                    case R.id.layoutComment:
                    case R.id.txtReplyCount:
                        // The second-to-last argument is true only when the reply count was
                        // tapped, so the detail screen can tell that tap apart from a tap on the
                        // comment body.
                        BookCommentDetailActivity.startForResult(BookCommentListRelativeView.this.getContext(), 2001, BookCommentListRelativeView.this.bookId, BookCommentListRelativeView.this.sourceType, false, i == R.id.txtReplyCount, item);
                        break;
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };

    public BookCommentListRelativeView(Context context) {
        super(context);
        init();
    }

    public BookCommentListRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookCommentListRelativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BookCommentListRelativeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // 1 is LinearLayout.VERTICAL; the header, list and empty views stack top to bottom.
        setOrientation(1);
        // Passing this as the root attaches the inflated views directly, so bindViews can find
        // them with findViewById right away.
        inflate(getContext(), R.layout.v7_common_relative_vertical_list_view_layout, this);
        bindViews();
    }

    private void bindViews() {
        this.sectionLayout = (RelativeLayout) findViewById(R.id.rlSection);
        this.titleTextView = (TextView) findViewById(R.id.tvHeaderTitle);
        this.moreTextView = (TextView) findViewById(R.id.tvHeaderMore);
        this.headerLayout = findViewById(R.id.rlHeader);
        this.emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        this.emptyTextView = (TextView) findViewById(R.id.tvEmpty);
        this.recyclerView = (QDCustomHeightRecycleView) findViewById(R.id.recyclerView);
        // With focus and nested scrolling turned off, the list cannot take focus when it is laid
        // out and does not pass its scrolling to an enclosing scroll container.
        this.recyclerView.clearFocus();
        this.recyclerView.setFocusable(false);
        this.recyclerView.setFocusableInTouchMode(false);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the id, name and source type saved by setData; before setData runs these
                // are still 0, null and 0.
                ActivityLauncher.openBookCommentsForResult(BookCommentListRelativeView.this.getContext(), 204, BookCommentListRelativeView.this.bookId, BookCommentListRelativeView.this.bookName, BookCommentListRelativeView.this.sourceType, 1, true);
            }
        });
    }

    /**
     * The listener is set on the whole section row, but setData disables that row when total is 0,
     * so the listener does not fire while no comments exist.
     */
    public void setOnMoreClickListener(View.OnClickListener listener) {
        if (this.sectionLayout != null) {
            this.sectionLayout.setOnClickListener(listener);
        }
    }

    /**
     * total only drives the header count text, and listCount only drives list visibility; for
     * example total 0 with listCount 2 hides the count and disables the header but keeps the list
     * visible.
     */
    public void setData(long bookId, String bookName, int sourceType, long total, long listCount) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.sourceType = sourceType;
        this.titleTextView.setText(getContext().getResources().getString(R.string.shu_ping));
        if (total > 0) {
            this.moreTextView.setVisibility(View.VISIBLE);
            this.sectionLayout.setEnabled(true);
            this.moreTextView.setText(getContext().getString(R.string.xx_tiao, new Object[]{NumberFormatUtil.formatCount(total)}));
        } else {
            this.moreTextView.setVisibility(View.GONE);
            this.sectionLayout.setEnabled(false);
        }
        if (listCount > 0) {
            this.recyclerView.setVisibility(View.VISIBLE);
        } else {
            this.recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list shows the empty prompt; otherwise the first three items replace any
     * earlier ones, so five comments show items 0 to 2.
     */
    public void setComments(ArrayList<CommentItem> comments) {
        if (comments != null && comments.size() != 0) {
            this.comments.clear();
            if (comments.size() > 3) {
                List<CommentItem> cs = comments.subList(0, 3);
                // addAll copies the sublist's elements into this.comments, so later changes to the
                // caller's list do not change what is shown.
                this.comments.addAll(cs);
            } else {
                this.comments.addAll(comments);
            }
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
            // A new layout manager and adapter are made on every call; 1 is a vertical
            // orientation, not reversed.
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
            BookCommentAdapter2 adapter = new BookCommentAdapter2(getContext(), 2, this.itemClickListener, this.bookId);
            adapter.setData(this.comments, this.itemClickListener);
            this.recyclerView.setAdapter(adapter);
            this.recyclerView.setNestedScrollingEnabled(false);
            return;
        }
        this.recyclerView.setVisibility(View.GONE);
        SpannableString ss = new SpannableString(getResources().getString(R.string.nocomments_kuailaiqiangshafa));
        // The highlight runs from character index 5 to the end of the string, so the string
        // resource must be at least five characters long for this range to be valid.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5D78C9")), 5, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.emptyTextView.setText(ss);
        this.emptyLayout.setVisibility(View.VISIBLE);
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }
}
