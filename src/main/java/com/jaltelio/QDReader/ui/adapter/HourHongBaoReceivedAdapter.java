/*
 * Lists received hourly HongBao items below a summary header that shows the total amount and
 * count. setData stores the count, amount and list without notifying, so the caller must refresh
 * afterwards. The header exists only while the list has items, so an empty list shows nothing at
 * all. Each row is bound by ReceivedHongbaoItemViewHolder.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoReceivedItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.hongbao.ReceivedHongbaoItemViewHolder;
import com.jaltelio.QDReader.ui.viewholder.hongbao.MyHongbaoCountViewHolder;

import java.util.ArrayList;

public class HourHongBaoReceivedAdapter extends BaseRecyclerAdapter
{
    /**
     * Held by reference from setData; a null list counts as no rows.
     */
    private ArrayList<HourHongBaoReceivedItem> receivedItems;
    private int count;
    private int amount;

    @Override
    public Object getItem(int position)
    {
        return getReceivedItem(position);
    }

    public HourHongBaoReceivedAdapter(Context context)
    {
        super(context);

    }

    @Override
    protected int getHeaderItemCount()
    {
        // Example: 3 items give one header plus three rows, while 0 items or a null list give no
        // header.
        return getContentItemCount() > 0 ? 1 : 0;
    }

    @Override
    protected int getContentItemCount()
    {
        return receivedItems == null ? 0 : receivedItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hourhongbao_my_received_header, parent, false);
        return new MyHongbaoCountViewHolder(view);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        MyHongbaoCountViewHolder viewHolder = (MyHongbaoCountViewHolder)holder;
        // Passes amount before count, the reverse of the order setData takes them in.
        viewHolder.showCounts(amount, count);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hourhongbao_my_received_content, parent, false);
        return new ReceivedHongbaoItemViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Positions outside the list are skipped, leaving the holder's old contents.
        if(position > -1 && position < getContentItemCount()) {
            HourHongBaoReceivedItem item = getReceivedItem(position);
            ReceivedHongbaoItemViewHolder viewHolder = (ReceivedHongbaoItemViewHolder)holder;
            viewHolder.bind(item);
        }
    }

    public HourHongBaoReceivedItem getReceivedItem(int position)
    {
        // Does no range check; the bind method in this class checks first.
        return receivedItems == null ? null : receivedItems.get(position);
    }

    /**
     * Does not notify the adapter; call notifyDataSetChanged afterwards.
     */
    public void setData(int count, int amount, ArrayList<HourHongBaoReceivedItem> items)
    {
        this.count = count;
        this.amount = amount;
        receivedItems = items;
    }
}
