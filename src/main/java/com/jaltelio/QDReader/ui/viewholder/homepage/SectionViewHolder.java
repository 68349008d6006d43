/*
 * Template base for a home-page section with a title bar, an optional "more" label and a vertical
 * RecyclerView. Callers set the page item and the model, then call bind. bind asks the subclass
 * for the title, the more text and the items, and hands the items to bindItems; subclasses supply
 * all five abstract hooks.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.homepage.HomePageItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SectionViewHolder<I, M> extends BaseViewHolder {
    protected Context context;
    protected HomePageItem homePageItem;
    protected M model;
    protected TextView titleView;
    protected TextView moreView;
    protected RecyclerView recyclerView;
    private View titleLayout;

    public void setHomePageItem(HomePageItem homePageItem) {
        this.homePageItem = homePageItem;
    }

    public void setModel(M model) {
        this.model = model;
    }

    public SectionViewHolder(View view) {
        super(view);
        this.context = view.getContext();
        titleView = view.findViewById(R.id.sectionTitle);
        moreView = view.findViewById(R.id.ivMoreBtn);
        titleLayout = view.findViewById(R.id.layoutTitle);
        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is off, so the list moves with the outer scrolling page instead of
        // scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void bind() {
        // Nothing is updated unless both the model and getItems() are non-null. getItems() is
        // called a second time below, so it has to return the same list each time.
        if (model != null && getItems() != null) {
            updateTitle(getTitleText());
            updateMoreButton(getMoreText());
            // onTitleClick fires only while the title bar is enabled, which updateMoreButton has
            // just decided.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleClick();
                }
            });
            if (recyclerView != null) {
                bindItems(getItems());
            }
        }
    }

    private void updateTitle(String text) {
        if (titleView != null) {
            titleView.setText(FormatUtils.isBlank(text) ? "" : text);
        }
    }

    private void updateMoreButton(String moreText) {
        if (moreView != null) {
            if (FormatUtils.isBlank(moreText)) {
                // A blank more text hides and empties the label and disables the title bar, so
                // onTitleClick can be reached only while a more label is shown. If moreView is
                // null, the title bar keeps whatever enabled state it had.
                titleLayout.setEnabled(false);
                moreView.setVisibility(View.GONE);
                moreView.setText("");
            } else {
                titleLayout.setEnabled(true);
                moreView.setVisibility(View.VISIBLE);
                moreView.setText(moreText);
            }
        }
    }

    protected abstract String getTitleText();

    protected abstract String getMoreText();

    protected abstract List<I> getItems();

    protected abstract void onTitleClick();

    protected abstract void bindItems(List<I> items);
}
