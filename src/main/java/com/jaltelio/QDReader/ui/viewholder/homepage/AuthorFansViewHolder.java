/*
 * Shows an author's fan section: a title with the fan count, up to three round avatars, and a tap
 * that opens the full fan list. The holder receives its AuthorFansBean through setData and the
 * page item through setHomePageItem, and it reads both later. openFansList needs homePageItem to
 * be set, because it reads the author id from it. Each bind clears and rebuilds the avatar row, so
 * rebinding does not stack views.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.homepage.AuthorFansBean;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDAuthorFansActivity;

import java.util.List;

public class AuthorFansViewHolder extends BaseHomePageViewHolder<AuthorFansBean> {
    private Context context;

    public AuthorFansViewHolder(View view, Context context) {
        super(view);
        this.context = context;
        itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f5f8));
    }

    public void bind() {
        if (data != null) {
            // A title count below one hides the whole row; the rest of bind runs only when there
            // is at least one fan.
            if (data.getTitleCount() < 1) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f2f5f8));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFansList();
                        UedasUidLoader.track("qd_E58", false);
                    }
                });

                LinearLayout layout = itemView.findViewById(R.id.layoutFansList);
                // Old avatar views are removed first, because the holder is reused for other data.
                layout.removeAllViews();

                TextView textView = itemView.findViewById(R.id.fansTitleCount);
                // The title is the name followed by the count in full-width parentheses; for
                // example, a name and 42 give name（42）.
                textView.setText(data.getTitleName() + "（" + data.getTitleCount() + "）");

                List<String> urls = data.getHeadImages();
                int count = urls.size();
                if (count > 0) {
                    // At most three avatars are shown; five URLs, for example, are cut to the
                    // first three, and count is read again after the cut.
                    if (count > 3) {
                        urls = urls.subList(0, 3);
                    }

                    count = urls.size();
                    for (int i = 0; i < count; i++) {
                        String item = urls.get(i);
                        ImageView iv = new ImageView(context);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(36), dpToPx(36));
                        lp.gravity = Gravity.CENTER;
                        // Every avatar but the last gets a 12dp right margin, so three 36dp
                        // avatars take 3×36 + 2×12 = 132dp.
                        if (i < count - 1) {
                            lp.setMargins(0, 0, dpToPx(12), 0);
                        } else {
                            lp.setMargins(0, 0, 0, 0);
                        }
                        iv.setLayoutParams(lp);

                        try {
                            // View.setForeground exists only from API 23, so older devices skip
                            // the outline drawable; the catch covers devices where the method is
                            // still missing at runtime.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                iv.setForeground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.qd_imageview_stoke));
                            }
                        } catch (NoSuchMethodError e) {
                            e.getStackTrace();
                        }

                        GlideLoaderUtil.loadCircle(iv, item, R.drawable.user_default, R.drawable.user_default);

                        layout.addView(iv);
                    }
                }
            }
        }
    }

    private void openFansList() {
        Intent i = new Intent();
        i.setClass(context, QDAuthorFansActivity.class);
        if (data != null) {
            // Extras are added only when data is set; with data null, the fan screen starts
            // without an author id, count or title.
            i.putExtra("AuthorId", homePageItem.getAuthorId());
            i.putExtra("FansCount", data.getTitleCount());
            i.putExtra("FansTitle", data.getTitleName());
        }

        context.startActivity(i);
    }
}
