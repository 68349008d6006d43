/*
 * Shows a titled row of audio books in a three-column grid, with an optional countdown for the
 * limited-time-free variant. The constructor sets up the grid and its adapter, and shows or hides
 * the countdown based on the limited flag. bind fills in the title and, when the item has books,
 * loads them into the adapter. It also makes the title open a full list and attaches a scroll
 * listener that reports exposed items. setDuration updates the countdown separately from bind and
 * can be called repeatedly as time runs down.
 */
package com.jaltelio.QDReader.ui.viewholder.audio;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioLimitListActivity;
import com.jaltelio.QDReader.ui.activity.AudioListActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.adapter.AudioBookAdapter;

import java.util.ArrayList;

public class AudioBookListViewHolder extends AudioBaseViewHolder {

    private RecyclerView recyclerView;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private TextView moreView;

    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private LinearLayout timeLayout;

    private Context context;
    private AudioBookAdapter adapter;
    /**
     * Fixed for this holder's lifetime; it decides the adapter mode, whether the countdown is
     * shown, and which list screen the title opens.
     */
    private boolean limited = false;

    private ArrayList<AudioBookItem> audioItems;
    private RecyclerViewScrollListener scrollListener;

    public AudioBookListViewHolder(Context context, View itemView, boolean limitedTimeFree, String pageName) {
        super(itemView, pageName);
        this.context = context;
        this.limited = limitedTimeFree;
        moreView = (TextView) itemView.findViewById(R.id.tvMore);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);

        timeLayout = (LinearLayout) itemView.findViewById(R.id.timeCountLayout);
        hoursView = (TextView) itemView.findViewById(R.id.tv_hours);
        minutesView = (TextView) itemView.findViewById(R.id.tv_minutes);
        secondsView = (TextView) itemView.findViewById(R.id.tv_seconds);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        // Nested scrolling is turned off so the inner grid does not scroll on its own inside the
        // outer list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
        titleLayout = (RelativeLayout) itemView.findViewById(R.id.titleLayout);
        adapter = new AudioBookAdapter(this.context, this.limited);
        recyclerView.setAdapter(adapter);

        timeLayout.setVisibility(this.limited ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind() {
        audioItems = item.getAudioItems();
        titleView.setText(!TextUtils.isEmpty(item.getItemName()) ? item.getItemName() : "");

        TextViewUtil.applyBoldFont(titleView);
        TextViewUtil.applyRegularFont(hoursView);
        TextViewUtil.applyRegularFont(minutesView);
        TextViewUtil.applyRegularFont(secondsView);

        // When the item has no books, the adapter, the more view and the title click are not
        // touched, so they keep whatever the previous bind set.
        if (audioItems != null && audioItems.size() > 0) {
            moreView.setVisibility(View.VISIBLE);
            adapter.setItems(audioItems);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // The limited variant opens a list with no item id; the normal variant
                        // passes the item's id and name.
                        if (limited) {
                            AudioLimitListActivity.start(context);
                        } else {
                            AudioListActivity.start(context, item.getItemId(), item.getItemName());
                        }
                    }

                }
            });

            // Each bind with items replaces the previous bind's scroll listener, so rebinding the
            // same holder reports each exposure once.
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> data) {
                    // Exposures are reported under the page name, and only when the context is a
                    // BaseActivity.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).withList(pageName, data);
                    }
                }
            });
            recyclerView.addOnScrollListener(scrollListener);


        }

    }

    /**
     * 设置剩余时长
     */
    public void setDuration(long duration) {
        long currentHours = 0;
        long currentMinutes = 0;
        long currentSeconds = 0;
        // Durations of zero or less show 00:00:00. For example, 3,723,000 ms gives 1 h, 2 min and
        // 3 s, shown as "01", "02" and "03".
        if (duration > 0) {
            currentHours = duration / (60 * 60 * 1000);
            currentMinutes = (duration % (60 * 60 * 1000)) / (60 * 1000);
            currentSeconds = ((duration % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
        }
        // "%02d" pads to two digits but does not cap the value, so 100 hours or more shows three
        // digits.
        hoursView.setText(String.format("%02d", currentHours));
        minutesView.setText(String.format("%02d", currentMinutes));
        secondsView.setText(String.format("%02d", currentSeconds));
    }
}
