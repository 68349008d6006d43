/*
 * Lists the child options of one search filter and shows at most three of them until the list is
 * expanded. setData supplies the options together with the list of selected ids. Binding passes
 * that same id list and the toggle listener to every SearchFilterChildHolder, so all rows see one
 * selection list.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.bll.listener.ToggleListener;
import com.jaltelio.QDReader.component.entity.search.SearchFilterChildItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.searchfilter.SearchFilterChildHolder;

import java.util.ArrayList;

public class SearchFilterAdapter2 extends BaseRecyclerAdapter {
    private ArrayList<SearchFilterChildItem> items;
    /**
     * Starts empty so holders get a non-null list before setData runs; setData stores whatever the
     * caller passes, null included.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();;
    private ToggleListener listener;
    /**
     * False by default, so a new adapter shows the collapsed count.
     */
    private boolean expanded;

    public SearchFilterAdapter2(Context context) {
        super(context);
    }

    public Object getItemObject(int position) {
        return getItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentItemViewHolder(android.view.ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public SearchFilterChildHolder createItemViewHolder(ViewGroup parent,int viewType){
        // Inflates with the context held by BaseRecyclerAdapter.
        View view = LayoutInflater.from(context).inflate(R.layout.search_menu_filter_item_view,parent,false);
        return new SearchFilterChildHolder(view,context);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder,int position) {
        // Runs only when getContentItemCount is above 0, which needs items to be non-null.
        SearchFilterChildItem fite = items.get(position);
        SearchFilterChildHolder ncvh = (SearchFilterChildHolder) holder;
        ncvh.setSelectedIds(selectedIds);
        ncvh.setListener(listener);
        ncvh.bind(fite,position);
    }

    @Override
    protected int getContentItemCount() {
        int size = 0;
        if (items != null) {
            // Example: with 5 items the count is 3 when collapsed and 5 when expanded; with 2
            // items it is 2 either way.
            if (expanded) {
                size = items.size();
            } else {
                if (items.size() > 3) {
                    size = 3;
                } else {
                    size = items.size();
                }
            }
        }
        return size;
    }

    /**
     * Does not notify the view, so visible rows change only after the caller refreshes the
     * adapter. setExpanded works the same way.
     */
    public void setData(ArrayList<SearchFilterChildItem> items, ArrayList<Long> ids) {
        this.items = items;
        this.selectedIds = ids;
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
    public SearchFilterChildItem getItem(int position) {
        // Returns null when no items are set; an out-of-range position still throws.
        return items != null ? items.get(position) : null;
    }

}
