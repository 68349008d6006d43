/*
 * Shows a guide card with a bold title, a three-part description whose middle part is tinted, and
 * a fixed icon. Tapping the description shows the reward dialog when the host BaseActivity is not
 * refreshing. Otherwise it opens GuidActivity with its settings type.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.GuidActivity;

public class GuideHolder
        extends BookStoreBaseViewHolder {
    private TextView descText;
    private ImageView descIcon;
    private TextView titleText;

    public GuideHolder(View rootView, String page) {
        super(rootView, page);

        this.titleText = ((TextView) rootView.findViewById(R.id.tvTitle));
        this.descText = ((TextView) rootView.findViewById(R.id.tvDesc));
        this.descIcon = ((ImageView) rootView.findViewById(R.id.ivDesc));

        // Set once here because the handler reads no bound data.
        this.descText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog path needs a BaseActivity that is not refreshing. Any other context,
                // or a refreshing activity, falls through to GuidActivity.
                if ((GuideHolder.this.context instanceof BaseActivity)) {
                    BaseActivity activity = (BaseActivity) GuideHolder.this.context;
                    if (!activity.isRefreshing()) {
                        activity.showRewardDialog();
                        return;
                    }
                }
                Intent intent = new Intent(GuideHolder.this.context, GuidActivity.class);
                intent.putExtra("Type", GuidActivity.TYPE_SETTING);
                GuideHolder.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public void bindContent(int code) {
        // A null item leaves the previous content in place.
        if (this.dynamicItem == null) {
            return;
        }
        // An empty or null RecommendTitle shows "", so an earlier title is cleared.
        this.titleText.setText(TextUtils.isEmpty(this.dynamicItem.RecommendTitle) ? "" : new StringBuilder().append(this.dynamicItem.RecommendTitle).toString());
        TextViewUtil.applyBoldFont(this.titleText);

        StringBuffer buff = new StringBuffer();
        // The parts are joined with no separator. Example: a StartDesc of "Go to " (6 chars) and a
        // ClickDesc of "tasks" (5 chars) put the tint over characters 6 to 10.
        buff.append(this.dynamicItem.StartDesc).append(this.dynamicItem.ClickDesc).append(this.dynamicItem.EndDesc);

        SpannableStringBuilder style = new SpannableStringBuilder(buff.toString());
        // Colors only the ClickDesc part: from StartDesc.length() to StartDesc.length() +
        // ClickDesc.length().
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.color_ff767d)), this.dynamicItem.StartDesc.length(), this.dynamicItem.StartDesc.length() + this.dynamicItem.ClickDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.descText.setText(style);

        Bitmap bmp = BitmapLoader.decodeResource(this.context, R.drawable.v7_ic_vein);
        // When decoding fails, the icon keeps whatever image it had before.
        if (bmp != null)
            this.descIcon.setImageBitmap(bmp);
    }
}
