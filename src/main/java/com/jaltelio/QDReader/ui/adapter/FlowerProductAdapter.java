/*
 * Shows a pick list of flower products in which one row at a time is drawn as selected. Each row
 * stores its position as the tag of its root view. The shared click listener reads that tag back
 * and reports it to the FlowerSelectListener. A click does not change the selection by itself;
 * setSelectedIndex moves the highlight and redraws all rows. Normal and selected colors are
 * resolved from resources once, in the constructor.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.recombooklist.FlowerProduct;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerViewHolder;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

public class FlowerProductAdapter extends BaseRecyclerAdapter {

    private List<FlowerProduct> items;
    /**
     * Position drawn as selected. It starts at the first row and is not range-checked, so an index
     * past the list highlights no row.
     */
    private int selectedIndex = 0;
    private int selectedColor;
    private int normalColor;
    /**
     * Must be set before any row is clicked, since onClick calls it without a null check.
     */
    private FlowerSelectListener listener;

    public Object getItemData(int pos){return getItem(pos);}

    public FlowerProductAdapter(Context context, List<FlowerProduct> list)
    {
        super(context);
        // Reads the context held by the base class, so it runs after super(context).
        loadColors();
        this.items = list;
    }

    public void setItems(List<FlowerProduct> items)
    {
        // Only stores the list; nothing is redrawn.
        this.items = items;
    }

    private void loadColors()
    {
        this.normalColor = ContextCompat.getColor(context, R.color.color_3b3f47);
        this.selectedColor = ContextCompat.getColor(context, R.color.color_ed424b);
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.booklist_tip_list_item, parent, false);
        // One listener instance is shared by all rows; it tells them apart by the tag set at bind
        // time.
        itemView.setOnClickListener(clickListener);
        return new FlowerProductViewHolder(itemView);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items == null)
            return;
        FlowerProductViewHolder viewHolder = (FlowerProductViewHolder) holder;
        // The position is read back by the click listener
        viewHolder.rootView.setTag(position);
        FlowerProduct product = items.get(position);

        if (product != null)
        {
            // Price and count texts are each the product value followed by a localized unit
            // string.
            String price = product.getPrice() + context.getString(R.string.dian_one);
            viewHolder.priceView.setText(price);

            String count = product.getText() + context.getString(R.string.flowers_shu_one);
            viewHolder.countView.setText(count);
        }

        // The icon depends only on position: the little icon for the first row, the mid icon for
        // the second, and the much icon for every later row.
        if (position == 0)
        {
            viewHolder.iconView.setImageResource(R.drawable.v7_ic_flowers_little);
        }else if (position == 1)
        {
            viewHolder.iconView.setImageResource(R.drawable.v7_ic_flowers_mid);
        }else
        {
            viewHolder.iconView.setImageResource(R.drawable.v7_ic_flowers_much);
        }

        // Both branches set the selected state, the text colors and the background, because
        // recycled holders may carry the other state.
        if (position == selectedIndex)
        {
            viewHolder.itemLayout.setSelected(true);
            viewHolder.priceView.setTextColor(selectedColor);
            viewHolder.countView.setTextColor(selectedColor);
            viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_white_stoke_ed424b_radius3));
        }else
        {
            viewHolder.itemLayout.setSelected(false);
            viewHolder.priceView.setTextColor(normalColor);
            viewHolder.countView.setTextColor(normalColor);
            viewHolder.itemLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_radius3_color_f5f7fa_shape));
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws every row so that the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    public FlowerProduct getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position from the row's last bind; unboxing it to int throws if a
            // view without a tag is clicked.
            int index = (Integer)v.getTag();
            listener.onFlowerSelected(index);
        }
    };

    /**
     * Caches the row's views. rootView is the whole item view, which carries both the click
     * listener and the position tag.
     */
    public static class FlowerProductViewHolder extends BaseRecyclerViewHolder {
        public View rootView;
        public TextView priceView;
        ImageView iconView;
        TextView countView;
        public RelativeLayout itemLayout;

        FlowerProductViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            priceView = (TextView) itemView.findViewById(R.id.count);
            iconView = (ImageView) itemView.findViewById(R.id.flowerIc);
            countView = (TextView) itemView.findViewById(R.id.flower_count);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.itemLayout);
        }
    }

    public void setListener(FlowerSelectListener listener)
    {
        this.listener = listener;
    }

    public interface FlowerSelectListener
    {
        void onFlowerSelected(int index);
    }
}
