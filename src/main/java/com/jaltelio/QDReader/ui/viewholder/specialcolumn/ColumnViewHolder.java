/*
 * Binds the header of a topic's column list: cover image, description, an article-count title, a
 * link to the column detail and new/hot sort tabs. setItem stores the SpecialTopicItem and refresh
 * draws it, so setItem must come first; refresh does nothing while the item is null. The sort tabs
 * forward to the presenter given through setListener, which has to be set before a tab is tapped.
 * The cover's height is fixed once from its laid-out width.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SpecialColumnDetailActivity;
import com.jaltelio.QDReader.ui.contract.SpecialColumnContract;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BaseSmartLineHolder;

public class ColumnViewHolder extends BaseSmartLineHolder {

    ImageView coverView;
    TextView  descView;
    LinearLayout moreLayout;
    TextView titleView;
    TextView newView;
    TextView hotView;
    View     titleLayout;
    View     divider;
    View     lineView;
    View     sortLayout;
    private Context context;

    /**
     * Cover height as a fraction of its width: a 1000px wide cover gets (int)(1000 * 0.417) =
     * 417px.
     */
    double ratio = 0.417;
    private SpecialTopicItem item;
    SpecialColumnContract.SpecialColumnPresenter listener;

    public ColumnViewHolder(Context context, View itemView) {
        super(itemView, "");
        this.context = context;
        coverView = itemView.findViewById(R.id.img);
        descView = itemView.findViewById(R.id.desTv);
        moreLayout = (LinearLayout)itemView.findViewById(R.id.moreLin);
        titleView = (TextView)itemView.findViewById(R.id.titleTv);
        newView = (TextView)itemView.findViewById(R.id.newTv);
        hotView = (TextView)itemView.findViewById(R.id.hotTv);
        titleLayout = itemView.findViewById(R.id.titleLayout);
        divider = itemView.findViewById(R.id.divide);
        sortLayout = itemView.findViewById(R.id.sortLayout);
        lineView = itemView.findViewById(R.id.line);

        // The listener removes itself only after a pass in which layout params exist, so the
        // height is set once, from the first measured width.
        if (coverView.getViewTreeObserver() != null) {
            coverView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (coverView.getLayoutParams() != null) {
                        coverView.getLayoutParams().height = (int) (coverView.getWidth() * ratio);
                        coverView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    public void setItem(SpecialTopicItem item) {
        this.item = item;
    }

    @Override
    public void refresh() {
        if (item != null) {
            GlideLoaderUtil.loadWithPlaceholder(coverView,item.imageUrl,0,0,0);
            // Logs the image URL through Logger.e under the bannerImg tag on every refresh.
            Logger.e("bannerImg",item.imageUrl);
            descView.setText(item.desc);
            titleView.setText(String.format(context.getString(R.string.zhuanlanwenzhang), item.columnCount));

            // The more link and its divider line appear only for a positive columnId.
            if (item.columnId > 0) {
                moreLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }

            // Listeners are re-created on every refresh and replace the earlier ones, so each
            // click reads the current item.
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SpecialColumnDetailActivity.class);
                    intent.putExtra("columnId", item.columnId);
                    context.startActivity(intent);
                }
            });

            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping new asks the presenter for loadPage(2), colours new with
                    // color_5d78c9 and greys hot; the hot tab mirrors this with loadPage(1).
                    listener.loadPage(2);
                    newView.setTextColor(context.getResources().getColor(R.color.color_5d78c9));
                    hotView.setTextColor(context.getResources().getColor(R.color.color_838a96));
                }
            });

            hotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.loadPage(1);
                    newView.setTextColor(context.getResources().getColor(R.color.color_838a96));
                    hotView.setTextColor(context.getResources().getColor(R.color.color_5d78c9));
                }
            });
            // With an article count of 0 the sort tabs are hidden.
            if (item.columnCount == 0) {
                sortLayout.setVisibility(View.GONE);
            } else {
                sortLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListener(SpecialColumnContract.SpecialColumnPresenter listener) {
        this.listener = listener;
    }
}
