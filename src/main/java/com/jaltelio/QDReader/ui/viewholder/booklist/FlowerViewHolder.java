/*
 * Binds one flower-giving record into a list row: avatar, user name, flower count with a unit
 * string and, optionally, the creation date. The showDate flag is fixed at construction. When it
 * is set, every row looks the same and shows its date. When it is not, the first three positions
 * get a 1dp coloured avatar border and a 16dp bottom-divider inset; later rows get no border and a
 * 54dp inset. Tapping the avatar calls ActivityLauncher.openBookDetail with the user id.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.recombooklist.FlowerBean;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.imageview.QDCircleImageView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.util.ActivityLauncher;

public class FlowerViewHolder extends BaseViewHolder {
    private QDCircleImageView avatarView;
    private TextView dateView;
    private TextView userNameView;
    private TextView flowerCountView;
    private View topDivider;
    private View bottomDivider;
    private Context context;
    /**
     * Border colours for positions 0, 1 and 2, indexed directly by position in bindFlower.
     */
    private int[] borderColors;
    private boolean showDate;

    public FlowerViewHolder(Context context, View itemView, boolean showDate) {
        super(itemView);
        this.context = context;
        this.showDate = showDate;
        avatarView = (QDCircleImageView) itemView.findViewById(R.id.userAvator);
        dateView = (TextView) itemView.findViewById(R.id.dateTv);
        userNameView = (TextView) itemView.findViewById(R.id.name);
        flowerCountView = (TextView) itemView.findViewById(R.id.show);
        topDivider = itemView.findViewById(R.id.topDivide);
        bottomDivider = itemView.findViewById(R.id.bottomDivide);

        borderColors = new int[]{ContextCompat.getColor(this.context, R.color.color_ed424b), ContextCompat.getColor(this.context, R.color.color_ffb158), ContextCompat.getColor(this.context, R.color.color_ffc800)};
    }

    public void bindFlower(final FlowerBean flower, final int position) {
        if (flower == null) return;
        // Only the first row shows the top divider, so stacked rows don't draw it twice.
        if (position == 0) {
            topDivider.setVisibility(View.VISIBLE);
        } else {
            topDivider.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomDivider.getLayoutParams();
        // The position >= 3 test keeps borderColors[position] in range. With showDate false,
        // position 1 gets the second colour, a 1dp border and a 16dp inset, while position 5 gets
        // a 0dp white border and a 54dp inset.
        if (showDate || position >= 3) {
            avatarView.setBorderWidth(DensityUtil.dp2px(0));
            avatarView.setBorderColor(ContextCompat.getColor(context, R.color.white));
            layoutParams.leftMargin = DensityUtil.dp2px(54);
        } else {
            avatarView.setBorderWidth(DensityUtil.dp2px(1));
            avatarView.setBorderColor(borderColors[position]);
            layoutParams.leftMargin = DensityUtil.dp2px(16);
        }

        userNameView.setText(flower.getUserName());
        GlideLoaderUtil.loadCircle(avatarView, flower.getUserHeadImg(), R.drawable.user_default, R.drawable.user_default);
        // A new listener is attached on every bind so a recycled row opens the user of its current
        // flower, not an earlier one.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openBookDetail(context, flower.getUserId());
            }
        });
        // The count is joined straight onto the flowers_shu_one string with no separator.
        flowerCountView.setText(flower.getFlowerCount() + context.getResources().getString(R.string.flowers_shu_one));

        // showDate never changes for a holder, so the date view, once hidden, never needs to be
        // shown again.
        if (showDate) {
            dateView.setText(DateFormatUtil2.formatTime(flower.getCreateTime()));
        } else {
            dateView.setVisibility(View.GONE);
        }
    }
}
