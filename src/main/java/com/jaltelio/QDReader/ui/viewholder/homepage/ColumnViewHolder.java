/*
 * Fills the column section of a home page through the SectionViewHolder hooks: the column list
 * from the model, an owner or visitor title, a "more" count and a title click that opens every
 * column of homePageItem's user. The adapter is attached before the margins change.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.homepage.ColumnBean;
import com.jaltelio.QDReader.component.entity.homepage.ColumnListBean;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SpecialColumnAdapter;
import com.jaltelio.QDReader.ui.activity.QDHomePageColumnsActivity;

import java.util.List;

/**
 * 专栏
 */

public class ColumnViewHolder extends SectionViewHolder<ColumnListBean, ColumnBean> {
    private SpecialColumnAdapter adapter;

    public ColumnViewHolder(View itemView) {
        super(itemView);
        adapter = new SpecialColumnAdapter(context);
        recyclerView.setAdapter(adapter);
        // The params object is edited in place, without setLayoutParams. This happens in the
        // constructor, so the first layout pass picks up the zeroed margins. The parent must be a
        // LinearLayout for the cast.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
    }

    @Override
    protected void bindItems(List<ColumnListBean> items) {
        // The list passed in replaces the adapter's columns, then the whole adapter is refreshed.
        adapter.setColumns(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getTitleText() {
        return context.getString(homePageItem.isMaster() ? R.string.wode_zhuanlan : R.string.author_ta_colums);
    }

    @Override
    protected String getMoreText() {
        boolean enabled = model.getCount() > 3;
        rootView.setEnabled(enabled);
        // Above 3 columns the root view is enabled and formatCount's result goes into the
        // xx_str_pian pattern. For example, 8 becomes formatCount(8) inside that text; 3 or fewer
        // gives "".
        return enabled ? String.format(context.getResources().getString(R.string.xx_str_pian), NumberFormatUtil.formatCount(model.getCount())) : "";
    }

    @Override
    protected List<ColumnListBean> getItems() {
        return model.getColumnList();
    }

    @Override
    protected void onTitleClick() {
        Intent intent = new Intent(context, QDHomePageColumnsActivity.class);
        // The user id is boxed as a Long under "UserId", and the total under "Count".
        intent.putExtra("UserId", Long.valueOf(homePageItem.getUserId()));
        intent.putExtra("Count", model.getCount());
        context.startActivity(intent);
    }
}
