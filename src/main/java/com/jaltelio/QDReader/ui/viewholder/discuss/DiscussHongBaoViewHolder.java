/*
 * Shows a HongBao message in the discussion area in one of two layouts chosen by viewerType. Value
 * 0 is the current user's own message with a share view; any other value is another user's message
 * with a name and an admin badge. initOptionalViews looks up only that layout's views, so
 * shareView is null for other users and userNameView and adminIconView are null for self.
 * bindUserInfo uses the same isSelf test so it touches only the views that exist. bindHongBao then
 * fills avatar, title, type icon, the status-dependent style, clicks, time and level badge.
 */
package com.jaltelio.QDReader.ui.viewholder.discuss;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.msg.DiscussAreaUserItem;
import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.drawable.RoundBorderDrawable;
import com.jaltelio.QDReader.traditional.R;

public class DiscussHongBaoViewHolder extends BaseDiscussViewHolder {

    private TextView userNameView;
    private TextView adminIconView;
    private TextView shareView;
    private TextView messageView;

    private ImageView hongBaoTypeImage;
    private TextView hongBaoTypeView;
    private TextView hongBaoStatusView;

    private RelativeLayout textBubble;
    private RelativeLayout typeLayout;

    public DiscussHongBaoViewHolder(Context context, View view, int viewerType, DiscussTimeSetter timeSetter) {
        super(context, view, timeSetter);
        // Must be set before initOptionalViews, which reads it through isSelf; the base
        // constructor only set the default 1.
        this.viewerType = viewerType;

        messageView = (TextView) view.findViewById(R.id.message_item_text);
        hongBaoTypeImage = (ImageView) view.findViewById(R.id.message_item_hb_type_img_normal);
        hongBaoTypeView = (TextView) view.findViewById(R.id.message_item_hb_type);
        hongBaoStatusView = (TextView) view.findViewById(R.id.message_item_hb_status);
        textBubble = (RelativeLayout) view.findViewById(R.id.message_item_text_re);
        typeLayout = (RelativeLayout) view.findViewById(R.id.layout_type);

        initOptionalViews();
    }

    private void initOptionalViews() {
        if (isSelf()) {
            shareView = (TextView) itemView.findViewById(R.id.share);
        } else {
            userNameView = (TextView) itemView.findViewById(R.id.message_item_name);
            adminIconView = (TextView) itemView.findViewById(R.id.message_admin_icon);
            // The badge background is built from color_d23e3b and the sizes 1 dp and 8 dp
            // converted to pixels.
            adminIconView.setBackgroundDrawable(new RoundBorderDrawable(ContextCompat.getColor(discussActivity, R.color.color_d23e3b), DensityUtil.dp2px(1.0F), DensityUtil.dp2px(8.0F)));
        }
    }

    public void bindHongBao(MessageDiscuss item) {
        if (item == null) return;

        bindUserInfo(item);

        // Own messages use the logged-in user's avatar and others use the item's HeadImg. A blank
        // URL skips loading, so the view keeps whatever image it held.
        String imgUrl = isSelf() ? QDUserManager.getInstance().getUserHeadIcon() : item.HeadImg;
        if (!FormatUtils.isBlank(imgUrl)) {
            GlideLoaderUtil.loadCircle(headImage, imgUrl, R.drawable.user_default, R.drawable.user_default);
        }

        messageView.setText(item.HongBaoTitle);

        // After the title come the type icon, the bubble style and then the click handlers; the
        // type and style steps both depend on the status string.
        setHongBaoType(item);
        setHongBaoStyle(item);
        bindClicks(item);

        // The time goes through the injected setter, then the base class shows or hides the fan
        // badge.
        timeSetter.setTime(timeView, item.TimeSpan);
        bindLevel(levelView, item.FansType, item.FansLevel);
    }

