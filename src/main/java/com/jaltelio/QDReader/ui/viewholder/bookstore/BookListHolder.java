/*
 * Renders a book store section as a title bar over a vertical list of books fed to a
 * BookStoreAdapter, and reports which rows scroll into view. bindContent fills the title, the more
 * label and the book list from dynamicItem, then calls onShow, which attaches one scroll listener
 * that the holder keeps and reuses. onHide hands the RecyclerView to that listener. Exposed items
 * go to the hosting BaseActivity under this holder's subtitle.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookStoreAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.ItemDividerDecoration;

import java.util.ArrayList;

public class BookListHolder
        extends BookStoreBaseViewHolder {
    private BookStoreAdapter adapter;
    /**
     * These initializers run right after the superclass constructor returns, so they rely on
     * rootView already being set there.
     */
    private TextView moreText = (TextView) this.rootView.findViewById(R.id.tvMore);
    private TextView titleText = (TextView) this.rootView.findViewById(R.id.tvTitle);
    private RelativeLayout titleLayout = (RelativeLayout) this.rootView.findViewById(R.id.titleLayout);
    private RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
    private RecyclerViewScrollListener exposureTracker;

    public BookListHolder(View rootView, String page) {
        super(rootView, page);

        // Nested scrolling is turned off so this list takes no part in nested scroll handling with
        // the page that contains it.
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // Rows are separated by a line length_1px thick in item_divider_color, inset by length_16
        // at both the start and the end.
        ItemDividerDecoration dividerDecoration = new ItemDividerDecoration(this.context, 1, this.context.getResources().getDimensionPixelSize(R.dimen.length_1px), ContextCompat.getColor(this.context, R.color.item_divider_color));

        dividerDecoration.setPaddingStart(this.context.getResources().getDimensionPixelSize(R.dimen.length_16));
        dividerDecoration.setPaddingEnd(this.context.getResources().getDimensionPixelSize(R.dimen.length_16));
        this.recyclerView.addItemDecoration(dividerDecoration);

        this.adapter = new BookStoreAdapter(this.context);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void bindContent(int code) {
        if (this.dynamicItem == null) {
            return;
        }
        // Empty titles are set to "" rather than skipped, so a reused holder does not keep the
        // text of the section it showed before.
        if ((this.dynamicItem.ActionTitle != null) && (!TextUtils.isEmpty(this.dynamicItem.ActionTitle))) {
            this.moreText.setText(this.dynamicItem.ActionTitle);
        } else {
            this.moreText.setText("");
        }

        if ((this.dynamicItem.Title != null) && (!TextUtils.isEmpty(this.dynamicItem.Title))) {
            this.titleText.setText(this.dynamicItem.Title);
        } else {
            this.titleText.setText("");
        }
        TextViewUtil.applyBoldFont(this.titleText);
        // The link is captured at bind time, while the SiteId and StatId below are read from
        // dynamicItem only when the click happens.
        final String actionUrl = this.dynamicItem.ActionUrl;
        // A missing link, including the literal "null" in any case, hides the more label and
        // disables the title bar, so its click listener does not run.
        if ((actionUrl != null) && (!TextUtils.isEmpty(actionUrl))
                && (!actionUrl.equalsIgnoreCase("null"))) {
            this.moreText.setVisibility(View.VISIBLE);
            this.titleLayout.setEnabled(true);
        } else {
            this.moreText.setVisibility(View.GONE);
            this.titleLayout.setEnabled(false);
        }
        this.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a click event for the title bar, with fixed page fields and this section's
                // SiteId and StatId, before following the link.
                AutoTrackerItem item = new AutoTrackerItem();
                item.setEvent("click");
                item.setEventType(3);
                item.setPn("QDBookStorePagerFragment");
                item.setPdt("8");
                item.setPdid(String.valueOf(BookListHolder.this.dynamicItem.SiteId));
                item.setCol(BookListHolder.this.dynamicItem.StatId);
                item.setButton("titleLayout");
                AutoTracker.trackItem(item);
                BookListHolder.this.openLinkDefault(actionUrl);
            }
        });
        ArrayList<BookStoreItem> list = this.dynamicItem.BookList;
        // A null list leaves the adapter holding the books from the previous bind.
        if (list != null) {
            this.adapter.setItems(list);
            this.adapter.notifyDataSetChanged();
            this.adapter.setStyleId(this.siteId);
        }

        // Runs on every bind, so the exposure listener is attached each time the holder is bound.
        onShow();
    }

    @Override
    public void onShow() {
        // The listener is built once per holder. Removing it before adding it keeps it registered
        // exactly once, however often onShow runs.
        if (this.exposureTracker == null) {
            this.exposureTracker = new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> list) {
                    // Exposure reports are dropped when the context is not a BaseActivity.
                    if ((BookListHolder.this.context instanceof BaseActivity))
                        ((BaseActivity) BookListHolder.this.context).withList(BookListHolder.this.subtitle, list);
                }
            });
        }
        this.recyclerView.removeOnScrollListener(this.exposureTracker);
        this.recyclerView.addOnScrollListener(this.exposureTracker);
    }

    @Override
    public void onHide() {
        // Does nothing until onShow has created the listener.
        if (this.exposureTracker != null)
            this.exposureTracker.trackRecyclerView(this.recyclerView);
    }
}
