/*
 * Shows contributors as two rows: a header with one line of round avatars for the top users, and
 * one content row holding a grid of all users. Each row appears only when its list is non-empty,
 * so both counts are 0 or 1 rather than list sizes. The grid row's holder builds its own
 * UserAvatarAdapter over the list it is given when created, and later binds only notify that
 * adapter, so setUsers must come before the grid row is created. Tapping any avatar calls
 * ActivityLauncher.openBookDetail with that user's UserId.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jaltelio.QDReader.component.entity.UserInfo;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.gridview.QDNestedGridView;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.QDFlowLayout;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.List;

public class RoleStoryContributeAdapter extends BaseRecyclerAdapter {
    private List<UserInfo> topUsers;
    private List<UserInfo> users;

    public RoleStoryContributeAdapter(Context context) {
        super(context);
    }

    public void setTopUsers(List<UserInfo> topUsers) {
        this.topUsers = topUsers;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    @Override
    protected int getContentItemCount() {
        // One grid row for the whole user list, not one row per user.
        return users == null || users.size() <= 0 ? 0 : 1;
    }

    @Override
    protected int getHeaderItemCount() {
        // At most one header row, shown only when there are top users.
        return topUsers == null || topUsers.size() <= 0 ? 0 : 1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dialog_role_story_contribute_head, parent, false);
        return new TopUsersHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dialog_role_story_contribute, parent, false);
        return new UsersGridHolder(context, view, users);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopUsersHolder theHolder = (TopUsersHolder) holder;
        if (topUsers != null && topUsers.size() > 0) {
            // Existing avatars are cleared first; otherwise rebinding the header would add a
            // second set after the first.
            theHolder.flowLayout.removeAllViews();
            for (final UserInfo user : topUsers) {
                ImageView img = new ImageView(context);
                GlideLoaderUtil.loadCircle(img, user.UserIcon, R.drawable.user_default, R.drawable.user_default);
                theHolder.flowLayout.addView(img);
                // Layout params are changed only after addView, since adding the view to the flow
                // layout supplies them; both sides use the same 24-unit dimension so the circles
                // stay round.
                img.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.length_24);
                img.getLayoutParams().width = context.getResources().getDimensionPixelOffset(R.dimen.length_24);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityLauncher.openBookDetail(context, user.UserId);
                    }
                });
            }
        }
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        UsersGridHolder theHolder = (UsersGridHolder) holder;
        // Rebinding only notifies the inner grid adapter, which keeps reading the list reference
        // it was built with.
        theHolder.refresh();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public UserInfo getUser(int position) {
        // A null list gives null; otherwise position must lie inside the list.
        return users == null ? null : users.get(position);
    }

    static class TopUsersHolder extends RecyclerView.ViewHolder {

        QDFlowLayout flowLayout;

        public TopUsersHolder(View view) {
            super(view);
            flowLayout = view.findViewById(R.id.flow_layout);
            // Limits the header to a single row of avatars spaced 8 dp apart.
            flowLayout.setMaxRows(1);
            flowLayout.setChildSpacing(DensityUtil.dp2px(8f));
        }

    }

    static class UsersGridHolder extends RecyclerView.ViewHolder {

        List<UserInfo> users;
        QDNestedGridView gridView;
        UserAvatarAdapter adapter;

        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        public UsersGridHolder(final Context context, View view, List<UserInfo> users) {
            super(view);

            this.users = users;

            gridView = view.findViewById(R.id.gvCategory);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position indexes the same list handed to the avatar adapter, so the
                    // tapped avatar and the opened user match.
                    UserInfo userInfo = UsersGridHolder.this.users.get(position);
                    ActivityLauncher.openBookDetail(context, userInfo.UserId);
                }
            });

            adapter = new UserAvatarAdapter(context, users);
            gridView.setAdapter(adapter);
        }

    }
}
