/*
 * A RecyclerView adapter for one row layout over a List, built on BaseRecyclerAdapter's
 * content-item hooks. Every row inflates layoutResId into a CommonViewHolder, and subclasses fill
 * it in bindItem. A click on a row is mapped back to a content index and passed, with its item, to
 * the OnItemClickListener if one is set.
 */
package com.jaltelio.QDReader.ui.adapter2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerListAdapter<T> extends BaseRecyclerAdapter<T> {


    public interface OnItemClickListener {
        void onItemClick(View view, Object item, int position);
    }

    protected int layoutResId;
    protected List<T> items;
    private OnItemClickListener listener;

    public RecyclerListAdapter(Context context, int layoutResId, List<T> items) {
        super(context);
        this.layoutResId = layoutResId;
        // A null list becomes an empty ArrayList, so the methods here need no null check. Any
        // other list is kept as the caller's own instance.
        if (items == null)
            this.items = new ArrayList<T>();
        else {
            if (items instanceof List)
                this.items = items;
            else
                this.items = new ArrayList<T>(items);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position here is the content index, and the holder's layout position minus it is the
        // number of rows ahead of content. For example, layout position 3 for content index 2
        // gives an offset of 1.
        bindItem((CommonViewHolder) holder, position, items.get(position));
        // A new listener is made per bind; it resolves the row's current position at click time.
        holder.itemView.setOnClickListener(createClickListener(holder, holder.getLayoutPosition() - position));
    }

    private View.OnClickListener createClickListener(final RecyclerView.ViewHolder holder, final int offset) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracting the bind-time offset turns the current adapter position into a
                // content index. A detached row's NO_POSITION (-1) gives a negative index, and the
                // bounds check drops the click.
                int position = holder.getAdapterPosition() - offset;
                if (listener != null && position >= 0 && position < items.size()) {
                    listener.onItemClick(v, items.get(position), position);
                }
            }
        };
    }

    private View.OnClickListener createClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, items.get(position), position);
                }
            }
        };
    }

    @Override
    protected int getContentItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 绑定数据到itemView中
     */
    public abstract void bindItem(CommonViewHolder holder, int position, T item);

    @Override
    public T getItem(int position) {
        return items.get(position);
    }
}
