package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareAdItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.hongbao.HongBaoBookViewHolder;

import java.util.List;

/**
 * Adapter that shows one hour red-envelope square ad item per row.
 */
public class HourHongBaoSquareAdapter extends BaseRecyclerAdapter {
    private List<HourHongBaoSquareAdItem> items;

    public HourHongBaoSquareAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<HourHongBaoSquareAdItem> items) {
        this.items = items;
        notifyDataChanged();
    }

    public HourHongBaoSquareAdItem getAdItem(int position) {
        // Returns null only for a null or empty list; a position past the end still throws.
        if (items != null && items.size() > 0) {
            return items.get(position);
        }

        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_hourhongbao_square_bookinfo, parent, false);
        return new HongBaoBookViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        HourHongBaoSquareAdItem item = getAdItem(position);
        // A null entry in the list leaves the recycled row showing its previous contents.
        if (item != null) {
            HongBaoBookViewHolder bookViewHolder = (HongBaoBookViewHolder) holder;
            bookViewHolder.bindItem(item);
        }
    }

    @Override
    public Object getItem(int position) {
        return getAdItem(position);
    }
}
