/*
 * Shows the left-hand category list as tappable rows. The row at selectedPosition is highlighted
 * with a visible red tag, bold text and an accent color, and every other row is styled plain.
 * Clicks are passed on as positions to an OnCategoryClickListener. The adapter never changes
 * selectedPosition itself, so the listener's owner must call setSelectedPosition and refresh to
 * move the highlight. The inflater is wrapped for auto-tracking in the constructor, so every row
 * is inflated through that wrapper.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTrackerLayoutInflater;
import com.jaltelio.QDReader.component.entity.BookCategoryLeftItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

public class LeftCategoryAdapter extends BaseRecyclerAdapter {

    private List<BookCategoryLeftItem> items;
    private OnCategoryClickListener listener;

    /**
     * Defaults to 0, so the first row is highlighted until a caller sets another position.
     */
    private int selectedPosition;

    @Override
    public Object getItem(int position) {
        return getLeftItem(position);
    }

    /**
     * Receives the bound position of the tapped row; the adapter does nothing else on a click.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }

    static class LeftCategoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        TextView titleView;
        View redTagView;

        public LeftCategoryViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.layoutRoot);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            redTagView = itemView.findViewById(R.id.red_tag);
        }
    }

    public LeftCategoryAdapter(Context context) {
        super(context);
        // The inherited inflater is replaced before any row is created, so
        // onCreateContentItemViewHolder inflates through the wrapper.
        inflater = AutoTrackerLayoutInflater.wrap(inflater);
    }

    public BookCategoryLeftItem getLeftItem(int position) {
        // The position must lie inside the list, because List.get throws for an out-of-range
        // index.
        return null != items ? items.get(position) : null;
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<BookCategoryLeftItem> items) {
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_book_category_left, parent, false);
        return new LeftCategoryViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LeftCategoryViewHolder vh = (LeftCategoryViewHolder) holder;
        BookCategoryLeftItem leftItem = items.get(position);
        // When the entry is null, the row keeps the text, style and click handler it had from an
        // earlier bind.
        if (leftItem != null) {
            // Both branches set all three styles, because a recycled holder otherwise keeps the
            // look of the row it showed before.
            if (selectedPosition == position) {
                vh.redTagView.setVisibility(View.VISIBLE);
                vh.titleView.getPaint().setFakeBoldText(true);
                vh.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
            } else {
                vh.redTagView.setVisibility(View.GONE);
                vh.titleView.getPaint().setFakeBoldText(false);
                vh.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
            }
            vh.titleView.setText(TextUtils.isEmpty(leftItem.categoryName) ? "" : leftItem.categoryName);
            // The listener field is read at click time, so a listener set after binding still
            // receives the click. The position passed is the one captured at this bind.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCategoryClick(position);
                    }
                }
            });
        }
    }
}
