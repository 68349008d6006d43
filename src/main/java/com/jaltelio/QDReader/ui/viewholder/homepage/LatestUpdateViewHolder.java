/*
 * Shows the newest chapter update of an author's books as a titled list with one row. bind first
 * styles the section from the page item's flags. Author pages get the gray background and one
 * title; other pages get white and a title for either the page owner or someone else. It then
 * fills a newly inflated row from the LatestChapterUpdateBean, or hides the list when there is
 * none.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.homepage.LatestChapterUpdateBean;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;

public class LatestUpdateViewHolder extends BaseHomePageViewHolder<LatestChapterUpdateBean> {
    private Context context;
    private TextView titleText;
    private LinearLayout listLayout;

    public LatestUpdateViewHolder(View view) {
        super(view);
        context = view.getContext();
        titleText = itemView.findViewById(R.id.tvTitle);
        listLayout = itemView.findViewById(R.id.itemLayout);
        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f5f8));
    }

    public void bind() {
        // homePageItem must be set before bind, because it is read before the null check on data.
        if (homePageItem.isAuthor()) {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f5f8));
            titleText.setText(context.getResources().getString(R.string.zuijingengxin));
        } else {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            if (homePageItem.isMaster()) {
                titleText.setText(context.getResources().getString(R.string.author_my_dynamic));
            } else {
                titleText.setText(context.getResources().getString(R.string.author_ta_dynamic));
            }
        }

        if (data == null) {
            listLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            // Earlier rows are cleared so the list holds exactly one row after each bind.
            listLayout.removeAllViews();
            // The row is inflated with no parent, so its root's XML layout params are dropped and
            // addView supplies default ones.
            View v = LayoutInflater.from(context).inflate(R.layout.v7_homepage_author_user_state_item_layout, null);

            if (homePageItem.isAuthor()) {
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f5f8));
            } else {
                v.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            TextView stateText = v.findViewById(R.id.tvState);
            TextView updateTimeText = v.findViewById(R.id.tvUpdateTime);
            View timeLineLayout = v.findViewById(R.id.timeLineLayout);

            // Book A and chapter 3, for example, give 《A》3, with no space between the title and
            // the chapter.
            stateText.setText("《" + data.getBookName() + "》" + data.getChapterName());
            updateTimeText.setText(FormatUtils.formatTimeAgo(data.getUpdateTime()));

            timeLineLayout.setVisibility(View.GONE);
            listLayout.addView(v);
        }
    }
}
