/*
 * Shows a topics section with two topic cards side by side under a header that opens the full
 * topic list. Card image sizes come from the screen width in field initialisers and are applied in
 * the constructor. setTopics fills both cards only when the list has two non-null leading items.
 * One onClick handles all three clickable views by id and reads the topics list stored by the last
 * accepted setTopics call.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.screenshot.a.ScreenDimens;
import com.jaltelio.QDReader.component.entity.SpecialTopicItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SpecialColumnTopicDetailsActivity;
import com.jaltelio.QDReader.ui.activity.SpecialColumnTopicListActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.widget.RoundImageView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TopicsViewHolder extends BaseViewHolder implements View.OnClickListener {

    RoundImageView image1;
    RoundImageView image2;
    TextView       topicName1;
    TextView       topicName2;
    View           topicLayout1;
    View           topicLayout2;
    View           topicLayout;
    View           titleLayout;

    Context context;

    /**
     * Image height as a fraction of its width.
     */
    double ratio = 0.417;
    /**
     * Field initialisers run before the constructor body, so these sizes exist when it applies
     * them. Two cards share the width less 3 × 16dp, e.g. 1080px at density 3: (1080 - 3*48) / 2 =
     * 468px wide and (int)(468 * 0.417) = 195px tall.
     */
    int itemWidth  = (ScreenDimens.getScreenWidth() - DensityUtil.dpToPx(16.0f) * 3) / 2;
    int itemHeight = (int) (itemWidth * ratio) ;

    ArrayList<SpecialTopicItem> topics;

    public TopicsViewHolder(View rootView) {
        super(rootView);
        context = rootView.getContext();
        titleLayout = rootView.findViewById(R.id.titleLayout);
        image1 = (RoundImageView) rootView.findViewById(R.id.img1);
        topicName1 = (TextView) rootView.findViewById(R.id.tvTopicName1);
        topicLayout1 = rootView.findViewById(R.id.topicLayout1);
        image2 = (RoundImageView) rootView.findViewById(R.id.img2);
        topicLayout = rootView.findViewById(R.id.topicLayout);
        topicName2 = (TextView) rootView.findViewById(R.id.tvTopicName2);
        topicLayout2 = rootView.findViewById(R.id.topicLayout2);

        titleLayout.setOnClickListener(this);
        topicLayout1.setOnClickListener(this);
        topicLayout2.setOnClickListener(this);

        // Resizes only when the image already has layout params; otherwise it keeps its existing
        // size.
        if (image1.getLayoutParams() != null) {
            image1.getLayoutParams().width = itemWidth;
            image1.getLayoutParams().height = (int) (itemWidth * ratio);
        }

        if (image2.getLayoutParams() != null) {
            image2.getLayoutParams().width = itemWidth;
            image2.getLayoutParams().height = (int) (itemWidth * ratio);
        }
    }

    public void setTopics(ArrayList<SpecialTopicItem> items) {
        // Needs at least two items, with both of the first two non-null; any further items are
        // ignored.
        if (items != null && items.size() > 1 && items.get(0) != null && items.get(1) != null) {
            // The list is stored only here, so after a rejected call topics keeps its previous
            // value while the section stays hidden.
            topics = items;
            image2.setVisibility(View.VISIBLE);
            topicName2.setVisibility(View.VISIBLE);
            image1.setVisibility(View.VISIBLE);
            topicName1.setVisibility(View.VISIBLE);
            topicLayout.setVisibility(View.VISIBLE);

            topicName1.setText(items.get(0).title);
            ImageLoader.loadObject(items.get(0).imageUrl, image1, null);
            topicName2.setText(items.get(1).title);
            ImageLoader.loadObject(items.get(1).imageUrl, image2, null);
        } else {
            //此时不显示 直接置为不可见.
            topicLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLayout:
                Intent intent = new Intent(context, SpecialColumnTopicListActivity.class);
                context.startActivity(intent);
                break;
            case R.id.topicLayout1:
                // Each card re-checks the list, so a tap before any accepted setTopics does
                // nothing.
                if (topics != null && topics.size() > 0 && topics.get(0) != null) {
                    Intent intent1 = new Intent(context, SpecialColumnTopicDetailsActivity.class);
                    intent1.putExtra("topicId", topics.get(0).topicId);
                    context.startActivity(intent1);
                }
                break;
            case R.id.topicLayout2:
                if (topics != null && topics.size() > 1 && topics.get(1) != null) {
                    Intent intent2 = new Intent(context, SpecialColumnTopicDetailsActivity.class);
                    intent2.putExtra("topicId", topics.get(1).topicId);
                    context.startActivity(intent2);
                }
                break;
        }
    }
}
