/*
 * Lists the chapters of a book for batch purchase, showing each chapter's name, update time, price
 * or status, and whether it is checked. The caller supplies the chapter list, the selected ids,
 * the price flag and one shared click listener. Binding reads all of these, so changing a setter
 * and then refreshing changes what the rows show. Each row's root view gets a ChapterTag holding
 * its position and holder, which is how the shared listener learns which chapter was tapped.
 * setChapters must run before the list is counted, because the count reads the chapter list
 * directly.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.ChapterViewHolder;

import java.util.ArrayList;

public class BatchOrderAdapter extends BaseRecyclerAdapter {
    /**
     * Null until setChapters runs; setChapters turns a null argument into an empty list.
     */
    private ArrayList<ChapterItem> chapters;
    private int greyTextColor;
    private int normalTextColor;
    private View.OnClickListener clickListener;
    /**
     * After setSelectedChapterIds this is the caller's own list, so ids the caller later adds or
     * removes show on the next bind. A null argument keeps the current list.
     */
    private ArrayList<Long> selectedChapterIds = new ArrayList<>();
    private boolean showPrice = false;

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }

    public void setChapters(ArrayList<ChapterItem> chapters) {
        if (chapters != null) {
            this.chapters = chapters;
        } else {
            this.chapters = new ArrayList<>();
        }
    }

    public BatchOrderAdapter(Context context) {
        super(context);
        this.initColors();
    }

    public void setSelectedChapterIds(ArrayList<Long> selectedChapterIds) {
        if (selectedChapterIds != null) {
            this.selectedChapterIds = selectedChapterIds;
        }
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Both colors are resolved once from resources at construction, so binding only reads ints.
     */
    private void initColors() {
        this.normalTextColor = ContextCompat.getColor(this.context, R.color.batch_order_text_nomal);
        this.greyTextColor = ContextCompat.getColor(this.context, R.color.batch_order_text_grey);
    }

    @Override
    protected int getContentItemCount() {
        return this.chapters.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.batch_order_buychapter_item, parent, false);

        return new ChapterViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChapterViewHolder chapterHolder;
        if (!(holder instanceof ChapterViewHolder)) {
            return;
        }

        chapterHolder = (ChapterViewHolder) holder;
        // Stops a position past the end of the list here, since getChapter does not check the
        // range.
        if (position >= this.chapters.size()) {
            return;
        }

        ChapterItem chapter = this.getChapter(position);
        if (chapter != null) {
            chapterHolder.nameText.setText(chapter.ChapterName);
            if (this.showPrice) {
                // The price fills the placeholder of the batch_dian string, so a Price of 12
                // becomes "12" in that text. With showPrice off, the same string gets "--"
                // instead.
                chapterHolder.priceText.setText(String.format(this.context.getString(R.string.batch_dian), String.valueOf(chapter.Price)));
            } else {
                chapterHolder.priceText.setText(String.format(this.context.getString(R.string.batch_dian), "--"));
            }
            chapterHolder.timeText.setText(chapter.UpdateTimeStr);


            // The checkbox state comes from membership in the selected ids, not from anything
            // stored on the row, so a recycled row shows the current selection.
            chapterHolder.batchSelectCheckBox.setCheck(this.selectedChapterIds.contains(chapter.ChapterId));

            // Price text is grey in every branch; only the name and time change color with the
            // download state.
            chapterHolder.priceText.setTextColor(this.greyTextColor);
            if (!chapter.isDownLoad) {
                chapterHolder.nameText.setTextColor(this.normalTextColor);
                chapterHolder.timeText.setTextColor(this.normalTextColor);

                // For a chapter not yet downloaded there are three cases. A VIP chapter that no
                // longer needs buying shows the ordered label, and a VIP chapter still to be
                // bought shows its price. Any other chapter shows the free label.
                if ((chapter.IsVip == 1) && (!chapter.needBuy)) {
                    chapterHolder.statusText.setText(this.context.getString(R.string.batch_filter_list_item_ordered));
                    chapterHolder.statusText.setVisibility(View.VISIBLE);
                    chapterHolder.priceText.setVisibility(View.GONE);
                } else if (chapter.IsVip == 1) {
                    chapterHolder.statusText.setText(" -- ");
                    chapterHolder.statusText.setVisibility(View.GONE);
                    chapterHolder.priceText.setVisibility(View.VISIBLE);
                } else {
                    chapterHolder.statusText.setText(this.context.getString(R.string.batch_filter_list_item_free));
                    chapterHolder.statusText.setVisibility(View.VISIBLE);
                    chapterHolder.priceText.setVisibility(View.GONE);
                }

            } else {
                // A downloaded chapter is greyed and shows the downloaded label instead of the
                // price, whatever its VIP state.
                chapterHolder.nameText.setTextColor(this.greyTextColor);
                chapterHolder.timeText.setTextColor(this.greyTextColor);

                chapterHolder.statusText.setText(this.context.getString(R.string.yijing_xiazai));
                chapterHolder.statusText.setVisibility(View.VISIBLE);
                chapterHolder.priceText.setVisibility(View.GONE);
            }


            // Each bind makes a fresh tag with the current position and holder for the shared
            // click listener.
            ChapterTag tag = new ChapterTag();
            tag.position = position;
            tag.holder = chapterHolder;
            chapterHolder.rootLayout.setTag(tag);
            chapterHolder.rootLayout.setOnClickListener(this.clickListener);

        }

    }

    /**
     * Returns null only while no list is set; an out-of-range position makes the list throw.
     */
    public ChapterItem getChapter(int position) {
        if (this.chapters == null) {
            return null;
        }
        return this.chapters.get(position);
    }


    public class ChapterTag {
        //view position
        public int position;
        public ChapterViewHolder holder;
    }

}
