/*
 * Fills a recommended-booklist section in one of two modes fixed at construction. With showTitle,
 * the section has a grey background, a subtitle and the author-side titles. Without it, the
 * background is transparent and the user-side titles are used. getTitleText, bindItems and
 * onTitleClick all branch on showTitle, and the title click also logs a tracking event before
 * opening RecomBookListMoreDataActivity.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.component.entity.homepage.HasAuthorBookListBean;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RecomBookListMoreDataActivity;
import com.jaltelio.QDReader.ui.adapter.RecomBookListAdapter4;

import java.util.List;

/**
 * 推荐书单
 */

public class RecomBookListViewHolder extends SectionViewHolder<RecomBookListSimpleItem, HasAuthorBookListBean> {

    /**
     * Taken from itemView and used for every resource lookup and activity start here.
     */
    private Context viewContext;
    private RecomBookListAdapter4 adapter;
    private TextView subTitleView;
    /**
     * subTitleView is looked up only when this is true, so every use of it must be guarded by this
     * flag.
     */
    private boolean showTitle;

    public RecomBookListViewHolder(View itemView, boolean showTitle) {
        super(itemView);
        this.viewContext = itemView.getContext();
        this.showTitle = showTitle;
        if (this.showTitle) {
            rootView.setBackgroundColor(ContextCompat.getColor(viewContext, R.color.color_f2f5f8));
            subTitleView = (TextView) itemView.findViewById(R.id.tvSubTitle);
        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(viewContext, R.color.transparent));
        }
        adapter = new RecomBookListAdapter4(viewContext, "");
        recyclerView.setAdapter(adapter);
        // 8dp is added to the existing top padding rather than replacing it. This runs only in the
        // constructor, so the padding does not build up when the holder is reused.
        int topPadding = DensityUtil.dp2px(8f);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() + topPadding,
                recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    }

    @Override
    protected void bindItems(List<RecomBookListSimpleItem> items) {
        // The subtitle is filled with the fixed number 5, not with the list size.
        if (showTitle)
        subTitleView.setText(String.format(viewContext.getString(R.string.yixiashudanbaohannbuzuop), 5));
        // Rows are shown without a selection state.
        adapter.setSelectable(false);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitleText() {
        if (showTitle) {
            return viewContext.getString(homePageItem.isMaster() ? R.string.author_my_title_booklist : R.string.recombooklist_title_for_author_you_ta);
        } else {
            return viewContext.getString(homePageItem.isMaster() ? R.string.author_my_booklist : R.string.author_ta_booklist);
        }
    }

    @Override
    protected String getMoreText() {
        boolean enabled = false;
        // Only counts above 3 enable the root view and produce text.
        if (model.getCount() > 3) {
            enabled = true;
        }
        rootView.setEnabled(enabled);
        try {
            // The count is formatted by the %1$d placed before the ge text, so 7 gives "7"
            // followed by that text. If that text holds a % sequence Formatter rejects, the
            // exception is logged and "" is returned.
            return enabled ? String.format("%1$d" + viewContext.getResources().getString(R.string.ge), model.getCount()) : "";
        } catch (Exception e) {
            Logger.exception(e);
        }
        return "";
    }

    @Override
    protected List<RecomBookListSimpleItem> getItems() {
        return model.getBookLists();
    }

    @Override
    protected void onTitleClick() {
        long authorId;
        int type;
        // With showTitle, type 4 is keyed by the author id. Otherwise the user id is used, with
        // type 6 for the owner and 3 for others.
        if (showTitle) {
            authorId = homePageItem.getAuthorId();
            type = 4;
        } else {
            authorId = homePageItem.getUserId();
            type = homePageItem.isMaster() ? 6 : 3;
        }
        // Each type sends its own event name. Type 4 uses a different IdNamePair id from types 6
        // and 3.
        if (type == 4) {
            UedasUidLoader.track("qd_E53", false, new IdNamePair(20162014, String.valueOf(authorId)));
        } else if (type == 6) {
            UedasUidLoader.track("qd_E83", false, new IdNamePair(20162017, String.valueOf(authorId)));
        } else {
            UedasUidLoader.track("qd_F83", false, new IdNamePair(20162017, String.valueOf(authorId)));
        }
        Intent intent = new Intent(viewContext, RecomBookListMoreDataActivity.class);
        // The chosen id goes under "Parameter" as a boxed Long. The user id and count are sent in
        // every mode.
        intent.putExtra("Parameter", Long.valueOf(authorId));
        intent.putExtra("Type", type);
        intent.putExtra("userId", homePageItem.getUserId());
        intent.putExtra("Count", model.getCount());
        viewContext.startActivity(intent);
    }
}
