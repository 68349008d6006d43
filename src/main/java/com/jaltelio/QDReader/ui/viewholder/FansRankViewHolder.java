/*
 * Binds one row of a fan ranking, showing the avatar, level badge, name and contribution amount,
 * and opens a detail screen for the row's user on tap. The constructor fixes the width budget and
 * padding once. bindData styles the avatar by rank position, fills the labels and fits the name
 * into whatever width the amount leaves. onClick uses the user id stored by the latest bind.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.FansItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.drawable.RoundBorderDrawable;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.TextViewForLevels;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.TextEllipsizeUtil;

public class FansRankViewHolder extends BaseViewHolder implements View.OnClickListener {
    private ImageView avatarImage;
    private TextView nameText;
    private TextViewForLevels levelText;
    private TextView fansValueText;
    /**
     * Screen width minus 122dp, shared by the name and the amount on one line.
     */
    private int maxNameWidth;
    /**
     * Set on each bind with a non-null item; a null item leaves the previous row's id in place.
     */
    private long UserId;
    private Context mContext;
    private int padding;
    public FansRankViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
        maxNameWidth = ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(122.0F);
        avatarImage = (ImageView) itemView.findViewById(R.id.ivImage);
        nameText = (TextView) itemView.findViewById(R.id.tvName);
        levelText = (TextViewForLevels) itemView.findViewById(R.id.tvFansLabel);
        fansValueText = (TextView) itemView.findViewById(R.id.tvFansValue);
        padding = DensityUtil.dpToPx(2.0F);
        itemView.setOnClickListener(this);
    }

    public void bindData(int position, FansItem fansItem) {
        if (fansItem != null) {
            UserId = fansItem.UserId;
            // Positions 1 to 3 get a colored 1dp round border with 2dp padding so the ring shows
            // around the avatar. All other positions reset to transparent with no padding, which a
            // recycled holder needs to drop an earlier ring.
            if (position == 1) {
                avatarImage.setBackgroundDrawable(new RoundBorderDrawable(ContextCompat.getColor(mContext, R.color.color_ed424b), DensityUtil.dpToPx(1.0F), -1.0F));
                avatarImage.setPadding(padding, padding, padding, padding);
            } else if (position == 2) {
                avatarImage.setBackgroundDrawable(new RoundBorderDrawable(ContextCompat.getColor(mContext, R.color.color_ffb158), DensityUtil.dpToPx(1.0F), -1.0F));
                avatarImage.setPadding(padding, padding, padding, padding);
            } else if (position == 3) {
                avatarImage.setBackgroundDrawable(new RoundBorderDrawable(ContextCompat.getColor(mContext, R.color.color_ffc800), DensityUtil.dpToPx(1.0F), -1.0F));
                avatarImage.setPadding(padding, padding, padding, padding);
            } else {
                avatarImage.setBackgroundResource(R.drawable.transparent);
                avatarImage.setPadding(0, 0, 0, 0);
            }
            GlideLoaderUtil.loadCircle(avatarImage, fansItem.RealImageUrl, R.drawable.user_default, R.drawable.user_default);
            String str = "";
            levelText.setLevel(fansItem.Rank);
            levelText.setText(fansItem.RankName);
            // A zero or negative amount shows as an empty label rather than a number.
            if (fansItem.Amount > 0) {
                str = NumberFormatUtil.formatWithComma(fansItem.Amount);
            }
            fansValueText.setText(str);

            String nikeName = fansItem.NickName;
            if (FormatUtils.isBlank(nikeName)) {
                nikeName = "";
            }

            // The name may use only the width left after the amount. Example: with a 714px budget
            // and an amount measuring 90px, w is 624, so a 700px name is ellipsized to 624 while a
            // 600px name is shown whole. A name exactly w wide is also ellipsized because the test
            // is strict.
            int w = maxNameWidth - (int) fansValueText.getPaint().measureText(str);
            int nameWidth = (int) nameText.getPaint().measureText(nikeName);
            if (nameWidth < w) {
                nameText.setText(nikeName);
            } else {
                nikeName = TextEllipsizeUtil.getInstance().ellipsize(w, nikeName, nameText);
                nameText.setText(nikeName);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only positive ids are opened, so a row never bound with an item, or one with a zero id,
        // does nothing.
        if (UserId > 0) {
            ActivityLauncher.openBookDetail(mContext,UserId);
        }
    }
}
