/*
 * Shows a store list that mixes time-range header rows and book rows, all taken from one list of
 * SanJiangStoreItem. Each item's ViewType picks the kind of row. For book rows, the storeType
 * passed to the constructor picks the layout: types 1 and 2 use a local book layout bound through
 * BookItemHolder, while types 3 and 4 hand creation and binding to BookStoreViewHolders. getItem
 * and getBookStore return a row's wrapped BookStoreItem.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.SanJiangStoreItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BookStoreViewHolders;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BookItemHolder;

import java.util.List;

public class SanJiangStoreAdapter extends BaseRecyclerAdapter {
    /**
     * Values of SanJiangStoreItem.ViewType: 1 marks a book row and 2 a time header.
     */
    private static final int BOOK_TYPE = 1;
    private static final int TIME_TYPE = 2;

    /**
     * 8dp converted to pixels, used as a negative top margin that pulls each header after the
     * first up toward the row above.
     */
    private int itemSpacing;
    private int storeType;
    private LayoutInflater inflater;
    private List<SanJiangStoreItem> stores;

    public SanJiangStoreAdapter(Context context, int storeType) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.storeType = storeType;
        itemSpacing = DensityUtil.dp2px(8f);
    }

    public void setStores(List<SanJiangStoreItem> stores) {
        this.stores = stores;
    }

    @Override
    protected int getContentItemViewType(int position) {
        // A null item gives view type 0.
        SanJiangStoreItem item = stores.get(position);
        return item != null ? item.ViewType : 0;
    }

    @Override
    protected int getContentItemCount() {
        return stores != null ? stores.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TIME_TYPE:
                View timeView = inflater.inflate(R.layout.item_sanjiang_time, parent, false);
                viewHolder = new TimeViewHolder(timeView);
                break;
            case BOOK_TYPE:
                // storeType comes from the constructor and is the same for every row.
                switch (storeType) {

                    case 1:
                    case 2:
                        View bookView = inflater.inflate(R.layout.item_sanjiang_book_item, parent, false);
                        viewHolder = new BookItemHolder(context, bookView);
                        break;
                    case 3:
                    case 4:
                        viewHolder = BookStoreViewHolders.createViewHolder(context,parent,3,null);
                        break;
                }
                break;
        }
        return viewHolder;
    }


    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getContentItemViewType(position);
        SanJiangStoreItem item = stores.get(position);
        switch (type) {
            case TIME_TYPE:
                TimeViewHolder viewHolderTime = (TimeViewHolder) holder;
                StringBuilder builder = new StringBuilder();
                if (item != null) {
                    // Worked example: Week "A", StartData "b" and EndData "c" give "A (b-c)"; if
                    // either date is empty only "A" is shown.
                    if (!TextUtils.isEmpty(item.Week)) {
                        builder.append(item.Week);
                    }
                    if (!TextUtils.isEmpty(item.StartData) && !TextUtils.isEmpty(item.EndData)) {
                        builder.append(" (").append(item.StartData).append("-").append(item.EndData).append(")");
                    }
                    viewHolderTime.weekText.setText(builder.toString());

                    // The first row hides the divider; later headers show it and are pulled up by
                    // itemSpacing.
                    if (position == 0) {
                        viewHolderTime.dividerLayout.setVisibility(View.GONE);
                    } else {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolderTime.itemView.getLayoutParams();
                        params.setMargins(0, -itemSpacing, 0, 0);
                        viewHolderTime.dividerLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case BOOK_TYPE:
                switch (storeType) {
                    case 1:
                    case 2:
                        bindBookItem((BookItemHolder) holder, position);
                        break;
                    case 3:
                    case 4:
                        // Here the row's wrapped BookStoreItem and its position go to the shared
                        // binder.
                        BookStoreViewHolders.bindViewHolder(holder,item.BookStoreItem,position,0);
                        break;
                }
                break;
        }
    }

    @Override
    public Object getItem(int pos) {
        return getBookStore(pos);
    }

    public BookStoreItem getBookStore(int position) {
        // Returns the row's BookStoreItem field rather than the row itself.
        return stores == null ? null : stores.get(position).BookStoreItem;
    }

    static class TimeViewHolder extends RecyclerView.ViewHolder {
        private TextView weekText;
        private LinearLayout dividerLayout;

        public TimeViewHolder(View v) {
            super(v);
            weekText = (TextView) v.findViewById(R.id.tvTime);
            dividerLayout = (LinearLayout) v.findViewById(R.id.view_divide);
        }
    }

    private void bindBookItem(BookItemHolder viewHolder, int position) {
        SanJiangStoreItem item = stores.get(position);
        // Null rows are skipped, so the holder keeps whatever it last showed.
        if (item != null) {
            viewHolder.bindBook(item.BookStoreItem);
        }
    }
}
