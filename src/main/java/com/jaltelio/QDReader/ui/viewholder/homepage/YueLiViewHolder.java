/*
 * Shows the reading-history entry of a home page, together with an empty or locked notice. bind
 * first sets the notice from the privacy setting and whether the user has community activity. It
 * then shows the entry only when data is present, and a click on it opens data's URL through the
 * inherited openUrl. Nothing changes when homePageItem is null.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.homepage.YueLiBean;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;

/**
 * 阅历
 * 点击打开阅历URL
 * 没数据不显示
 * <p>
 * 空数据提示
 */

public class YueLiViewHolder extends BaseHomePageViewHolder<YueLiBean> {

    private TextView titleView;
    private TextView subTitleView;
    private TextView emptyText;
    private View yueliLayout;
    private ImageView lockedIcon;
    private View emptyLayout;
    private Context context;

    public YueLiViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        titleView = (TextView) itemView.findViewById(R.id.sectionTitle);
        subTitleView = (TextView) itemView.findViewById(R.id.subTitle);
        emptyText = (TextView) itemView.findViewById(R.id.homePageEmptyTv);
        yueliLayout = itemView.findViewById(R.id.yueliLayout);
        lockedIcon = (ImageView) itemView.findViewById(R.id.lockedIcon);
        emptyLayout = itemView.findViewById(R.id.homePageEmptyLayout);
    }

    public void bind() {
        if (homePageItem != null) {
            // A visitor viewing a user with privacy statistics on gets the lock icon and the
            // privacy tip. This branch does not return, so the history entry below can still
            // appear when data is set.
            if (!homePageItem.isMaster() && homePageItem.isPrivacyStatEnable()) {
                //非本人且开启了隐私设置
                emptyLayout.setVisibility(View.VISIBLE);
                lockedIcon.setVisibility(View.VISIBLE);
                emptyText.setText(context.getString(R.string.homepage_privacystat_tips));
            } else {
                // In every other case the lock is hidden. The empty notice shows only when the
                // user has no community activity, with text chosen by whether the viewer is the
                // owner.
                lockedIcon.setVisibility(View.GONE);
                if (homePageItem.isHasShequDongtai()) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(context.getResources().getString(homePageItem.isMaster()? R.string.home_page_empty : R.string.author_empty));
                }
            }
            // With no data the entry is hidden, and the return skips setting the title, tips and
            // click listener.
            if (data == null) {
                yueliLayout.setVisibility(View.GONE);
                return;
            }
            yueliLayout.setVisibility(View.VISIBLE);
            titleView.setText(context.getResources().getString(homePageItem.isMaster() ? R.string.wodeyueli : R.string.tadeyueli));// 如果是本人 我的阅历, 否则 他的阅历
            String tips = data.getTips();
            // Blank tips become "", so a reused view does not keep old text.
            subTitleView.setText(FormatUtils.isBlank(tips) ? "" : tips);// 阅历的简要信息
            // The listener is replaced on every bind. It reads the data field when clicked, so it
            // opens the URL of the most recently bound item.
            yueliLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUrl(data.getUrl());
                }
            });
        }
    }
}
