/*
 * Shows a list of special-column authors and refreshes whenever setAuthors supplies a new list.
 * View type 104 gets an empty-state holder inflated from the common empty layout, and any other
 * type gets a SpecialColumnAuthorHolder row. Only author rows are bound, and the empty-state
 * holder is left as inflated.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.SpecialColumnAutherItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.EmptyStateViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.SpecialColumnAuthorHolder;

import java.util.List;

public class SpecialColumnAuthorAdapter extends BaseRecyclerAdapter {
    /**
     * A null list gives zero rows.
     */
    private List<SpecialColumnAutherItem> authors;

    public SpecialColumnAuthorAdapter(Context context) {
        super(context);
    }

    public void setAuthors(List<SpecialColumnAutherItem> authors) {
        this.authors = authors;
        // Refreshes the view right away, so callers need no separate notify.
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return authors != null ? authors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getAuthor(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        if (viewType == 104) {
            View view = inflater.inflate(R.layout.qd_common_list_empty_layout, parent, false);
            holder = new EmptyStateViewHolder(view, 5);
        } else {
            View view = inflater.inflate(R.layout.item_special_column_all_authers, parent, false);
            holder = new SpecialColumnAuthorHolder(view);
        }
        return holder;
    }


    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecialColumnAutherItem item = getAuthor(position);
        // Holders of other types, such as the empty-state one, are skipped.
        if (holder instanceof SpecialColumnAuthorHolder)
            ((SpecialColumnAuthorHolder) holder).bind(item);
    }


    public SpecialColumnAutherItem getAuthor(int position) {
        // Returns null while no list is set; an out-of-range position throws.
        return authors == null ? null : authors.get(position);
    }
}
