/*
 * Shows a ranked list of audio books in a RecyclerView. Each row gets a cover, a formatted play
 * count, the name, a tag line joined from anchor, category and status, a chapter count with a
 * suffix string, and a rank badge styled by its place in the list. setAudioBooks only stores the
 * list reference, and the count, bind and lookup methods all read that same list, so the caller
 * must refresh the adapter after changing it. Tapping a row opens the detail screen for that
 * book's Adid.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;

import java.util.ArrayList;

public class AudioRankAdapter extends BaseRecyclerAdapter {

    /**
     * Held by reference rather than copied, so changes the caller makes to the list show up at the
     * next bind; null counts as zero rows.
     */
    private ArrayList<AudioBookItem> audioBooks;

    public AudioRankAdapter(Context context){
        super(context);
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do that after setting the list.
     */
    public void setAudioBooks(ArrayList<AudioBookItem> audioBooks) {
        this.audioBooks = audioBooks;
    }

    @Override
    protected int getContentItemCount() {
        return null != audioBooks ? audioBooks.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_audio_rank_list, parent, false);
        return new AudioRankViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AudioRankViewHolder audioHolder = (AudioRankViewHolder)holder;
        // A null entry skips all binding below, including the click listener.
        final AudioBookItem book = audioBooks.get(position);
        if(null != book){
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, book.Adid, audioHolder.cover, R.drawable.defaultcover, R.drawable.defaultcover);
            TextViewUtil.applyRegularFont(audioHolder.playCount);
            // ClickCounts goes through Long.valueOf before NumberFormatUtil formats it.
            audioHolder.playCount.setText(NumberFormatUtil.formatCount(Long.valueOf(book.ClickCounts)));
            audioHolder.bookName.setText(TextUtils.isEmpty(book.AudioName) ? "" : book.AudioName);
            // A separator is added only when the buffer already has text, so there is never a
            // leading dot. For example, anchor "A", an empty category and status "S" give "A·S";
            // if all three are empty the tag is "".
            StringBuffer tagBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(book.AnchorName)) {
                tagBuffer.append(book.AnchorName);
            }
            if (!TextUtils.isEmpty(book.CategoryName)) {
                if (tagBuffer.length() > 0) {
                    tagBuffer.append("·");
                }
                tagBuffer.append(book.CategoryName);
            }
            if (!TextUtils.isEmpty(book.BookStatus)) {
                if (tagBuffer.length() > 0) {
                    tagBuffer.append("·");
                }
                tagBuffer.append(book.BookStatus);
            }
            audioHolder.tag.setText(tagBuffer.toString());
            // The formatted chapter count is followed directly by the R.string.ji text, with no
            // space added.
            audioHolder.bookCount.setText(NumberFormatUtil.formatCount(book.AllAudioChapters) + context.getResources().getString(R.string.ji));
            // 前三名使用各自的配色，其余统一样式
            if(0 == position){
                // Every branch sets the background, text and color. A recycled holder that last
                // showed a top-three row must have its special colors overwritten, or a later row
                // would keep them.
                audioHolder.richPosition.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_ffc800_radius_100));
                // The badge is one-based: position 0 shows "1".
                audioHolder.richPosition.setText(String.valueOf(position + 1));
                audioHolder.richPosition.setTextColor(ContextCompat.getColor(context, R.color.color_b98000));
                TextViewUtil.applyRegularFont(audioHolder.richPosition);
            }else if(1 == position){
                audioHolder.richPosition.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_aad7eb_radius_100));
                audioHolder.richPosition.setText(String.valueOf(position + 1));
                audioHolder.richPosition.setTextColor(ContextCompat.getColor(context, R.color.color_417c92));
                TextViewUtil.applyRegularFont(audioHolder.richPosition);
            }else if(2 == position){
                audioHolder.richPosition.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_e7ce92_radius_100));
                audioHolder.richPosition.setText(String.valueOf(position + 1));
                audioHolder.richPosition.setTextColor(ContextCompat.getColor(context, R.color.color_ad821f));
                TextViewUtil.applyRegularFont(audioHolder.richPosition);
            }else{
                // Handles positions 3 and up, which share one style, so the fourth row shows "4"
                // on the same background as every row after it.
                audioHolder.richPosition.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_e6ebf2_radius_100));
                audioHolder.richPosition.setText(String.valueOf(position + 1));
                audioHolder.richPosition.setTextColor(ContextCompat.getColor(context, R.color.white));
                TextViewUtil.applyRegularFont(audioHolder.richPosition);
            }

            // The listener is replaced on each bind and captures this row's book, so a recycled
            // view never opens the previous book.
            audioHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QDAudioDetailActivity.start(context, book.Adid);
                }
            });
        }
    }

    @Override
    public Object getItem(int position) {
        return getAudioBook(position);
    }

    public AudioBookItem getAudioBook(int pos) {
        // A null list gives null, but an out-of-range position still throws from ArrayList.get.
        return null != audioBooks ? audioBooks.get(pos) : null;
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding does not search
     * the view tree again.
     */
    static class AudioRankViewHolder extends RecyclerView.ViewHolder{
        private ImageView cover;
        private TextView playCount;
        private TextView bookName;
        private TextView tag;
        private TextView richPosition;
        private TextView bookCount;

        public AudioRankViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView)itemView.findViewById(R.id.ivBookCover);
            playCount = (TextView)itemView.findViewById(R.id.tvPlayCount);
            bookName = (TextView)itemView.findViewById(R.id.tvBookName);
            tag = (TextView)itemView.findViewById(R.id.tvBookTag);
            richPosition = (TextView)itemView.findViewById(R.id.tvRichPosition);
            bookCount = (TextView)itemView.findViewById(R.id.tvBookCount);
        }
    }
}
