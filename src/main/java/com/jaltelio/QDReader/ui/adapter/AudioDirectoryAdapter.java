/*
 * Shows an audiobook's chapter list in a RecyclerView, one row per chapter, and gives each row its
 * title, duration, text color and a lock or now-playing icon. Each bind reads shared adapter
 * state: the chapter list, the paid chapter ids, an adapter-owned copy of the batch chapter list,
 * the playing chapter id and the reversed flag. No setter here calls notifyDataSetChanged, so the
 * caller must refresh the list after changing any of that state. When reversed is set, a display
 * position is mirrored onto the list index before the chapter is read. The click callbacks always
 * receive the display position, never the list index.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.audiobook.util.FileSizeFormatter;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Vector;

public class AudioDirectoryAdapter extends BaseRecyclerAdapter {
    private ArrayList<ChapterItem> chapters = new ArrayList<>();
    /**
     * Ids of chapters drawn as purchased; isPurchased checks them one by one on every bind.
     */
    private Vector<Long> paidChapterIds = new Vector<>();
    /**
     * Kept as the adapter's own copy, filled by setBatchChapters. A non-empty list switches
     * binding to the batch branch, and resolvePrice looks up prices here.
     */
    private ArrayList<ChapterItem> batchChapters = new ArrayList<>();
    private int primaryTextColor;
    private int secondaryTextColor;
    private int highlightColor;
    private int lastPosition = -1;
    private BaseActivity activity;
    private boolean hidePlayIcon;
    /**
     * A row whose ChapterId equals this gets the highlight color and the animated playing icon; it
     * stays 0 until it is set.
     */
    private long playingChapterId;
    /**
     * When true, display position p reads chapter index size-1-p, so the list shows last chapter
     * first.
     */
    private boolean reversed;
    private AudioLongClickListener onItemLongClickListener;
    private AudioClickListener onItemClickListener;

    public AudioDirectoryAdapter(Context context) {
        super(context);
        // The constructor needs a BaseActivity, or this cast throws ClassCastException; the
        // activity is kept for its isRefreshing check.
        activity = (BaseActivity) context;
        primaryTextColor = ContextCompat.getColor(context, R.color.color_3b3f47);
        secondaryTextColor = ContextCompat.getColor(context, R.color.color_838a96);
        highlightColor = ContextCompat.getColor(context, R.color.color_ed424b);
    }

    @Override
    protected int getContentItemCount() {
        return chapters.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_audio_directory, parent, false);

        return new AudioViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ChapterItem chapterItem;

        // With 10 chapters and reversed set, display position 0 reads index 9 and position 9 reads
        // index 0.
        if (reversed) {
            chapterItem = chapters.get(reversePosition(position));
        } else {
            chapterItem = chapters.get(position);
        }

        AudioViewHolder audioViewHolder = (AudioViewHolder) viewHolder;
        // The listeners are bound before the null check, so even a row with a null chapter stays
        // clickable; they get the display position, not the reversed index.
        bindClickListeners(audioViewHolder.itemView, position);

        if (chapterItem == null) {
            return;
        }

        String chapterName = String.format(context.getString(R.string.audio_chapter_name), String.valueOf(chapterItem.ChapterIndex), chapterItem.ChapterName);
        if (!TextUtils.isEmpty(chapterName)) {
            audioViewHolder.chapterNameView.setText(chapterName);
            audioViewHolder.chapterNameView.setTextColor(secondaryTextColor);
        }

        // Holders are recycled, so the color, animation and icon visibility are reset first;
        // without this a reused row could keep a previous chapter's spinning or visible icon.
        audioViewHolder.updateTimeView.setTextColor(secondaryTextColor);
        audioViewHolder.lockIcon.clearAnimation();
        audioViewHolder.lockIcon.setVisibility(View.INVISIBLE);

        // This call also copies Price onto the chapter item when the chapter is in the batch list;
        // false means it was found there.
        boolean chargeStatus = resolvePrice(chapterItem);
        boolean isPurchased;
        isPurchased = isPurchased(chapterItem.ChapterId);

        // In batch mode, VIP chapters found in the batch list show the grey lock and VIP chapters
        // not found hide it. Non-VIP rows keep the hidden icon from the reset.
        if (batchChapters.size() > 0) {
            if (isPurchased) {
                audioViewHolder.chapterNameView.setTextColor(primaryTextColor);
                audioViewHolder.updateTimeView.setTextColor(primaryTextColor);
            } else {
                audioViewHolder.chapterNameView.setTextColor(secondaryTextColor);
                audioViewHolder.updateTimeView.setTextColor(secondaryTextColor);
            }

            if (chapterItem.IsVip == 1) {
                if (chargeStatus) {
                    audioViewHolder.lockIcon.clearAnimation();
                    audioViewHolder.lockIcon.setImageResource(R.drawable.v7_ic_weijiesuo_huise);
                    audioViewHolder.lockIcon.setVisibility(View.INVISIBLE);
                } else {
                    audioViewHolder.lockIcon.clearAnimation();
                    audioViewHolder.lockIcon.setImageResource(R.drawable.v7_ic_weijiesuo_huise);
                    audioViewHolder.lockIcon.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without a batch list, every VIP chapter shows the lock unless the activity reports
            // it is refreshing.
            if (chapterItem.IsVip == 1 && !activity.isRefreshing()) {
                audioViewHolder.lockIcon.clearAnimation();
                audioViewHolder.lockIcon.setImageResource(R.drawable.v7_ic_weijiesuo_huise);
                audioViewHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                audioViewHolder.lockIcon.clearAnimation();
                audioViewHolder.lockIcon.setVisibility(View.INVISIBLE);
            }

            if (isPurchased) {
                audioViewHolder.chapterNameView.setTextColor(primaryTextColor);
                audioViewHolder.updateTimeView.setTextColor(primaryTextColor);
            } else {
                audioViewHolder.chapterNameView.setTextColor(secondaryTextColor);
                audioViewHolder.updateTimeView.setTextColor(secondaryTextColor);
            }
        }

        // This hides the lock icon for every row, but the playing-chapter block below still runs
        // after it and can show the icon again.
        if (hidePlayIcon) {
            audioViewHolder.lockIcon.clearAnimation();
            audioViewHolder.lockIcon.setVisibility(View.INVISIBLE);
        }

        // WordsCount is formatted through formatTime for the duration label; zero or a negative
        // value hides the label and keeps its space.
        if (chapterItem.WordsCount > 0) {
            audioViewHolder.updateTimeView.setText(FileSizeFormatter.formatTime(chapterItem.WordsCount));
            audioViewHolder.updateTimeView.setVisibility(View.VISIBLE);
        } else {
            audioViewHolder.updateTimeView.setVisibility(View.INVISIBLE);
        }

        // This block runs last, so the playing row's highlight color and playing icon replace the
        // purchase color and any earlier icon state, including hidePlayIcon.
        if (chapterItem.ChapterId == playingChapterId) {
            audioViewHolder.chapterNameView.setTextColor(highlightColor);
            audioViewHolder.lockIcon.setVisibility(View.VISIBLE);
            audioViewHolder.lockIcon.clearAnimation();
            audioViewHolder.lockIcon.setImageResource(R.drawable.v7_ic_zhengzaibofang_hongse);

            // The service's isPlaying can throw RemoteException; that is only logged, and the row
            // keeps the static playing icon with no rotation.
            try {
                if (AudioPlayerHolder.service != null) {
                    boolean isPlaying = AudioPlayerHolder.service.isPlaying();
                    if (isPlaying) {
                        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.audio_rotate);
                        // The rotation repeats with no end at constant speed; the clearAnimation
                        // calls at the next bind of this holder stop it.
                        rotate.setRepeatCount(Animation.INFINITE);
                        rotate.setInterpolator(new LinearInterpolator());
                        audioViewHolder.lockIcon.startAnimation(rotate);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the title, duration and icon views of one row so a bind does not have to look them up
     * again.
     */
    static class AudioViewHolder extends RecyclerView.ViewHolder {
        public TextView chapterNameView;
        public TextView updateTimeView;
        public ImageView lockIcon;

        public AudioViewHolder(View view) {
            super(view);

            chapterNameView = (TextView) view.findViewById(R.id.txvChapterName);
            updateTimeView = (TextView) view.findViewById(R.id.txvUpdateTime);
            lockIcon = (ImageView) view.findViewById(R.id.imgLock);
        }
    }

    @Override
    public Object getItem(int index) {
        return getChapter(index);
    }

    /**
     * Uses the raw list index with no reverse mapping. An out-of-range index throws
     * IndexOutOfBoundsException. The null branch is not reached through setChapters, which only
     * assigns non-null lists.
     */
    public ChapterItem getChapter(int index) {
        if (chapters == null) {
            return null;
        }

        return chapters.get(index);
    }

    /**
     * A linear scan. Each Long is unboxed before the compare, so == compares the numbers and not
     * the references.
     */
    private boolean isPurchased(long chapterId) {
        if (paidChapterIds == null || paidChapterIds.size() < 1) {
            return false;
        }

        for (int i = 0; i < paidChapterIds.size(); i++) {
            if (chapterId == paidChapterIds.get(i)) {
                return true;
            }
        }

        return false;
    }

    // Copies the price from a matching batch chapter; returns false when the chapter is in the batch list.
    private boolean resolvePrice(ChapterItem chapterItem) {
        if (batchChapters == null)
            return false;

        if (batchChapters.size() > 0) {
            for (ChapterItem otherChapterItem : batchChapters) {
                if (chapterItem.ChapterId == otherChapterItem.ChapterId) {
                    // This writes into the ChapterItem held by the chapter list, so the copied
                    // price stays on the shared item after the bind.
                    chapterItem.Price = otherChapterItem.Price;
                    return false;
                }
            }
        }

        return true;
    }

    private int reversePosition(int position) {
        if (chapters == null) {
            return 0;
        }
        // With 5 chapters, display position 1 maps to index 5-1-1 = 3.
        return chapters.size() - 1 - position;
    }

    /**
     * A null or empty list is ignored and the earlier list stays. A non-empty list is kept by
     * reference, so later changes the caller makes to it show up at the next bind.
     */
    public void setChapters(ArrayList<ChapterItem> chapters) {
        if (chapters != null && chapters.size() > 0) {
            this.chapters = chapters;
        }
    }

    /**
     * Same rule as setChapters: null or empty input keeps the earlier ids, and a non-empty Vector
     * is kept by reference.
     */
    public void setPaidChapterIds(Vector<Long> paidChapterIds) {
        if (paidChapterIds != null && paidChapterIds.size() > 0) {
            this.paidChapterIds = paidChapterIds;
        }
    }

    /**
     * Always clears first, so null or empty input empties the batch list and turns batch mode off.
     */
    public void setBatchChapters(ArrayList<ChapterItem> batchChapters) {
        this.batchChapters.clear();

        if (batchChapters != null && batchChapters.size() > 0) {
            this.batchChapters.addAll(batchChapters);
        }
    }

    public void setHidePlayIcon(boolean hidePlayIcon) {
        this.hidePlayIcon = hidePlayIcon;
    }

    public void setPlayingChapterId(long playingChapterId) {
        this.playingChapterId = playingChapterId;
    }

    /**
     * New listener objects are made on every bind, and each captures the position of that bind; a
     * recycled view gets new ones that replace the old.
     */
    private void bindClickListeners(View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long click is consumed only when a listener is set; otherwise false lets the
                // default handling go on.
                boolean isHandled = false;
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(view, position);
                    isHandled = true;
                }
                return isHandled;
            }
        });
    }

    public void setOnItemLongClickListener(AudioLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnItemClickListener(AudioClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface AudioClickListener {
        void onItemClick(View view, int position);

    }

    public interface AudioLongClickListener {
        void onItemLongClick(View view, int position);

    }

    /**
     * This only changes how later binds map positions; the caller must refresh for visible rows to
     * change.
     */
    public void setReversed(boolean isReversed) {
        this.reversed = isReversed;
    }
}
