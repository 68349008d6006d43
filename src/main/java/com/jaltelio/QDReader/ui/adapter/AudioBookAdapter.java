/*
 * Shows audiobooks as square cover cards, three per row, in a RecyclerView built on
 * BaseRecyclerAdapter. The cover width is computed once in the constructor and applied to each
 * view holder when it is created, so every card uses the same size. setItems replaces the list and
 * redraws everything. Binding fills the cover, play count, name and either the author line or the
 * limit layout, depending on the flag given at construction. Tapping a card opens the detail
 * screen for that item's Adid.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.textview.UnderLineTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;

import java.util.ArrayList;

/**
 * Adapter for a flat list of audiobook cards; rows come only from items, which may be null until
 * setItems is called.
 */
public class AudioBookAdapter extends BaseRecyclerAdapter {
    private ArrayList<AudioBookItem> items;
    /**
     * Fixed at construction; when true each card shows limitLayout instead of the author line.
     */
    private boolean showLimitLayout;
    /**
     * Cover width in pixels, shared by every holder so all cards line up in the grid.
     */
    private int itemWidth;

    @Override
    public Object getItem(int position) {
        // Same lookup as getAudioItemAt, so a null items list yields null here too.
        return getAudioItemAt(position);
    }

    public AudioBookAdapter(Context ctx, boolean showLimitLayout) {
        // The base constructor supplies the context field that the width calculation below reads,
        // so it must run first.
        super(ctx);
        this.showLimitLayout = showLimitLayout;
        // three covers per row with four horizontal margins
        itemWidth = (ScreenUtil.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.length_16) * 4) / 3;
    }

    /**
     * Keeps the caller's list by reference and then redraws every row.
     */
    public void setItems(ArrayList<AudioBookItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_audiostore_group, parent, false);
        AudioItemViewHolder holder = new AudioItemViewHolder(itemView);
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the list directly; position comes from the base adapter and stays within
        // getContentItemCount.
        final AudioBookItem item = items.get(position);
        AudioItemViewHolder viewHolder = (AudioItemViewHolder) holder;
        // A null entry leaves the recycled holder as it was, including its click listener.
        if (item != null) {
            TextViewUtil.applyRegularFont(viewHolder.playCountView);
            GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.AUDIO, item.Adid, viewHolder.coverView,
                    R.drawable.defaultcover, R.drawable.defaultcover, 2);
            // Play count is shown in the shortened form that NumberFormatUtil.formatCount
            // produces.
            viewHolder.playCountView.setText(NumberFormatUtil.formatCount(Long.valueOf(item.ClickCounts)));
            viewHolder.nameView.setText(!TextUtils.isEmpty(item.AudioName) ? item.AudioName : "");
            viewHolder.authorView.setText(!TextUtils.isEmpty(item.AnchorName) ? item.AnchorName : "");
            // The author line and the limit layout are mutually exclusive: exactly one is visible,
            // chosen by showLimitLayout.
            viewHolder.authorView.setVisibility(showLimitLayout ? View.GONE : View.VISIBLE);
            viewHolder.limitLayout.setVisibility(showLimitLayout ? View.VISIBLE : View.GONE);
            viewHolder.limitPriceView.enableUnderLine();
            viewHolder.limitPriceView.setText(String.format(context.getResources().getString(
                    R.string.audio_price_format), item.Price));
            viewHolder.limitPriceView.setVisibility(View.GONE);

            // The item is captured in the closure, so each tap opens the book that was bound last
            // to this holder.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QDAudioDetailActivity.start(context, item.Adid);
                }
            });
        }
    }

    /**
     * Returns null only when no list has been set; an index outside the list throws, as
     * ArrayList.get does.
     */
    public AudioBookItem getAudioItemAt(int index) {
        return items != null ? items.get(index) : null;
    }

    /**
     * Non-static so the constructor can read the adapter's itemWidth.
     */
    class AudioItemViewHolder extends RecyclerView.ViewHolder {

        private TextView playCountView;
        private ImageView coverView;
        private TextView nameView;
        private TextView authorView;
        private LinearLayout limitLayout;
        private UnderLineTextView limitPriceView;
        private RelativeLayout playCountLayout;

        public AudioItemViewHolder(View view) {
            super(view);
            playCountView = (TextView) view.findViewById(R.id.tvPlayCount);
            coverView = (ImageView) view.findViewById(R.id.ivBookCover);
            nameView = (TextView) view.findViewById(R.id.tv_book_name);
            authorView = (TextView) view.findViewById(R.id.tv_author);
            limitLayout = (LinearLayout) view.findViewById(R.id.limit_layout);
            limitPriceView = (UnderLineTextView) view.findViewById(R.id.tv_limit_price);
            playCountLayout = (RelativeLayout) view.findViewById(R.id.playCountLayout);
            // Example: a 1080 px screen with length_16 at 48 px gives (1080 - 192) / 3 = 296, so
            // the cover is 296 by 296.
            coverView.getLayoutParams().width = itemWidth;
            coverView.getLayoutParams().height = itemWidth;
            // The play-count strip is given the cover's width so it spans exactly across the
            // image.
            playCountLayout.getLayoutParams().width = itemWidth;
        }
    }

}
