/*
 * Shows a list of chapters in a RecyclerView and lets the user pick one, highlighting the picked
 * chapter. The host supplies the list with setChapters, the current choice with
 * setSelectedChapterId and a callback with setListener. Each bound row gets its position as a tag
 * and this adapter as its click listener. On a click the tag is read back, that chapter becomes
 * the selected one, the listener gets its id and name, and every row is redrawn so the highlight
 * moves.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.ChapterSelectViewHolder;

import java.util.ArrayList;

public class ChapterSelectAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Starts empty so the count is zero before setChapters; setChapters swaps in the caller's list
     * reference and does not refresh the view itself.
     */
    private ArrayList<ChapterItem> chapters = new ArrayList<>();
    private Context context;
    private long selectedChapterId;
    private ChapterSelectAdapter.ChapterSelectListener listener;

    public interface ChapterSelectListener {
        void onChapterSelected(long chapterId , String chapterName);
    }

    public ChapterSelectAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setChapters(ArrayList<ChapterItem> chapters){
        this.chapters = chapters;
    }

    public void setSelectedChapterId(long chapterId){
        selectedChapterId = chapterId;
    }

    @Override
    public void onClick(View v) {
        int position;
        // Any failure here, such as a missing tag, a position outside the list or no listener set
        // yet, is logged and the click is dropped.
        try {
            position = (int) v.getTag();
            ChapterItem chapterItem = chapters.get(position);
            selectedChapterId = chapterItem.ChapterId;
            listener.onChapterSelected(chapterItem.ChapterId, chapterItem.ChapterName);
            // All rows are rebound because both the previously selected row and the new one change
            // their look.
            notifyDataSetChanged();
        } catch (Exception ex) {
            Logger.exception(ex);
        }

    }

    @Override
    protected int getContentItemCount() {
        return chapters.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_role_select_chapter, parent, false);
        return new ChapterSelectViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChapterItem item = getChapter(position);

        ChapterSelectViewHolder h = (ChapterSelectViewHolder) holder;
        if (item != null) {
            h.setChapterItem(item);
            h.setTagPosition(position);
            h.setSelectedChapterId(selectedChapterId);
            h.setItemClickListener(this);
            h.updateView();
        }
    }

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }

    public ChapterItem getChapter(int position) {
        // Positions outside 0..size-1 give null, and onBindContentItemViewHolder then leaves that
        // row unbound.
        if (position >= 0 && position < chapters.size()) {
            return chapters.get(position);
        } else {
            return null;
        }
    }

    public void setListener(ChapterSelectListener listener) {
        this.listener = listener;
    }
}
