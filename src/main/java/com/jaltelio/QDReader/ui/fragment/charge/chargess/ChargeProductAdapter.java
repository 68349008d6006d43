/*
 * Adapts a list of recharge products to a RecyclerView. Each product's productType picks one of
 * three holder subclasses. Each row is bound with the current event type and the selection flag,
 * then rendered by the holder's bindData. Clicks are reported as adapter positions: the position
 * is stored as the row view's tag on every bind and read back in onClick. The setters here only
 * change state and call no notify method.
 */
package com.jaltelio.QDReader.ui.fragment.charge.chargess;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.recharge.ChargeProductItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class ChargeProductAdapter extends BaseRecyclerAdapter implements View.OnClickListener
{
    private LayoutInflater inflater;
    /**
     * -1 means no row is selected, since positions start at 0.
     */
    private int selectedPosition = -1;
    private ArrayList<ChargeProductItem> products;

    private int eventType = 0;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
    {
        return createProductViewHolder(parent, viewType);
    }

    @Override
    public Object getItem(int itemPosition)
    {
        return getProduct(itemPosition);
    }

    public ChargeProductAdapter(Context context)
    {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected int getContentItemCount()
    {
        return products != null ? products.size() : 0;
    }

    /**
     * Types 0 to 3 get an Rmb holder, 5 a Dollar holder, and 6 or 7 a Mobile holder, all from the
     * same layout. Any other type gets no holder, so products must only carry these types.
     */
    protected ChargeViewHolder createProductViewHolder(ViewGroup parent, int viewType)
    {
        ChargeViewHolder viewHolder = null;

        if (viewType == 0
                || viewType == 1
                || viewType == 2
                || viewType == 3)
        {
            View view = inflater.inflate(R.layout.charge_view_product_item, parent, false);
            viewHolder = new RmbProductViewHolder(view);
            // The adapter itself handles clicks on the row and reads the position from the tag set
            // in onBindContentItemViewHolder.
            view.setOnClickListener(this);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.charge_view_product_item, parent, false);
            viewHolder = new DollarProductViewHolder(view);
            view.setOnClickListener(this);
        } else if (viewType == 6||viewType==7) {
            View view = inflater.inflate(R.layout.charge_view_product_item, parent, false);
            viewHolder = new MobileProductViewHolder(view);
            view.setOnClickListener(this);
        }


        return viewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Returns null only when no list has been set, and then the row is left unbound.
        ChargeProductItem item = getProduct(position);
        if (item == null)
            return;
        ChargeViewHolder viewHolder = (ChargeViewHolder) holder;

        // bind must come before setSelected, which writes into the bound item. setEventType must
        // come before bindData, which reads the event type for the badge and the discount.
        viewHolder.bind(item);
        viewHolder.setEventType(eventType);

        // Set again on every bind because holders are recycled across positions.
        viewHolder.rootView.setTag(Integer.valueOf(position));
        // The selection flag is written into the ChargeProductItem object itself, so it stays on
        // the item between binds.
        if (position == selectedPosition)
            viewHolder.setSelected(true);
        else
            viewHolder.setSelected(false);

        viewHolder.bindData();
    }

    public ChargeProductItem getProduct(int position)
    {
        if (products == null)
            return null;
        else
            return products.get(position);
    }


    @Override
    protected int getContentItemViewType(int position)
    {
        // products is not null-checked; this relies on the content count being 0 while no list is
        // set.
        ChargeProductItem item = products.get(position);
        return item.productType;
    }

    /**
     * Copies the entries into an adapter-owned list, so later changes to the caller's list do not
     * show here. Passing null leaves an empty list with a count of 0.
     */
    public void setProducts(ArrayList<ChargeProductItem> products)
    {
        if (this.products == null)
            this.products = new ArrayList<>();
        else
            this.products.clear();

        if (products != null)
        {
            this.products.addAll(products);
        }
    }


    public void setSelectedPosition(int index)
    {
       selectedPosition = index;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    @Override
    public void onClick(View view)
    {
        // The tag holds the Integer boxed in onBind, and the cast unboxes it. itemClickListener
        // must be set before the first click.
        int position = (int) view.getTag();
        itemClickListener.onItemClick(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.itemClickListener = listener;
    }
}
