/*
 * Shows a book's role tags, with an optional header row that opens RoleTagCreateActivity for the
 * same book. setRoleTags supplies both the list and createCount; the header exists only while
 * createCount is positive, and the base adapter reads that through getHeaderItemCount. Content
 * rows reuse RoleTagViewHolder, but because this adapter is not a RoleTagCreateAdapter, a delete
 * confirmed from a row does not remove the row here.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.RoleTagCreateActivity;

import java.util.List;

public class RoleTagListAdapter extends BaseRecyclerAdapter {
    private long bookId;
    /**
     * Only its sign is used: a value above zero shows the header row.
     */
    private int createCount;
    private BaseActivity activity;
    private List<RoleTagItem> roleTags;

    public RoleTagListAdapter(Context context, long bookId) {
        super(context);
        this.bookId = bookId;
        // The Context must be a BaseActivity, because the holders and the header click use it as
        // one.
        activity = (BaseActivity) context;
    }

    /**
     * Both values are stored without notifying the adapter.
     */
    public void setRoleTags(List<RoleTagItem> roleTags, int createCount) {
        this.roleTags = roleTags;
        this.createCount = createCount;
    }

    @Override
    protected int getContentItemCount() {
        return roleTags != null ? roleTags.size() : 0;
    }

    @Override
    protected int getHeaderItemCount() {
        // Example: createCount 3 gives one header row; 0 or a negative value gives none.
        return createCount > 0 ? 1 : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_role_tag, parent, false);
        return new RoleTagViewHolder(activity, view, this);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_role_tag_create, parent, false);
        return new CreateRoleTagViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RoleTagViewHolder viewHolder = (RoleTagViewHolder) holder;
        RoleTagItem item = roleTags.get(position);
        viewHolder.bind(item,position);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CreateRoleTagViewHolder viewHolder = (CreateRoleTagViewHolder) holder;
        // The listener is set again on each bind and launches tag creation for the bookId given to
        // the constructor.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoleTagCreateActivity.launch(activity, bookId);
            }
        });
    }

    @Override
    public Object getItem(int pos) {
        return getRoleTag(pos);
    }

    public RoleTagItem getRoleTag(int position) {
        return roleTags != null ? roleTags.get(position) : null;
    }

    static class CreateRoleTagViewHolder extends RecyclerView.ViewHolder {

        public CreateRoleTagViewHolder(View v) {
            super(v);
        }
    }
}
