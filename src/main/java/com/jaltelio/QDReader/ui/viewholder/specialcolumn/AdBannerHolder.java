/*
 * Lays out up to three image ads in a list row: a wide banner on top and, below it, a pair of
 * half-width banners that appear only together. The constructor sizes the three AdView cells from
 * the screen width and wires their clicks. setAdItems stores the list, and refresh reads it to
 * show, hide and bind each cell. Each click reports the cell's index, which is the same index
 * refresh used to pick that cell's item from the list.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.comic.screenshot.a.ScreenDimens;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.AdView;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BaseSmartLineHolder;

import java.util.ArrayList;

public class AdBannerHolder extends BaseSmartLineHolder {


    private AdView firstAdView;//第一张广告
    private AdView secondAdView;//第二张广告
    private AdView thirdAdView;//第三张广告
    private View spaceLine;
    private View contentLayout;//内容布局
    private View adLayout;//第二张与第三张广告布局

    private ArrayList<QDADItem> adItems;

    private Context context;

    public AdBannerHolder(Context context, View itemView) {
        super(itemView, "");
        this.context = context;

        // Full width minus a 16dp margin on each side. On a 1080px screen at 3x density (16dp =
        // 48px) this is 1080 - 96 = 984.
        int widthImg = ScreenDimens.getScreenWidth() - DensityUtil.dpToPx(16.0F) * 2;
        // Three 16dp gaps (left, middle, right) are shared by two cells. On the same screen this
        // is (1080 - 144) / 2 = 468.
        int widthImg2 = (ScreenDimens.getScreenWidth() - DensityUtil.dpToPx(16.0F) * 3) / 2;

        firstAdView = itemView.findViewById(R.id.img1);
        secondAdView = itemView.findViewById(R.id.img2);
        thirdAdView = itemView.findViewById(R.id.img3);

        firstAdView.setImageTypeADHasCorner(true);
        secondAdView.setImageTypeADHasCorner(true);
        thirdAdView.setImageTypeADHasCorner(true);

        spaceLine = itemView.findViewById(R.id.spaceLine);
        contentLayout = itemView.findViewById(R.id.contentView);

        if (firstAdView.getLayoutParams() != null) {
            // Height is 0.417 of the width, truncated by the int cast: 984 * 0.417 = 410.3, so
            // 410px.
            firstAdView.getLayoutParams().height = (int) (widthImg * 0.417);
        }

        if (secondAdView.getLayoutParams() != null) {
            // Both the width and the height use the full widthImg2.
            // Example: 468 gives a width of 468 and a height of 195.
            secondAdView.getLayoutParams().width = widthImg2;
            secondAdView.getLayoutParams().height = (int) (widthImg2 * 0.417);
        }
        if (thirdAdView.getLayoutParams() != null) {
            thirdAdView.getLayoutParams().width = widthImg2;
            thirdAdView.getLayoutParams().height = (int) (widthImg2 * 0.417);
        }

        adLayout = itemView.findViewById(R.id.layout);

        // Each listener reports the fixed index 0, 1 or 2, which matches the list index that
        // refresh binds into that view.
        bindAdClicks();
    }

    private void bindAdClicks() {
        firstAdView.setClickListener(new AdView.AdItemClickListener() {
            @Override
            public void onItemClick(QDADItem item) {
                trackAdClick(0);
            }
        });

        secondAdView.setClickListener(new AdView.AdItemClickListener() {
            @Override
            public void onItemClick(QDADItem item) {
                trackAdClick(1);
            }
        });

        thirdAdView.setClickListener(new AdView.AdItemClickListener() {
            @Override
            public void onItemClick(QDADItem item) {
                trackAdClick(2);
            }
        });

    }

    public void setAdItems(ArrayList<QDADItem> adItems) {
        this.adItems = adItems;
    }

    @Override
    public void refresh() {
        // A null or empty list returns before any visibility change, so the row keeps whatever
        // state it last had.
        if (adItems == null) {
            return;
        }

        int count = adItems.size();
        if (count == 0) {
            return;
        }

        contentLayout.setVisibility(View.VISIBLE);
        // The top banner needs a non-null item 0 with a non-empty ADImage; otherwise it is removed
        // from layout with GONE.
        if (adItems.get(0) != null && !TextUtils.isEmpty(adItems.get(0).ADImage)) {
            firstAdView.setVisibility(View.VISIBLE);
            firstAdView.setHasFixedWidthAndHeight(true);
            firstAdView.bindItem(adItems.get(0));
        } else {
            firstAdView.setVisibility(View.GONE);
        }

        // The lower pair is all-or-nothing: it needs at least three items and images on both items
        // 1 and 2. The count test comes first, so get(1) and get(2) are never reached on a list of
        // one or two.
        if (count <= 2 || adItems.get(1) == null || TextUtils.isEmpty(adItems.get(1).ADImage)
                || adItems.get(2) == null || TextUtils.isEmpty(adItems.get(2).ADImage)) {
            spaceLine.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
            secondAdView.setVisibility(View.VISIBLE);
            thirdAdView.setVisibility(View.VISIBLE);
            secondAdView.setHasFixedWidthAndHeight(true);
            secondAdView.bindItem(adItems.get(1));
            thirdAdView.setHasFixedWidthAndHeight(true);
            thirdAdView.bindItem(adItems.get(2));

            // The spacer only separates two visible rows; when the top banner is gone, the pair
            // shows without it.
            spaceLine.setVisibility(firstAdView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks up the item at the clicked index in the current list. It reports the host context's
     * class name, the item's ActionUrl and the index as text. A null list or a null item reports
     * nothing.
     */
    private void trackAdClick(int position) {
        if (adItems == null) {
            return;
        }
        QDADItem adItem = adItems.get(position);
        if (adItem == null) {
            return;
        }

        AutoTracker.trackClick(context.getClass().getSimpleName(), "layoutAD", adItem.ActionUrl, "5", "banner", String.valueOf(position));
    }
}