    private void setHongBaoType(MessageDiscuss item) {
        // HongBaoType 0, 1 and 2 each pick their own label and icon, using the _disable icon when
        // a status is present. Any other type leaves the label and icon from a previous bind.
        if (item.HongBaoType == 0) {
            hongBaoTypeView.setText(R.string.putonghongbao);
            hongBaoTypeImage.setImageResource(TextUtils.isEmpty(item.getHongbaoStatus()) ? R.drawable.icon_message_normalredpocket : R.drawable.icon_message_normalredpocket_disable);
        } else if (item.HongBaoType == 1) {
            hongBaoTypeView.setText(R.string.yuepiaohongbao);
            hongBaoTypeImage.setImageResource(TextUtils.isEmpty(item.getHongbaoStatus()) ? R.drawable.icon_message_mouthticketredpocket : R.drawable.icon_message_mouthticketredpocket_disable);
        } else if (item.HongBaoType == 2) {
            hongBaoTypeView.setText(R.string.tuijianpiaohongbao);
            hongBaoTypeImage.setImageResource(TextUtils.isEmpty(item.getHongbaoStatus()) ? R.drawable.icon_message_recommendticketredpocket : R.drawable.icon_message_recommendticketredpocket_disable);
        }
    }

    private void setHongBaoStyle(final MessageDiscuss item) {
        // A non-empty status is shown and switches the bubble to its _disable drawable with
        // discuss_color_999999 text. An empty status hides the status view and uses the normal
        // bubble with white text.
        if (!TextUtils.isEmpty(item.getHongbaoStatus())) {
            hongBaoStatusView.setVisibility(View.VISIBLE);
            hongBaoStatusView.setText(item.getHongbaoStatus());

            // Loading these drawables can throw OutOfMemoryError. The catch falls back to plain
            // background colors and logs the error so the row is still drawn.
            try {
                textBubble.setBackgroundDrawable(ContextCompat.getDrawable(discussActivity, isSelf() ? R.drawable.bubble_redpocket01_disable_self : R.drawable.bubble_redpocket01_disable_other));
                typeLayout.setBackgroundDrawable(ContextCompat.getDrawable(discussActivity, R.drawable.discuss_hb_bottom_selector));
            } catch (OutOfMemoryError error) {
                textBubble.setBackgroundColor(ContextCompat.getColor(discussActivity, R.color.discuss_color_e6e6e6));
                typeLayout.setBackgroundColor(ContextCompat.getColor(discussActivity, R.color.white));
                Logger.exception(error);
            }

            messageView.setTextColor(ContextCompat.getColor(discussActivity, R.color.discuss_color_999999));
        } else {
            // INVISIBLE rather than GONE keeps the status view's space, so the layout size stays
            // the same in both states.
            hongBaoStatusView.setVisibility(View.INVISIBLE);
            try {
                textBubble.setBackgroundDrawable(ContextCompat.getDrawable(discussActivity, isSelf() ? R.drawable.bubble_redpocket01_self : R.drawable.bubble_redpocket01_other));
                typeLayout.setBackgroundDrawable(ContextCompat.getDrawable(discussActivity, R.drawable.discuss_hb_bottom_selector));
            } catch (OutOfMemoryError error) {
                textBubble.setBackgroundColor(ContextCompat.getColor(discussActivity, R.color.discuss_color_ffaf30));
                typeLayout.setBackgroundColor(ContextCompat.getColor(discussActivity, R.color.white));
                Logger.exception(error);
            }

            messageView.setTextColor(ContextCompat.getColor(discussActivity, R.color.white));
        }
    }

    private void bindClicks(final MessageDiscuss item){
        // A tap opens this message's HongBao by id through the activity footer.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discussActivity.showFooter().openHongbao(item.HongBaoId);
            }
        });

        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press so the click does not also fire after the
                // menu opens.
                trackDiscussExposure(item);
                // The exposure event goes out first, then the risk handler's menu opens for this
                // item, anchored on the content layout.
                discussActivity.initRiskHandler().show(contentLayout, item);
                return true;
            }
        });
    }

    private void bindUserInfo(final MessageDiscuss item) {
        if (isSelf()) {
            // Own messages wire only the share view, which sends the exposure event and opens the
            // item's ActionUrl.
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackDiscussExposure(item);
                    discussActivity.openUrl(item.ActionUrl);
                }
            });
        } else {
            userNameView.setText(item.UserName);
            // The admin badge's visibility is set on every bind, so a recycled row never keeps a
            // badge from an earlier message.
            if (DiscussAreaUserItem.isAdministrator(item.PowerType)) {
                adminIconView.setVisibility(View.VISIBLE);
            } else {
                adminIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 0 selects the own-message layout; every other value is treated as another user.
     */
    private boolean isSelf() {
        return viewerType == 0;
    }

}
