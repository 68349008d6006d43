/*
 * Lists role tags inside a RoleTagCreateActivity and, unlike the other tag adapter, lets rows be
 * removed after a delete. Each row is a RoleTagViewHolder that receives this adapter. When the
 * tag's owner confirms deletion and the server accepts it, the holder calls removeRoleTag with its
 * bound position, which updates the list, refreshes the rows and posts an event.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.event.SimpleItem;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RoleTagCreateActivity;

import java.util.List;

public class RoleTagCreateAdapter extends BaseRecyclerAdapter {
    private List<RoleTagItem> roleTags;
    private RoleTagCreateActivity activity;

    public RoleTagCreateAdapter(Context context) {
        super(context);
        // The cast requires the Context to be a RoleTagCreateActivity; any other Context throws
        // ClassCastException here.
        activity = (RoleTagCreateActivity) context;
    }

    public void setRoleTags(List<RoleTagItem> roleTags) {
        this.roleTags = roleTags;
    }

    public void removeRoleTag(int index) {
        try {
            // getContentItemCount is 0 while roleTags is null, so a missing list or an index
            // outside 0 to size - 1 does nothing.
            if (index > -1 && index < getContentItemCount()) {
                activity.onNoticeClick();
                notifyItemRemoved(index);
                // The row is removed from the list after the notifyItemRemoved(index) call and before notifyItemRangeChanged(0, size)
                // runs on the reduced list. Other rows move down one place, so the remaining range
                // is passed to notifyItemRangeChanged(0, size) and they bind again with their new positions.
                roleTags.remove(index);
                notifyItemRangeChanged(0, roleTags.size());
                // SimpleItem(2) is posted on the EventBus only after the list has changed.
                EventBus.getInstance().post(new SimpleItem(2));
            }
        } catch (Exception e) {
            // Any exception from the activity call, the notifications or the removal is only
            // logged, and the list is left in whatever state it reached.
            Logger.exception(e);
        }
    }

    @Override
    protected int getContentItemCount() {
        return roleTags != null ? roleTags.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_role_tag, parent, false);
        return new RoleTagViewHolder(activity, view, this);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RoleTagViewHolder viewHolder = (RoleTagViewHolder) holder;
        RoleTagItem item = roleTags.get(position);
        // The holder's click listeners keep this position and later pass it back to removeRoleTag;
        // the range refresh after a removal rebinds the rows, so the kept positions shift with
        // them.
        viewHolder.bind(item,position);
    }

    @Override
    public Object getItem(int pos) {
        return getRoleTag(pos);
    }

    public RoleTagItem getRoleTag(int position) {
        return roleTags != null ? roleTags.get(position) : null;
    }
}
