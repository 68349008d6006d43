/*
 * Shows a section's ad items in a one-row grid with as many columns as there are items, under an
 * optional title bar with a "more" link. The constructor adds item spacing and creates one
 * BookStoreAdAdapter. bindContent sets the title and link state, installs a GridLayoutManager
 * sized to the current list, feeds the adapter and then calls onShow. onShow keeps one lazily
 * built scroll listener on the list, which reports exposed ads to the hosting BaseActivity under
 * the subtitle plus "_AD".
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
import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookStoreAdAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.SpaceItemDecoration;

import java.util.ArrayList;

public class BookGridViewHolder extends BookStoreBaseViewHolder {

    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView moreView;
    private RelativeLayout titleLayout;
    private BookStoreAdAdapter bookAdapter;
    private RecyclerViewScrollListener tracker;

    public BookGridViewHolder(View rootView, String subTitle) {
        super(rootView, subTitle);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Turns off nested scrolling so scroll gestures go to the enclosing list instead of this
        // inner grid.
        recyclerView.setNestedScrollingEnabled(false);
        // Spacing between items is the length_16 dimension, converted to pixels.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(context.getResources().getDimensionPixelOffset(R.dimen.length_16));
        recyclerView.addItemDecoration(spaceItemDecoration);
        // The adapter is created once here but is attached in bindContent, and only when there are
        // ads to show.
        bookAdapter = new BookStoreAdAdapter(context, true);
        moreView = itemView.findViewById(R.id.tvMore);
        titleView = itemView.findViewById(R.id.tvTitle);
        titleLayout = itemView.findViewById(R.id.titleLayout);
    }

    @Override
    public void bindContent(int position) {
        if (dynamicItem != null) {
            // A null or empty ActionTitle gives an empty "more" label, so a reused view does not
            // keep an older label.
            moreView.setText(dynamicItem.ActionTitle != null && !TextUtils.isEmpty(dynamicItem.ActionTitle) ? dynamicItem.ActionTitle : "");
            // A missing or empty Title hides the whole title bar, "more" link included.
            if (!TextUtils.isEmpty(dynamicItem.Title) && dynamicItem.Title != null) {
                titleView.setText(dynamicItem.Title);
                TextViewUtil.applyBoldFont(titleView);
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
            String ActionUrl = dynamicItem.ActionUrl;
            // The URL counts as absent when it is null, empty or the literal text "null" in any
            // case. The "more" label is then hidden and the title bar disabled, so its click
            // listener does not fire.
            if (ActionUrl == null || TextUtils.isEmpty(ActionUrl)
                    || ActionUrl.equalsIgnoreCase("null")) {
                moreView.setVisibility(View.GONE);
                titleLayout.setEnabled(false);
            } else {
                moreView.setVisibility(View.VISIBLE);
                titleLayout.setEnabled(true);
            }

            final ArrayList<BookStoreAdItem> ads = dynamicItem.ConfigList;
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dynamicItem is read when the tap happens, so the click follows whatever item
                    // is bound at that moment.
                    if (dynamicItem != null && !TextUtils.isEmpty(dynamicItem.ActionUrl)) {
                        openLinkDefault(dynamicItem.ActionUrl);
                    }
                }
            });

            if (ads != null && ads.size() > 0) {
                // The column count equals the item count, so every ad sits in one row; 4 ads give
                // 4 columns. A new layout manager on each bind lets the count follow the current
                // list.
                int column = ads.size();
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, column);
                recyclerView.setLayoutManager(gridLayoutManager);
                if (bookAdapter != null) {
                    recyclerView.setAdapter(bookAdapter);
                    bookAdapter.setAds(ads);
                    bookAdapter.setSiteId(dynamicItem.SiteId);
                }
                // Called on every non-empty bind; the same listener stays registered only once on
                // the RecyclerView.
                onShow();
            }

        }
    }

    @Override
    public void onShow() {
        if (tracker == null) {
            // Created on the first onShow and reused afterwards, so the listener identity stays
            // the same for the remove-then-add below.
            tracker = new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> objs) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).withList(subtitle + "_AD", objs);
                    }
                }
            });
        }
        // Removing a listener that is not yet registered has no effect, so the first call is
        // harmless.
        recyclerView.removeOnScrollListener(tracker);
        recyclerView.addOnScrollListener(tracker);
    }

}
