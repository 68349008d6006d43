/*
 * Fills a home-page section listing an author's works, on a light grey background. It overrides
 * the SectionViewHolder hooks that give the item list, title, "more" text and title-click action,
 * all read from the inherited model and homePageItem. A title click opens the full works list, but
 * only when both of those are set.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.homepage.AuhtorBookListBean;
import com.jaltelio.QDReader.component.entity.homepage.AuthorBooksBean;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.AuthorBooksAdapter;
import com.jaltelio.QDReader.ui.activity.QDHomePageAuthorBooksActivity;

import java.util.List;

/**
 * 作品集
 */

public class AuthorBooksViewHolder extends SectionViewHolder<AuhtorBookListBean, AuthorBooksBean> {

    private AuthorBooksAdapter adapter;

    public AuthorBooksViewHolder(View itemView) {
        super(itemView);
        rootView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.color_f2f5f8));
        // The cast needs the recycler view's parent to be a LinearLayout; with any other parent it
        // throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.topMargin = 0;
        adapter = new AuthorBooksAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void bindItems(List<AuhtorBookListBean> items) {
        // The background is set again on every bind, repeating the constructor's colour.
        rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f5f8));
        adapter.setBooks(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitleText() {
        return context.getResources().getString(R.string.quanbuzuopin);
    }

    @Override
    protected String getMoreText() {
        // Only counts above 3 enable the root view. A count of 5 gives "5" followed by the
        // lastpage_author_bu text; a count of 3 or less gives "".
        boolean enabled = model.getCount() > 3;
        rootView.setEnabled(enabled);
        return enabled ? model.getCount() + context.getResources().getString(R.string.lastpage_author_bu) : "";
    }

    @Override
    protected List<AuhtorBookListBean> getItems() {
        return model.getBookList();
    }

    @Override
    protected void onTitleClick() {
        if (homePageItem != null && model != null) {
            Intent intent = new Intent(context, QDHomePageAuthorBooksActivity.class);
            // The extra keys are "AuthorId" and lower-case "count", not the "Count" key the other
            // sections send.
            intent.putExtra("AuthorId", homePageItem.getAuthorId());
            intent.putExtra("count", model.getCount());
            context.startActivity(intent);
        }
    }

}
