/*
 * Shows one search keyword entry, read from the inherited keyItem, as an advertisement row. The
 * entry's cover, action URL and keyword are copied into a new QDADItem, which the AdView draws as
 * a left image with text on the right. The recommendation root around it carries the action URL
 * and position as view tags.
 */
package com.jaltelio.QDReader.ui.viewholder.search2;

import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.AdView;

public class AdViewHolder extends SearchBaseViewHolder {
    private final AdView adView;
    private LinearLayout recommendRoot;
    private LinearLayout recommendLayout;

    public AdViewHolder(View itemView) {
        super(itemView);

        itemView.findViewById(R.id.divider_line);
        recommendRoot = (LinearLayout) itemView.findViewById(R.id.layoutRecommendRoot);
        recommendLayout = (LinearLayout) itemView.findViewById(R.id.tuijian_layout);
        adView = (AdView) itemView.findViewById(R.id.adView);
    }

    @Override
    public void bind() {
        // Only the first row (position 0 or below) shows the recommendation header. Later ad rows
        // set it to GONE so it takes up no space.
        int visible = position <= 0 ? View.VISIBLE : View.GONE;
        recommendLayout.setVisibility(visible);
        // These tags let a click handler that reads the root get the target URL and the entry's
        // own Position without a reference to the item.
        recommendRoot.setTag(R.id.tag_entity, keyItem.ActionUrl);
        recommendRoot.setTag(R.id.tag_position, keyItem.Position);

        QDADItem ad = new QDADItem();
        ad.ADImage = keyItem.Cover;
        ad.ActionUrl = keyItem.ActionUrl;
        ad.description = keyItem.Key;
        adView.setADType(AdView.ADType.LEFT_IMAGE_RIGHT_TEXT);
        adView.bindItem(ad);
    }
}
