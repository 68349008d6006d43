/*
 * Binds an ad slot in the recharge list: each bind points the AdView at the model's ad position,
 * starts a fetch and sets a click listener. The load callback and the click listener both read the
 * model's page and column names for AutoTracker events. Impressions are logged only after a load
 * that returns an item, and clicks are logged on each item tap.
 */
package com.jaltelio.QDReader.ui.viewholder.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.recharge.AdChargeViewModel;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.AdView;

/**
 * 充值页面中广告部分
 */
public class AdViewHolder extends RecyclerView.ViewHolder {
    private AdView adView;

    public AdViewHolder(View itemView) {
        super(itemView);

        adView = (AdView) itemView.findViewById(R.id.adview);
    }

    public void bind(AdChargeViewModel adChargeViewModel) {
        adView.setPos(adChargeViewModel.getAdPos());
        adView.fetchAd(new AdView.AdLoadCallback() {
            @Override
            public void onLoaded(boolean loaded, QDADItem qdadItem) {
                if (loaded && qdadItem != null) {
                    // The background is cleared and 12dp of bottom padding added only when the
                    // loaded ad has produced child views.
                    if (adView.getChildCount() > 0) {
                        adView.setBackgroundColor(0);
                        adView.setPadding(0, 0, 0, DensityUtil.dp2px(12.0f));
                    }
                    AutoTracker.trackImpression(adChargeViewModel.getPageName() + "_AD", null, null, qdadItem.ActionUrl, "5", adChargeViewModel.getColName(), null);
                }
            }
        });
        adView.setClickListener(new AdView.AdItemClickListener() {
            @Override
            public void onItemClick(QDADItem qdadItem) {
                // Clicks are tracked under the bare page name with "layoutAD", while impressions
                // append "_AD" to the page name.
                AutoTracker.trackClick(adChargeViewModel.getPageName(),null,"layoutAD",null,qdadItem.ActionUrl,"5",null,adChargeViewModel.getColName(),null);
            }
        });
    }
}
