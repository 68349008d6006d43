/*
 * Shows a titled section whose books are listed through an AudioRankAdapter inside the outer list.
 * Unlike the cast-based holders, it takes its Context as an argument, uses it for the layout, the
 * divider and the adapter, and forwards exposures only when that context is a BaseActivity. The
 * title click is wired once in the constructor and opens the section's action URL through openUrl.
 * Each bind() refreshes the title and adapter data and replaces the exposure-tracking scroll
 * listener.
 */
package com.jaltelio.QDReader.ui.viewholder.audio;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.adapter.AudioRankAdapter;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;

public class AudioRecommendViewHolder extends AudioBaseViewHolder {
    private RecyclerView recyclerView;
    private AudioRankAdapter adapter;
    private Context context;
    private TextView moreText;
    private TextView titleText;
    private RelativeLayout titleLayout;
    private RecyclerViewScrollListener scrollListener;

    public AudioRecommendViewHolder(Context context, View view, String pageName) {
        super(view, pageName);
        this.context = context;
        moreText = view.findViewById(R.id.tvMore);
        titleText = view.findViewById(R.id.tvTitle);
        titleLayout = view.findViewById(R.id.titleLayout);
        recyclerView = itemView.findViewById(R.id.recycler_view);
        // The inner list does not take part in nested scrolling, so the outer list handles the
        // scroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // Dividers are 1px tall in item_divider_color, inset by length_16 at each end.
        DividerItemDecoration decoration = new DividerItemDecoration(this.context, LinearLayoutManager.VERTICAL,
                this.context.getResources().getDimensionPixelSize(R.dimen.length_1px),
                ContextCompat.getColor(this.context, R.color.item_divider_color));
        decoration.setPaddingStart(this.context.getResources().getDimensionPixelSize(R.dimen.length_16));
        decoration.setPaddingEnd(this.context.getResources().getDimensionPixelSize(R.dimen.length_16));
        recyclerView.addItemDecoration(decoration);
        adapter = new AudioRankAdapter(this.context);
        recyclerView.setAdapter(adapter);
        // The listener is set once and reads item at tap time, so a tap before the first bind does
        // nothing and later taps follow the latest bound section.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    openUrl(item.getActionUrl());
                }
            }
        });
    }

    @Override
    public void bind() {
        if (item != null) {
            // A missing item name is written as "", clearing the previous section's title on a
            // recycled holder.
            titleText.setText((!TextUtils.isEmpty(item.getItemName())) ? item.getItemName() : "");
            TextViewUtil.applyBoldFont(titleText);
            ArrayList<AudioBookItem> audioBooks = item.getAudioItems();
            // The section's list is handed over on every bind, followed by a full adapter refresh.
            adapter.setAudioBooks(audioBooks);
            adapter.notifyDataSetChanged();
            // Each bind replaces the previous bind's scroll listener, so one holder reports each
            // exposure once.
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> exposed) {
                    // When the context is not a BaseActivity, exposures are received but not
                    // forwarded.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).withList(pageName, exposed);
                    }
                }
            });
            recyclerView.addOnScrollListener(scrollListener);
        }
    }
}
