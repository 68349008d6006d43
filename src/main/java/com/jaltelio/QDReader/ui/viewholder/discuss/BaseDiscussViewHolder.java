/*
 * Common base for message rows in the discussion area. It casts the given context to
 * DiscussAreaActivity, so it only works inside that screen. It finds the head image, level badge,
 * time and content views that the message layouts share. Subclasses call bindLevel for the fan
 * badge and trackDiscussExposure to report an event, and format the time through the injected
 * DiscussTimeSetter.
 */
package com.jaltelio.QDReader.ui.viewholder.discuss;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DiscussAreaActivity;
import com.jaltelio.QDReader.ui.widget.TextViewForLevels;

public abstract class BaseDiscussViewHolder extends RecyclerView.ViewHolder {

    /**
     * DiscussHongBaoViewHolder treats 0 as the current user's own message; the default here is 1.
     */
    public int viewerType = 1;

    protected DiscussAreaActivity discussActivity;
    protected DiscussTimeSetter timeSetter;

    protected ImageView headImage;
    protected TextViewForLevels levelView;
    protected TextView timeView;

    protected RelativeLayout contentLayout;

    public BaseDiscussViewHolder(Context context, View rootView, DiscussTimeSetter timeSetter) {
        super(rootView);

        // Any context that is not a DiscussAreaActivity throws ClassCastException here.
        discussActivity = (DiscussAreaActivity) context;
        this.timeSetter = timeSetter;

        headImage = (ImageView) rootView.findViewById(R.id.message_item_head);
        levelView = (TextViewForLevels) rootView.findViewById(R.id.message_item_level);
        timeView = (TextView) rootView.findViewById(R.id.message_item_time);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.message_item_text_lay);
    }

    /**
     * Hides the badge for fansType at or below -2 or at or above 11, so only -1 through 10 are
     * shown. The last applied fansType is stored in the view's tag, and level, text and color are
     * set only when the type differs from it. A rebind with the same type only makes the view
     * visible.
     */
    protected void bindLevel(TextViewForLevels levelText, int fansType, String fansLevel) {
        if (levelText != null) {
            if (fansType <= -2 || fansType >= 11) {
                levelText.setVisibility(View.GONE);
            } else {
                if (levelText.getTag() == null
                        || ((Integer) levelText.getTag()).intValue() != fansType) {
                    levelText.setLevel(fansType);
                    levelText.setText(FormatUtils.isBlank(fansLevel) ? "" : fansLevel);
                    levelText.setTextColor(ContextCompat.getColor(discussActivity, R.color.white));
                    // For -1 this color replaces the white set just above; every other shown type
                    // keeps white.
                    if (fansType == -1) {
                        levelText.setTextColor(ContextCompat.getColor(discussActivity, R.color.level_author_zuojia_text_for_discussarea));
                    }
                    levelText.setTag(Integer.valueOf(fansType));
                }
                levelText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends qd_F58 with the item's book id and a fixed 0 as its two parameters; a null item sends
     * nothing.
     */
    protected void trackDiscussExposure(MessageDiscuss item) {
        if (item != null) {
            UedasUidLoader.track("qd_F58", false,
                    new IdNamePair(20161017,
                            String.valueOf(item.BookId)),
                    new IdNamePair(20162012,
                            String.valueOf(0)));
        }
    }

    /**
     * Injected formatter that writes a message's TimeSpan into the given time view.
     */
    public interface DiscussTimeSetter{
        //设置讨论区评论时间
        void setTime(TextView textView, long timeSpan);
    }
}
