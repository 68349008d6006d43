/*
 * Shows a section's BookList in a three-column grid under a title bar whose "more" link opens the
 * section's ActionUrl. The constructor attaches one BookStoreGridAdapter. bindContent stores the
 * list, sets the title and link state, pushes the books and SiteId into the adapter, then calls
 * onShow. onShow keeps one lazily built scroll listener registered, which reports exposed books to
 * the hosting BaseActivity under the subtitle. onHide hands the list to that listener's
 * trackRecyclerView.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookStoreGridAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;

public class RankListViewHolder extends BookStoreBaseViewHolder {

    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView moreView;

    private ArrayList<BookStoreItem> bookList;
    private RelativeLayout titleLayout;
    private BookStoreGridAdapter bookAdapter;
    private RecyclerViewScrollListener tracker;

    public RankListViewHolder(View rootView, String subtitle) {
        super(rootView, subtitle);
        moreView = rootView.findViewById(R.id.tvMore);
        titleView = rootView.findViewById(R.id.tvTitle);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        titleLayout = rootView.findViewById(R.id.titleLayout);
        bookAdapter = new BookStoreGridAdapter(context);
        recyclerView.setAdapter(bookAdapter);
    }

    @Override
    public void bindContent(int position) {
        // bookList holds the list from the most recent bind.
        bookList = dynamicItem.BookList;
        moreView.setText(dynamicItem.ActionTitle != null && !TextUtils.isEmpty(dynamicItem.ActionTitle) ? dynamicItem.ActionTitle : "");
        titleView.setText(TextUtils.isEmpty(dynamicItem.Title) ? "" : dynamicItem.Title);
        TextViewUtil.applyBoldFont(titleView);
        String ActionUrl = dynamicItem.ActionUrl;
        // The URL counts as absent when it is null, empty or "null" in any case; the label is then
        // hidden and the title bar disabled.
        if (ActionUrl == null || TextUtils.isEmpty(ActionUrl)
                || ActionUrl.equalsIgnoreCase("null")) {
            moreView.setVisibility(View.GONE);
            titleLayout.setEnabled(false);
        } else {
            moreView.setVisibility(View.VISIBLE);
            titleLayout.setEnabled(true);
        }

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicItem != null) {
                    // Unlike the other sections, this passes the section Title to openLink along
                    // with the URL; dynamicItem is read at tap time.
                    openLink(dynamicItem.ActionUrl,dynamicItem.Title);
                }
            }
        });
        // A null list leaves the adapter showing its previous books and skips onShow.
        if (bookList != null) {
            if (bookAdapter != null) {
                bookAdapter.setItems(bookList);
                bookAdapter.setSiteId(dynamicItem.SiteId);
            }
            onShow();
        }
    }

    @Override
    public void onShow() {
        if (tracker == null) {
            // Created on the first onShow and reused, so the remove-then-add below always targets
            // the same listener.
            tracker = new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> objs) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).withList(subtitle, objs);
                    }
                }
            });
        }
        // Removing before adding keeps exactly one registration across repeated binds.
        recyclerView.removeOnScrollListener(tracker);
        recyclerView.addOnScrollListener(tracker);
    }

    @Override
    public void onHide() {
        if (tracker != null) {
            // Does nothing until onShow has created the tracker.
            tracker.trackRecyclerView(recyclerView);
        }
    }
}
