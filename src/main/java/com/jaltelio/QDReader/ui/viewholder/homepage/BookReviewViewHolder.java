/*
 * Fills the book-review section of a home page through the SectionViewHolder hooks: review list, a
 * title chosen by whether the viewer is the owner, a "more" count, and a title click that opens
 * the full review list for homePageItem's user.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.homepage.BookReviewBean;
import com.jaltelio.QDReader.component.entity.homepage.BookReviewListBean;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookCommentAdapter;
import com.jaltelio.QDReader.ui.activity.QDHomePageBookReviewsActivity;

import java.util.List;

/**
 * 书评
 */

public class BookReviewViewHolder extends SectionViewHolder<BookReviewListBean, BookReviewBean> {
    private BookCommentAdapter adapter;

    public BookReviewViewHolder(View itemView) {
        super(itemView);
        // The recycler view's parent must be a LinearLayout for this cast. Both vertical margins
        // are zeroed so the list sits flush with the section.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        adapter = new BookCommentAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindItems(List<BookReviewListBean> items) {
        // The items parameter is not used; the list is read again from model.getBookReviewList(),
        // the same source getItems returns.
        adapter.setBookReviews(model.getBookReviewList());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitleText() {
        return context.getString(homePageItem.isMaster() ? R.string.wodeshuping : R.string.tadeshuping);
    }

    @Override
    protected String getMoreText() {
        // Only counts above 3 enable the root view. A count of 12 passes formatCount(12) as text
        // into the xx_tiao pattern; 3 or less gives "".
        boolean enabled = model.getCount() > 3;
        rootView.setEnabled(enabled);
        return enabled ? String.format(context.getResources().getString(R.string.xx_tiao), String.valueOf(NumberFormatUtil.formatCount(model.getCount()))) : "";
    }

    @Override
    protected List<BookReviewListBean> getItems() {
        return model.getBookReviewList();
    }

    @Override
    protected void onTitleClick() {
        Intent intent = new Intent(context, QDHomePageBookReviewsActivity.class);
        // The user id is boxed as a Long extra, and the total count goes under "Count".
        intent.putExtra("UserId", Long.valueOf(homePageItem.getUserId()));
        intent.putExtra("Count", model.getCount());
        context.startActivity(intent);
    }
}
