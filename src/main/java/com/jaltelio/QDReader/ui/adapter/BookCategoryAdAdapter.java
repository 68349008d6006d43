/*
 * Shows a row of ad items in a RecyclerView, all with one width computed when the items are set.
 * fullWidth decides whether the whole screen width is shared out or length_80 is taken off it
 * first. Each bound AdView gets rounded image corners, and its item has Col set to "topgrid".
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.AdView;

import java.util.ArrayList;

public class BookCategoryAdAdapter extends BaseRecyclerAdapter {

    private ArrayList<QDADItem> items;
    private boolean fullWidth; //是否占满全屏

    public BookCategoryAdAdapter(Context context, boolean fullWidth) {
        super(context);
        this.fullWidth = fullWidth;
    }

    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItems(ArrayList<QDADItem> items) {
        // items must be non-null and non-empty: null throws NullPointerException, and an empty
        // list divides by zero.
        this.items = items;
        // 可用宽度扣除各项间距后按数量均分
        itemWidth = ((fullWidth ? ScreenUtil.getScreenWidth() : ScreenUtil.getScreenWidth() - context.getResources().getDimensionPixelOffset(R.dimen.length_80)) - (this.items.size() + 1) * context.getResources().getDimensionPixelSize(R.dimen.length_16)) / this.items.size();
        // Called after itemWidth is updated so the rebind uses the new width.
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_book_category_ad, parent, false);
        return new AdViewHolder(view);
    }

    private int itemWidth;

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdViewHolder adViewHolder = (AdViewHolder) holder;
        QDADItem item = items.get(position);
        // The width is set before the null check, so a null item still takes up its column.
        adViewHolder.adView.getLayoutParams().width = itemWidth;
        if(null != item) {
            // This changes the shared QDADItem itself, not a copy.
            item.Col = "topgrid";
            adViewHolder.adView.setImageTypeADHasCorner(true);
            adViewHolder.adView.bindItem(item);
        }
    }

    @Override
    public Object getItem(int position) {
        return getAdItem(position);
    }

    public QDADItem getAdItem(int position) {
        // A null list gives null; an out-of-range position still throws.
        return null != items ? items.get(position) : null;
    }

    /**
     * Caches the AdView whose width is set on every bind.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        private final AdView adView;
        public AdViewHolder(View itemView) {
            super(itemView);
            adView = (AdView)itemView.findViewById(R.id.adView);
        }
    }
}
