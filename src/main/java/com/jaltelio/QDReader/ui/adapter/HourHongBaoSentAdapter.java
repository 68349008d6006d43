/*
 * Lists sent hourly HongBao items, one row per item with no header, each bound by
 * SentHongbaoItemViewHolder. setSentItems only stores the list, so the caller must refresh the
 * adapter after setting it.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSentItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.hongbao.SentHongbaoItemViewHolder;

import java.util.ArrayList;

public class HourHongBaoSentAdapter extends BaseRecyclerAdapter
{
    private ArrayList<HourHongBaoSentItem> sentItems;

    @Override
    public Object getItem(int position)
    {
        return getSentItem(position);
    }

    public HourHongBaoSentAdapter(Context context)
    {
        super(context);

    }

    @Override
    protected int getContentItemCount()
    {
        // A null list, as before setSentItems is called, gives zero rows.
        return sentItems == null ? 0 : sentItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hourhongbao_my_sent_content, parent, false);
        return new SentHongbaoItemViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Out-of-range positions are skipped, and the holder keeps its old content.
        if (position > -1 && position < getContentItemCount()) {
            HourHongBaoSentItem item = getSentItem(position);
            SentHongbaoItemViewHolder viewHolder = (SentHongbaoItemViewHolder) holder;
            viewHolder.bind(item);
        }
    }

    public HourHongBaoSentItem getSentItem(int position)
    {
        // Not range-checked; the bind method above checks first.
        return sentItems == null ? null : sentItems.get(position);
    }

    /**
     * Keeps the caller's list itself and does not notify.
     */
    public void setSentItems(ArrayList<HourHongBaoSentItem> items)
    {
        sentItems = items;
    }
}
