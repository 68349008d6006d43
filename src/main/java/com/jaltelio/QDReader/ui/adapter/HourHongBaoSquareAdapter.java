/*
 * Backs the hourly red-packet square on a RecyclerView. The base adapter lays out one header row,
 * the content rows from items, and one footer row. The header shows headerItem, content rows pick
 * their holder from each item's getType value, and the footer always uses a RedPacketSettingHolder
 * with nothing to bind. The listener given to the constructor goes only to the header holder. The
 * setters store data, and only the ad-list setItems refreshes the view itself.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoBaseItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareAdItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareHeaderItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.hongbao.HongBaoBaseHolder;
import com.jaltelio.QDReader.ui.viewholder.hongbao.HongBaoSquareHolder;
import com.jaltelio.QDReader.ui.viewholder.hongbao.HourHongBaoHeaderViewHolder;
import com.jaltelio.QDReader.ui.viewholder.hongbao.HourHongBaoMineViewHolder;
import com.jaltelio.QDReader.ui.viewholder.hongbao.RedPacketSettingHolder;

import java.util.ArrayList;
import java.util.List;

public class HourHongBaoSquareAdapter extends BaseRecyclerAdapter {
    private HourHongBaoSquareHeaderItem headerItem;
    private View.OnClickListener clickListener;
    private ArrayList<HourHongBaoBaseItem> items;

    public HourHongBaoSquareAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    public HourHongBaoSquareAdapter(Context context) {
        this(context, null);
    }

    @Override
    protected int getHeaderItemCount() {
        // A header row is always present, even before setHeaderItem, in which case the header
        // holder is given null.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected int getFooterItemCount() {
        // The footer row is always present, and its holder is bound with no data.
        return 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_hourhongbao_square_header, parent, false);
        return new HourHongBaoHeaderViewHolder(itemView, clickListener);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HourHongBaoHeaderViewHolder)holder).showHeader(headerItem);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Types 999 and 0 share the mine layout, and types 1 and 2 share the ad packet layout. Any
        // other type, including the 1000 used for out-of-range positions, gets an empty plain
        // View, so an unknown item type draws nothing.
        if (viewType == 999 || viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_hourhongbao_square_mine, null);
            holder = new HourHongBaoMineViewHolder(view);
        } else if(viewType == 1 || viewType == 2){
            View view = LayoutInflater.from(context).inflate(R.layout.item_hourhongbao_square_adhb, null);
            holder = new HongBaoSquareHolder(view);
        } else {
            holder = new BaseViewHolder(new View(context));
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders of the HongBaoBaseHolder type are bound with the item at this position. The
        // empty placeholder holder is left as it is.
        if (holder instanceof HongBaoBaseHolder) {
            ((HongBaoBaseHolder)holder).bindItem(getItemAt(position));
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_hourhongbao_square_footer, null);
        return new RedPacketSettingHolder(itemView);
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected int getContentItemViewType(int position) {
        // The item's own type doubles as the view type. Positions outside the content range map to
        // 1000, which falls into the placeholder branch of onCreateContentItemViewHolder.
        return (position <= -1 || position >= getContentItemCount()) ? 1000 : items.get(position).getType();
    }

    public HourHongBaoBaseItem getItemAt(int position) {
        // Returns null only when no list is set. An out-of-range position throws.
        return items == null ? null : items.get(position);
    }

    public HourHongBaoSquareAdItem getAdItem(int position) {
        // Returns null for a null or empty list and for rows that are not ads; a position past the
        // end still throws.
        HourHongBaoBaseItem item = (items != null && items.size() > 0) ? items.get(position) : null;
        return item instanceof HourHongBaoSquareAdItem ? (HourHongBaoSquareAdItem) item : null;
    }

    public void setHeaderItem(HourHongBaoSquareHeaderItem headerItem) {
        this.headerItem = headerItem;
    }

    /**
     * Keeps the caller's list itself and does not refresh, so the caller must notify the adapter
     * afterwards.
     */
    public void setItems(ArrayList<HourHongBaoBaseItem> items) {
        this.items = items;
    }

    /**
     * Shows the given ad rows only, and refreshes the list at once.
     */
    public void setItems(List<HourHongBaoSquareAdItem> items) {
        // Java generics are invariant, so an ArrayList of ad items cannot go to the other overload
        // and lands here. The items are copied into a new list typed for the base class, so later
        // changes to the caller's list are not seen.
        this.items = items == null ? null : new ArrayList<HourHongBaoBaseItem>(items);
        notifyDataSetChanged();
    }
}
