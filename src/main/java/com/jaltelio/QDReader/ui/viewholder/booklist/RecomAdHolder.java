/*
 * Shows a two-column grid of ads inside a horizontal recycler view. Callers call setItem first.
 * bind then installs the grid layout manager, and bindAds fills the adapter from the item's ad
 * list. On its first call bindAds creates the adapter and an exposure listener; later calls only
 * swap the data. Ads that scroll into view are reported to the hosting activity.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.QDRecomActionItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.adapter.SquareAdAdapter;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.widget.QDHorizontalRecyclerView;

import java.util.ArrayList;

public class RecomAdHolder extends BaseViewHolder {

    private BaseActivity activity;

    private QDRecomActionItem item;

    public QDHorizontalRecyclerView adView;

    private SquareAdAdapter adapter;

    public RecomAdHolder(Context context, View itemView) {
        super(itemView);
        // The context must be a BaseActivity; any other context fails this cast.
        this.activity = (BaseActivity) context;
        adView = (QDHorizontalRecyclerView) itemView.findViewById(R.id.viewSquareAd);
    }

    public void setItem(QDRecomActionItem item) {
        this.item = item;
    }

    public void bind() {
        if(item != null) {
            setupGridLayout(item.mAds.size());
        }
    }

    public void bindAds() {
        adView.setHasFixedSize(true);
        // The scroll listener is attached only while the adapter is still null, so each holder
        // adds it once, not on every rebind.
        if (adapter == null) {
            adapter = new SquareAdAdapter(activity);
            adapter.setAds(item.mAds);
            adView.setAdapter(adapter);
            adView.addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> items) {
                    if (activity != null) {
                        // Exposed items are reported under the activity's simple class name plus
                        // "_AD", for example "MainActivity_AD".
                        activity.withList(activity.getClass().getSimpleName() + "_AD", items);
                    }
                }
            }));
        } else {
            adapter.setAds(item.mAds);
            adapter.notifyDataSetChanged();
        }
        // Both paths reset the impression count to zero.
        adapter.setImpressions(0);
    }

    private void setupGridLayout(int count) {
        int span = 2;

        GridLayoutManager layoutManager = new GridLayoutManager(activity, span);

        adView.setLayoutManager(layoutManager);
    }
}
