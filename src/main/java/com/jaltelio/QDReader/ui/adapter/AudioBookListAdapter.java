/*
 * Lists audio books in a RecyclerView. The caller hands over a list through setAudioItems, and
 * getContentItemCount sizes the content from that list. Each row is inflated once into an
 * AudioViewHolder and then filled from the item at its position. A row click records a tracking
 * event, whose event name depends on the fromRecommend flag fixed at construction, and then opens
 * the audio detail screen for the item's Adid. setAudioItems does not call notifyDataSetChanged,
 * so the caller must refresh the adapter after swapping the list.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;

import java.util.ArrayList;

public class AudioBookListAdapter extends BaseRecyclerAdapter {
    private ArrayList<AudioBookItem> audioItems;
    /**
     * Set once in the constructor; it picks which of the two tracking event names a row click
     * reports.
     */
    private boolean fromRecommend;

    @Override
    public Object getItem(int position) {
        return getAudioItem(position);
    }

    public AudioBookListAdapter(Context context, boolean fromRecommend) {
        super(context);
        this.fromRecommend = fromRecommend;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list appear on the next bind;
     * nothing here triggers a refresh.
     */
    public void setAudioItems(ArrayList<AudioBookItem> audioItems) {
        this.audioItems = audioItems;
    }

    @Override
    protected int getContentItemCount() {
        // A null list and an empty list both give zero, so no content rows are created for either.
        return audioItems == null || audioItems.size() <= 0 ? 0 : audioItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_audio_item_book_list, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder viewHolder = (AudioViewHolder) holder;
        // Reads audioItems directly, as set by setAudioItems.
        final AudioBookItem item = audioItems.get(position);
        // A null entry leaves the row as it was, including the text and click listener from the
        // item it showed before.
        if (item != null) {
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, item.Adid, viewHolder.coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            // Null or empty fields are shown as an empty string, which also clears text left over
            // from a recycled row.
            viewHolder.introView.setText(!TextUtils.isEmpty(item.Intro) ? item.Intro : "");
            viewHolder.authorView.setText(!TextUtils.isEmpty(item.AnchorName) ? item.AnchorName : "");
            viewHolder.nameView.setText(!TextUtils.isEmpty(item.AudioName) ? item.AudioName : "");

            // A new listener is set on every bind, so a recycled row always opens the item it now
            // shows, captured through the final local item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    IdNamePair idNamePair = new IdNamePair(20161017, String.valueOf(item.Adid));// 插入统计
                    if(fromRecommend){
                        UedasUidLoader.track("qd_C147", false, idNamePair);
                    }else{
                        UedasUidLoader.track("qd_C148", false, idNamePair);
                    }
                    QDAudioDetailActivity.start(context, item.Adid);
                }
            });

        }
    }

    public AudioBookItem getAudioItem(int position) {
        // Returns null only when no list is set; a position past the end of a non-null list throws
        // IndexOutOfBoundsException from ArrayList.get.
        return audioItems == null ? null : audioItems.get(position);
    }

    /**
     * Caches the four child views, found once at creation, so binding does no view lookups.
     */
    private class AudioViewHolder extends RecyclerView.ViewHolder{

        ImageView coverView;
        TextView nameView;
        TextView introView;
        TextView authorView;

        public AudioViewHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_pic);
            nameView = (TextView) itemView.findViewById(R.id.tv_audio_name);
            introView = (TextView) itemView.findViewById(R.id.tv_audio_des);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);

        }
    }
}
