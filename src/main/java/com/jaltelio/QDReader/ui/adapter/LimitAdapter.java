/*
 * Displays book store items as four-across cover tiles, with one of two looks chosen once at
 * construction by isFree. In free mode each tile shows the limit badge and hides the author line;
 * otherwise it shows the author in grey and hides the badge. Binding stamps position and site on
 * the item and loads the cover by BookId. A tap opens QDBookDetailActivity for that item.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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

/**
 * 限时免费
 */
public class LimitAdapter extends BaseRecyclerAdapter {
    private ArrayList<BookStoreItem> items;
    private int siteId;
    /**
     * Fixed for the adapter's lifetime, so every row takes the same branch in
     * onBindContentItemViewHolder.
     */
    private boolean isFree;
    private int itemWidth;
    private int itemHeight;

    public Object getListItem(int position) {
        return getItem(position);
    }

    public LimitAdapter(Context context, boolean isFree) {
        super(context);
        this.isFree = isFree;
        // Four columns share the width left after five length_16 gaps. For example, a 1080 px
        // screen with 48 px gaps gives (1080 - 5 * 48) / 4 = 210 px wide and 210 * 4 / 3 = 280 px
        // tall.
        itemWidth = (ScreenUtil.getScreenWidth() - context.getResources()
                .getDimensionPixelSize(R.dimen.length_16) * 5) / 4;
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
        // Inflated against the parent without attaching it, so the layout's own parameters are
        // generated for the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_bookstore_limit, parent, false);
        return new LimitViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LimitViewHolder viewHolder = (LimitViewHolder) holder;
        final BookStoreItem item = getItem(position);
        if (item != null) {
            item.Pos = position;
            item.SiteId = siteId;
            GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.BOOK, item.BookId, viewHolder.coverView,
                    R.drawable.defaultcover, R.drawable.defaultcover, 2);
            // An empty name becomes an empty string, so a recycled tile never shows the previous
            // book's name.
            viewHolder.nameView.setText(!TextUtils.isEmpty(item.BookName) ? item.BookName : "");
            // Both branches set the author view's visibility, text and color and the badge's
            // visibility, so a recycled holder carries nothing over from its last bind.
            if (isFree) {
                viewHolder.authorView.setVisibility(View.GONE);
                viewHolder.authorView.setText(context.getResources().getString(R.string.batch_filter_list_item_free));
                viewHolder.authorView.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
                viewHolder.limitView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.authorView.setVisibility(View.VISIBLE);
                viewHolder.authorView.setText(!TextUtils.isEmpty(item.AuthorName) ? item.AuthorName : "");
                viewHolder.authorView.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
                viewHolder.limitView.setVisibility(View.GONE);
            }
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

    class LimitViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private ImageView limitView;
        private TextView nameView;
        private TextView authorView;

        public LimitViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.iv_pic);
            limitView = (ImageView) view.findViewById(R.id.iv_limit);
            nameView = (TextView) view.findViewById(R.id.tv_book_name);
            authorView = (TextView) view.findViewById(R.id.tv_author);
            // The cover size is applied once per holder; it depends only on the screen width read
            // in the constructor.
            coverView.getLayoutParams().width = itemWidth;
            coverView.getLayoutParams().height = itemHeight;
        }
    }

    /**
     * Takes effect for rows bound afterwards; it does not trigger a rebind.
     */
    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}
