/*
 * Lays out a discussion-area management screen as one header row followed by one row per admin.
 * For authors, the header shows a clickable notice entry; for everyone else it shows the notice
 * text, plus a count line built from the list size and adminCount. Each admin row shows an avatar,
 * name and level, and authors also get a remove action. Clicks go to an AdminActionListener, which
 * is set only when the context is a DiscussAreaManageActivity. setNotice, setAdminCount and
 * setAdmins only store values, so refresh has to follow them before the screen changes.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.msg.DiscussAreaAdminItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DiscussAreaManageActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DiscussAreaAdminAdapter extends BaseRecyclerAdapter {
    private List<DiscussAreaAdminItem> admins = new ArrayList<>();
    /**
     * The header updates the count line only when this is above -1. It starts at 0, so the line is
     * shown unless -1 is set. At -1 the view keeps whatever visibility it already had.
     */
    private int adminCount;
    private String noticeText;
    private AdminActionListener listener;
    private boolean isAuthor;
    /**
     * When false, the header and every row stay in the adapter, but their layouts are set to GONE.
     */
    private boolean listVisible = true;
    private Context context;

    public DiscussAreaAdminAdapter(Context context, boolean isAuthor) {
        this(context, isAuthor, null);
    }

    /**
     * A null admins argument keeps the empty list from the field initializer, so the content count
     * starts at 0.
     */
    public DiscussAreaAdminAdapter(Context context, boolean isAuthor, List<DiscussAreaAdminItem> admins) {
        super(context);
        this.context = context;
        this.isAuthor = isAuthor;
        // The cast depends on DiscussAreaManageActivity implementing AdminActionListener. With any
        // other context, listener stays null and both click callbacks do nothing.
        if (context instanceof DiscussAreaManageActivity) {
            listener = (AdminActionListener) context;
        }
        if (admins != null) {
            this.admins = admins;
        }
    }

    @Override
    protected int getHeaderItemCount() {
        // Exactly one header row is reported, even when the admin list is empty or null.
        return 1;
    }

    @Override
    protected int getContentItemCount() {
        return admins == null ? 0 : admins.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.discuss_area_manage_header_view, parent, false);

        return new HeaderViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.discuss_admin_listview_item, parent, false);
        return new AdminItemViewHolder(view);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        if (listVisible) {
            headerViewHolder.headerLayout.setVisibility(View.VISIBLE);
            // Authors see the notice in fansLevelText inside the clickable entry, and the admin
            // notice line is hidden.
            if (isAuthor) {
                headerViewHolder.noticeLayout.setVisibility(View.VISIBLE);
                headerViewHolder.noticeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onNoticeClick();
                        }
                    }
                });
                headerViewHolder.adminNoticeText.setVisibility(View.GONE);
                headerViewHolder.fansLevelText.setText(noticeText);
            } else {
                headerViewHolder.noticeLayout.setVisibility(View.GONE);
                // A blank notice leaves adminNoticeText untouched, so the row keeps the visibility
                // and text it had before.
                if (!FormatUtils.isBlank(noticeText)) {
                    headerViewHolder.adminNoticeText.setVisibility(View.VISIBLE);
                    headerViewHolder
                            .adminNoticeText
                            .setText(String.format(context.getString(R.string.discuss_area_manage_notice_admin), noticeText));
                }
            }
            // The size of the loaded list is the first format argument and adminCount the second;
            // a null list counts as 0.
            if (adminCount > -1) {
                headerViewHolder
                        .adminNumText
                        .setText(
                                String.format(context.getString(R.string.discuss_area_admin_num),
                                        admins == null ? 0 : admins.size(),
                                        adminCount));
                headerViewHolder.adminNumText.setVisibility(View.VISIBLE);
            }
        } else {
            headerViewHolder.headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdminItemViewHolder adminViewHolder = (AdminItemViewHolder) holder;
        if (listVisible) {
            adminViewHolder.itemLayout.setVisibility(View.VISIBLE);

            // A position past the end of the list leaves the row with its earlier content instead
            // of throwing.
            if (admins != null && admins.size() != 0 && position <= admins.size() - 1) {
                final DiscussAreaAdminItem admin = getAdmin(position);
                if (admin != null) {
                    GlideLoaderUtil.loadCircle(adminViewHolder.avatarView, admin.getHeadImageUrl(), R.drawable.user_default, R.drawable.user_default);
                    adminViewHolder.nameText.setText(admin.getName());
                    adminViewHolder.levelText.setText(admin.getLevel());
                    adminViewHolder.removeText.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
                    // The listener captures the admin bound at this moment, and onAdminRemove
                    // receives that item.
                    adminViewHolder.removeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAdminRemove(admin);
                            }
                        }
                    });
                }
            }
        } else {
            adminViewHolder.itemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the range check in onBindContentItemViewHolder, this throws for a position out of
     * range; only a null list returns null.
     */
    public DiscussAreaAdminItem getAdmin(int position) {
        return admins == null ? null : admins.get(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setNotice(String noticeText) {
        this.noticeText = noticeText;
    }

    public void setAdminCount(int adminCount) {
        this.adminCount = adminCount;
    }

    /**
     * A null list is accepted. getContentItemCount then reports 0 and getAdmin returns null.
     */
    public void setAdmins(List<DiscussAreaAdminItem> admins) {
        this.admins = admins;
    }

    /**
     * Unlike the other setters, this one redraws at once through refresh.
     */
    public void setListVisible(boolean listVisible) {
        this.listVisible = listVisible;
        refresh();
    }

    private static class AdminItemViewHolder extends BaseViewHolder {
        RelativeLayout itemLayout;
        ImageView avatarView;
        TextView nameText, levelText, removeText;

        AdminItemViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view.findViewById(R.id.admin_item_relativelayout);
            avatarView = (ImageView) view.findViewById(R.id.icon_qdimageview);
            levelText = (TextView) view.findViewById(R.id.level_textview);
            nameText = (TextView) view.findViewById(R.id.name_textview);
            removeText = (TextView) view.findViewById(R.id.remove_textview);
        }
    }

    private static class HeaderViewHolder extends BaseViewHolder {
        LinearLayout headerLayout;
        RelativeLayout noticeLayout;
        TextView fansLevelText;
        TextView adminNoticeText;
        TextView adminNumText;

        HeaderViewHolder(View view) {
            super(view);
            headerLayout = (LinearLayout) view.findViewById(R.id.manage_header_linearlayout);
            noticeLayout = (RelativeLayout) view.findViewById(R.id.notice_for_author);
            fansLevelText = (TextView) view.findViewById(R.id.fans_level_textview);
            adminNoticeText = (TextView) view.findViewById(R.id.notice_for_admin);
            adminNumText = (TextView) view.findViewById(R.id.admin_num_textview);
        }
    }

    public interface AdminActionListener {
        void onNoticeClick();
        void onAdminRemove(DiscussAreaAdminItem admin);
    }

    @Override
    public Object getItem(int position) {
        return getAdmin(position);
    }
}
