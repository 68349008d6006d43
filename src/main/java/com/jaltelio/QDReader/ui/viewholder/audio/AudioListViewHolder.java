/*
 * Shows one titled section holding a vertical list of audio books nested inside the outer list.
 * The constructor builds the inner RecyclerView once, with its layout manager, divider and
 * AudioBookListAdapter2. Each bind() then pushes the section's books into that adapter, wires the
 * title to open the full list screen, and swaps in a scroll listener that reports exposed items to
 * the activity under pageName. The holder's view must have been inflated with a BaseActivity
 * context, because the constructor casts it.
 */
package com.jaltelio.QDReader.ui.viewholder.audio;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioListActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.adapter.AudioBookListAdapter2;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;

import java.util.ArrayList;

public class AudioListViewHolder extends AudioBaseViewHolder {
    BaseActivity activity;
    private RecyclerView recyclerView;
    private AudioBookListAdapter2 adapter;
    LayoutInflater inflater;
    private TextView titleText;
    private TextView moreText;
    private RelativeLayout titleLayout;
    private RecyclerViewScrollListener scrollListener;

    public AudioListViewHolder(View view, String pageName) {
        super(view, pageName);
        // This cast throws ClassCastException when the view's context is not a BaseActivity.
        activity = (BaseActivity) view.getContext();
        inflater = LayoutInflater.from(activity);
        moreText = itemView.findViewById(R.id.tvMore);
        titleText = itemView.findViewById(R.id.tvTitle);
        titleLayout = itemView.findViewById(R.id.titleLayout);
        recyclerView = itemView.findViewById(R.id.recycler_view);
        // The inner list does not take part in nested scrolling, so the enclosing list handles the
        // scroll.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Dividers are 1px tall in item_divider_color, inset by length_16 at both the start and
        // the end.
        DividerItemDecoration decoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL,
                activity.getResources().getDimensionPixelSize(R.dimen.length_1px),
                ContextCompat.getColor(activity, R.color.item_divider_color));
        decoration.setPaddingStart(activity.getResources().getDimensionPixelSize(R.dimen.length_16));
        decoration.setPaddingEnd(activity.getResources().getDimensionPixelSize(R.dimen.length_16));
        recyclerView.addItemDecoration(decoration);
        // The adapter is created once per holder and reused across binds; bind only replaces its
        // data.
        adapter = new AudioBookListAdapter2(activity);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bind() {
        if (item != null) {
            titleText.setText((!TextUtils.isEmpty(item.getItemName())) ? item.getItemName() : "");
            TextViewUtil.applyBoldFont(titleText);
            moreText.setVisibility(View.VISIBLE);
            ArrayList<AudioBookItem> audioBooks = item.getAudioItems();
            // When getAudioItems returns null the adapter is not touched, so a recycled holder
            // still shows the books from its previous bind.
            if (audioBooks != null) {
                adapter.setAudioBooks(audioBooks);
                adapter.setPlaying(true);
                adapter.notifyDataSetChanged();
            }
            // The click reads the holder's item when the tap happens, so it opens the section
            // bound most recently.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioListActivity.start(activity, item.getItemId(), item.getItemName());
                }
            });
            // The previous bind's scroll listener is removed before a new one is added, so a
            // rebound holder keeps a single listener.
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> exposed) {
                    // activity is typed BaseActivity, so this check passes whenever activity is
                    // non-null.
                    if (activity instanceof BaseActivity) {
                        activity.withList(pageName, exposed);
                    }
                }
            });
            recyclerView.addOnScrollListener(scrollListener);
        }
    }
}
