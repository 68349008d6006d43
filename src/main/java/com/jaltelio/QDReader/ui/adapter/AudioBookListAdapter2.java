/*
 * Feeds a list of audio books into a RecyclerView through the base adapter's content-item hooks.
 * The row count and each bound row come from the list given to setAudioBooks, and every row is
 * inflated from item_audio_list into an AudioBookViewHolder. One playing flag, set with
 * setPlaying, is passed to every bind, so all rows see the same value.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.audio.AudioBookViewHolder;

import java.util.List;

public class AudioBookListAdapter2 extends BaseRecyclerAdapter {
    /**
     * Null until setAudioBooks is called; every reader here treats null as an empty list.
     */
    private List<AudioBookItem> audioBooks;
    private boolean playing;

    public AudioBookListAdapter2(Context context) {
        super(context);
    }

    /**
     * Only stores the reference; neither this setter nor setPlaying notifies the adapter, so the
     * caller must refresh afterwards.
     */
    public void setAudioBooks(List<AudioBookItem> audioBooks) {
        this.audioBooks = audioBooks;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public AudioBookItem getAudioBook(int position) {
        // A null list yields null; an out-of-range position still throws from List.get.
        if(audioBooks == null) return null;
        return audioBooks.get(position);
    }

    @Override
    protected int getContentItemCount() {
        return audioBooks == null ? 0 : audioBooks.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_audio_list, parent, false);
        return new AudioBookViewHolder(context, view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioBookViewHolder viewHolder = (AudioBookViewHolder) holder;
        AudioBookItem item = getAudioBook(position);
        if(item != null) {
            // Writes the adapter position back into the shared item before binding, so Pos matches
            // the row the item was last bound to.
            item.Pos = position;
            viewHolder.bind(item, position, playing);
        }
    }

    @Override
    public Object getItem(int pos) {
        return getAudioBook(pos);
    }
}
