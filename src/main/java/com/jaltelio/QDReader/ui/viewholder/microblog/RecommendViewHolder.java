/*
 * Shows a card of up to three recommended creators under a tappable title, and bindData rebuilds
 * the cards from the feed's recommendation list on each bind. The parent's extra content and click
 * setup are replaced by empty overrides, and initViews here does not call the parent's, so only
 * the title and the card row are managed. Tapping the title opens the recommendation list screen.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.screenshot.a.ScreenDimens;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedRecomListItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.MicroBlogFeedCardView;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.ArrayList;

/**
 * 推荐卡片ViewHolder
 */
public class RecommendViewHolder extends FeedViewHolder{
    private View.OnClickListener clickListener;
    private View titleLayout;
    private LinearLayout authorViews;

    public RecommendViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, clickListener);
        this.clickListener = clickListener;
    }

    @Override
    protected void initViews(){
        // The title bar height is forced to 32dp and its text is set once; taps on it go to
        // onClick.
        titleLayout = itemView.findViewById(R.id.titleLayout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)titleLayout.getLayoutParams();
        lp.height = DensityUtil.dip2px(32.0f);
        titleLayout.setLayoutParams(lp);
        ((TextView)titleLayout.findViewById(R.id.tvTitle)).setText(getString(R.string.chuangzuozhetuijian));
        authorViews = (LinearLayout) itemView.findViewById(R.id.autherViews);
        titleLayout.setOnClickListener(this);
    }

    /**
     * Empty, so the card gets no inflated content area.
     */
    @Override
    protected void inflateExtra() {

    }

    /**
     * Empty, so the outside listener is attached to no view; only the title responds, through this
     * holder.
     */
    @Override
    protected void bindClicks(View.OnClickListener clickListener) {

    }

    @Override
    public void bindData(int position, MicroBlogFeedItem feed){
        // A null feed leaves the previous bind's cards in place.
        if(feed != null) {
            MicroBlogFeedRecomListItem recomListItem = feed.getRecomListItem();
            ArrayList<MicroBlogBaseUser> userList = (recomListItem == null ? null : recomListItem.getUserList());
            // Old cards are removed first so a recycled holder does not stack cards across binds;
            // an empty or missing list hides both the title and the row.
            authorViews.removeAllViews();
            if(userList == null || userList.size() == 0){
                titleLayout.setVisibility(View.GONE);
                authorViews.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                authorViews.setVisibility(View.VISIBLE);
                for (int i = 0; i < Math.min(3, userList.size()); i++){
                    final MicroBlogFeedCardView feedCardView = new MicroBlogFeedCardView(getContext());
                    // Three equal widths after four 16dp gaps: 1080px at density 3 gives (1080 -
                    // 192) / 3 = 296 and a height of 296 * 1.375 = 407. The margins 16+8, 8+8 and
                    // 8+16 add up to the same 64dp.
                    int imgWidth = (ScreenDimens.getScreenWidth() - DensityUtil.dip2px(16.0f) * 4) / 3;
                    int imgHeigh = (int) (imgWidth * 1.375);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if(i == 0){
                        layoutParams.rightMargin = DensityUtil.dip2px(8.0f);
                        layoutParams.leftMargin = DensityUtil.dip2px(16.0f);
                    } else if(i == 1){
                        layoutParams.rightMargin = DensityUtil.dip2px(8.0f);
                        layoutParams.leftMargin = DensityUtil.dip2px(8.0f);
                    } else if(i == 2){
                        layoutParams.rightMargin =  DensityUtil.dip2px(16.0f);
                        layoutParams.leftMargin = DensityUtil.dip2px(8.0f);
                    }
                    feedCardView.setLayoutParams(layoutParams);
                    feedCardView.setRootWidth(imgWidth, imgHeigh);
                    // Each card gets its size before bindUser fills it.
                    feedCardView.bindUser(userList.get(i));
                    authorViews.addView(feedCardView);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == titleLayout){
            ActivityLauncher.openMicroBlogRecom(getContext(), 7002);
        }
    }
}
