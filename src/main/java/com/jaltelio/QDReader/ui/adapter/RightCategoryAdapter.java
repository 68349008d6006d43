/*
 * Builds the right-hand category pane from rows whose item viewType chooses among three kinds: 1
 * is an ad grid, 2 a nested grid of subcategories, and 3 a total-count line. Each bind of a grid
 * row creates a new BookCategoryGridAdapter, passing channelId as the book type that sets cover
 * width. Tapping a grid cell opens a store page by page id, or else the book library filtered by
 * category and subcategory. setData stores the channel id and list together, so the caller must
 * refresh afterwards.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookCategoryItem;
import com.jaltelio.QDReader.component.entity.BookCategoryRightItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.widget.gridview.QDNestedGridView;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BookLibraryActivity;
import com.jaltelio.QDReader.ui.activity.QDBookStoreActivity;
import com.jaltelio.QDReader.ui.viewholder.AdGridViewHolder;

import java.util.List;

public class RightCategoryAdapter extends BaseRecyclerAdapter {
    private List<BookCategoryRightItem> items;
    /**
     * Used in three places: given to ad rows, passed as the book type to each grid adapter, and
     * passed to the library filter when a cell is tapped.
     */
    private int channelId;

    @Override
    public Object getItem(int position) {
        return getRightItem(position);
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        private QDNestedGridView gridView;

        public GridViewHolder(View itemView) {
            super(itemView);
            gridView = (QDNestedGridView) itemView.findViewById(R.id.gvCategory);
        }
    }

    static class CountViewHolder extends RecyclerView.ViewHolder {
        private TextView countView;

        public CountViewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tvCount);
        }
    }

    public RightCategoryAdapter(Context context) {
        super(context);
    }

    public BookCategoryRightItem getRightItem(int position) {
        return null != items ? items.get(position) : null;
    }

    public void setData(int channelId, List<BookCategoryRightItem> items) {
        this.items = items;
        this.channelId = channelId;
    }

    @Override
    protected int getContentItemViewType(int position) {
        BookCategoryRightItem item = getRightItem(position);
        // A null item maps to 0. No branch of onCreateContentItemViewHolder handles 0, so the
        // holder would be null.
        return item != null ? item.viewType : 0;
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_category_ad, parent, false);
            holder = new AdGridViewHolder(context, view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.item_category_count, parent, false);
            holder = new CountViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_category_right, parent, false);
            holder = new GridViewHolder(view);
        }

        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getContentItemViewType(position);
        final BookCategoryRightItem rightItem = items.get(position);
        if (viewType == 1) {
            AdGridViewHolder vh = (AdGridViewHolder) holder;
            vh.setData(rightItem.mAdItems, channelId);
            vh.showGrid();
        } else if (viewType == 3) {
            CountViewHolder vh = (CountViewHolder) holder;
            if (rightItem != null) {
                // The total is formatted first and then placed into the localized format string.
                vh.countView.setText(String.format(context.getString(R.string.gong_bu), NumberFormatUtil.formatCount(rightItem.totalCount)));
            }
        } else if (viewType == 2) {
            GridViewHolder vh = (GridViewHolder) holder;
            if (rightItem != null) {
                // A new grid adapter is built on every bind, so a recycled row always shows the
                // current item's category list.
                BookCategoryGridAdapter adapter = new BookCategoryGridAdapter(context, rightItem.categoryItems, channelId);
                vh.gridView.setAdapter(adapter);
                vh.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list is read at tap time from the item captured when the row was
                        // bound.
                        List<BookCategoryItem> list = rightItem.categoryItems;
                        if (list != null) {
                            BookCategoryItem item = list.get(position);
                            if (item != null) {
                                // A positive page id takes priority. Otherwise a filter string is
                                // built: categoryId 12 with subCategoryId 5 gives
                                // "categoryid=12,subcategoryid=5", and a subCategoryId of 0 or
                                // less gives "categoryid=12".
                                if (item.getPageId() > 0) {
                                    QDBookStoreActivity.start(context, item.getPageId());
                                } else {
                                    String title = item.getSubCategoryId() > 0 ? String.format("categoryid=%1$d,subcategoryid=%2$d",
                                            item.getCategoryId(), item.getSubCategoryId()) :
                                            String.format("categoryid=%1$d", item.getCategoryId());
                                    BookLibraryActivity.startWithFilter(context, channelId, title);
                                }
                            }
                        }
                    }
                });
            }
        }

    }
}
