/*
 * Lays out book store items as cover tiles with name and author, sized so three fit across the
 * screen. The tile size is fixed once in the constructor and applied to each cover when a holder
 * is created. Binding stamps position and site on the item and loads the cover by BookId. A tap
 * opens QDBookDetailActivity with a ShowBookDetailItem built from that item.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;

import java.util.ArrayList;

public class BookStoreGridAdapter extends BaseRecyclerAdapter {
    private ArrayList<BookStoreItem> items;
    private int siteId;
    private int itemWidth;
    private int itemHeight;

    public Object getListItem(int position) {
        return getItem(position);
    }

    public BookStoreGridAdapter(Context context) {
        super(context);
        // Three columns need four length_16 gaps, two at the edges and two between tiles. For
        // example, a 1080 px screen with 48 px gaps gives (1080 - 192) / 3 = 296 px. The height
        // keeps a 3:4 cover ratio: 296 * 4 / 3 = 394 px with integer division.
        itemWidth = (ScreenUtil.getScreenWidth() - context.getResources()
                .getDimensionPixelSize(R.dimen.length_16) * 4) / 3;
        itemHeight = itemWidth * 4 / 3;
    }

    public void setItems(ArrayList<BookStoreItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied;
        // the cover size is set in the holder instead.
        View view = LayoutInflater.from(context).inflate(R.layout.bookstore_group_gridview, null);
        return new GridViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GridViewHolder viewHolder = (GridViewHolder) holder;
        final BookStoreItem item = getItem(position);
        if (item != null) {
            item.Pos = position;
            item.SiteId = siteId;
            GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.BOOK, item.BookId, viewHolder.coverView,
                    R.drawable.defaultcover, R.drawable.defaultcover, 2);
            // Name and author are set only when non-empty; an empty value leaves whatever text a
            // previous bind wrote into the recycled view.
            if (item != null && !TextUtils.isEmpty(item.AuthorName)) {
                viewHolder.authorView.setText(item.AuthorName);
            }
            if (item != null && !TextUtils.isEmpty(item.BookName)) {
                viewHolder.nameView.setText(item.BookName);
            }
            // The click captures the item bound at this moment; rebinding the holder installs a
            // new listener for the new item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowBookDetailItem detailItem = new ShowBookDetailItem(item);
                    QDBookDetailActivity.start(context, detailItem);
                }
            });
        }
    }

    public BookStoreItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        private TextView authorView;
        private ImageView coverView;
        private TextView nameView;

        public GridViewHolder(View view) {
            super(view);
            authorView = (TextView) view.findViewById(R.id.tv_author);
            coverView = (ImageView) view.findViewById(R.id.iv_pic);
            nameView = (TextView) view.findViewById(R.id.tv_book_name);
            // Applied once per holder, since itemWidth and itemHeight do not change after
            // construction.
            coverView.getLayoutParams().width = itemWidth;
            coverView.getLayoutParams().height = itemHeight;
        }
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}
