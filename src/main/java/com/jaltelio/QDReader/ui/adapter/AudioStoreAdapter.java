/*
 * Feeds an audio store page built from a list of dynamic items, each carrying a view type that
 * picks its layout and view holder. setItems supplies the list. getContentItemCount and
 * getContentItemViewType read it, onCreateContentItemViewHolder maps the type to a holder, and
 * onBindContentItemViewHolder gives the item to the holder and calls bind. Items of type 21 with a
 * future end time also drive one shared countdown timer that writes the remaining milliseconds
 * into their holder every second, and cancelCountdown stops it. A click on the type-1 welfare row
 * sends message 0 to the handler set through setHandler.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.AudioStoreDynamicItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.util.BaseCountDownTimer;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.audio.AudioBannerViewHolder;
import com.jaltelio.QDReader.ui.viewholder.audio.AudioBaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.audio.AudioBookListViewHolder;
import com.jaltelio.QDReader.ui.viewholder.audio.AudioButtonGroupViewHolder;
import com.jaltelio.QDReader.ui.viewholder.audio.AudioListViewHolder;
import com.jaltelio.QDReader.ui.viewholder.audio.AudioRecommendViewHolder;
import com.jaltelio.QDReader.ui.viewholder.audio.TicketViewHolder;
import com.jaltelio.QDReader.ui.viewholder.audio.TopicBannerViewHolder;

import java.util.ArrayList;

public class AudioStoreAdapter extends BaseRecyclerAdapter {

    private LayoutInflater inflater;
    private Context context;
    private View headerView;

    private ArrayList<AudioStoreDynamicItem> items;
    /**
     * One timer per adapter: binding another type-21 row cancels the previous timer, so only the
     * most recently bound such row keeps ticking.
     */
    private CountdownTimer countdownTimer;

    /**
     * Passed unchanged to every view holder created here.
     */
    private String source;
    /**
     * Set through setHandler; while it is null, welfare clicks only send the tracking event.
     */
    private UiHandler handler;

    public AudioStoreAdapter(Context context, View headerView,String source) {
        super(context);
        this.context = context;
        this.headerView = headerView;
        this.inflater = LayoutInflater.from(context);
        this.source = source;
    }

    public void setItems(ArrayList<AudioStoreDynamicItem> items) {
        this.items = items;
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected int getContentItemViewType(int position) {
        // Reached only when the count is positive, so items is non-null here. A null entry maps to
        // type 0, the banner holder.
        AudioStoreDynamicItem item = items.get(position);
        return (item != null ? item.getViewType() : 0);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 0, 1, 2, 11, 12, 21, 22 and 23 each get a layout and holder, and any other type
        // leaves holder null. Types 11 and 21 share the group layout and differ only in the
        // boolean passed to AudioBookListViewHolder.
        AudioBaseViewHolder holder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.audiostore_item_ad, viewGroup, false);
            holder = new AudioBannerViewHolder(context, view, headerView,source);
        }
        else if (viewType == 2) {
            View view = inflater.inflate(R.layout.bookstore_dynamic_button, viewGroup, false);
            holder = new AudioButtonGroupViewHolder(view,source);
        }
        else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_audio_square_welfare, viewGroup, false);
            holder = new TicketViewHolder(super.context, view,source);
            ((TicketViewHolder)holder).setClickListener(welfareClickListener);
        }
        else if (viewType == 11) {
            View view = inflater.inflate(R.layout.audiostore_item_group, viewGroup, false);
            holder = new AudioBookListViewHolder(super.context, view, false,source);
        }
        else if (viewType == 21) {
            View view = inflater.inflate(R.layout.audiostore_item_group, viewGroup, false);
            holder = new AudioBookListViewHolder(super.context, view, true,source);
        }
        else if (viewType == 12) {
            View view = inflater.inflate(R.layout.bookstore_smart_book_item, viewGroup, false);
            holder = new AudioListViewHolder(view,source);
        }
        else if (viewType == 22) {
            View view = inflater.inflate(R.layout.bookstore_smart_topicarea, viewGroup, false);
            holder = new TopicBannerViewHolder(view,source);
        }
        else if (viewType == 23) {
            View view = inflater.inflate(R.layout.audiostore_item_rank, viewGroup, false);
            holder = new AudioRecommendViewHolder(super.context, view,source);
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each holder built above extends AudioBaseViewHolder, so this cast holds for every type
        // that has a branch.
        AudioBaseViewHolder holder = (AudioBaseViewHolder) viewHolder;
        AudioStoreDynamicItem item = items.get(position);
        holder.setItem(item);
        holder.bind();

        if (holder instanceof  AudioBookListViewHolder) {
            // Remaining time is the end time minus now, clamped at 0. Example: an end time 90,500
            // ms ahead gives a 90,500 ms timer ticking every 1000 ms. A past end time gives 0, and
            // the holder is set to 0 at once.
            long duration = item.getEndTime() - System.currentTimeMillis();
            if (duration < 0) {
                duration = 0;
            }
            if (duration > 0) {
                // Only type 21 starts a timer; a type-11 row with time left gets no duration
                // update.
                if (item.getViewType() == 21) {
                    // The earlier timer is cancelled first so two timers never write into holders
                    // at the same time.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    countdownTimer = new CountdownTimer((AudioBookListViewHolder)viewHolder, duration, 1000);
                    countdownTimer.start();
                }
            } else {
                ((AudioBookListViewHolder)viewHolder).setDuration(0);
            }
        }

    }

    public AudioStoreDynamicItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    private View.OnClickListener welfareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
            // The tracking event is sent on every welfare click, whether or not a handler is set.
            UedasUidLoader.track("qd_C229",false);
        }
    };

    /**
     * Stops and drops the shared timer; does nothing when no timer exists.
     */
    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public void setHandler(UiHandler handler) {
        this.handler = handler;
    }

    /**
     * Pushes the remaining milliseconds into the one booklist holder it was given on each tick,
     * and 0 when the time runs out.
     */
    private class CountdownTimer extends BaseCountDownTimer {

        private AudioBookListViewHolder holder;

        public CountdownTimer(AudioBookListViewHolder holder, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.holder = holder;
        }

        @Override
        public void onTick(long l) {
            if (holder != null) {
                holder.setDuration(l);
            }
        }

        @Override
        public void onFinish() {
            if (holder != null) {
                holder.setDuration(0);
            }
        }
    }
}
