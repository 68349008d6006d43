/*
 * Shows a list of column beans in a RecyclerView using one row layout. Each bind wraps the bean at
 * that position in a new SpecialColumnNewItem and passes it, with the position, to
 * SpecialColumnItemHolder.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.component.entity.homepage.ColumnListBean;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.SpecialColumnItemHolder;

import java.util.List;

public class SpecialColumnAdapter extends BaseRecyclerAdapter {
    private List<ColumnListBean> columnList;

    @Override
    public Object getItem(int position) {
        return getColumn(position);
    }

    public SpecialColumnAdapter(Context context) {
        super(context);
        // Replaces the inflater with one from the given context before any holder is created.
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected int getContentItemCount() {
        return columnList == null ? 0 : columnList.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_special_column, parent, false);
        // Every row uses this layout and the same constant 3, whatever the view type.
        return new SpecialColumnItemHolder(view, 3);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColumnListBean columnListBean = getColumn(position);
        // A new wrapper is built on each bind, even around a null bean when no list is set.
        SpecialColumnNewItem commonSpecialColumnItem = new SpecialColumnNewItem(columnListBean);
        SpecialColumnItemHolder specialColumnItemHolder = ((SpecialColumnItemHolder) holder);
        specialColumnItemHolder.setItem(commonSpecialColumnItem, position);
    }

    public ColumnListBean getColumn(int position) {
        return columnList == null ? null : columnList.get(position);
    }

    public void setColumns(List<ColumnListBean> columnList) {
        // Keeps the reference without notifying the adapter, so callers must refresh it after
        // setting.
        this.columnList = columnList;
    }
}
