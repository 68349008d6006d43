/*
 * Renders a selectable chapter list for batch ordering on a RecyclerView. setChapters supplies the
 * rows, setSelectedIds supplies the chapter ids shown as checked, and setMode, setShowPrice and
 * setItemClickListener tune how each row is drawn. onBindContentItemViewHolder fills a
 * ChapterViewHolder from the ChapterItem at its position, choosing colours, checkbox visibility
 * and a status or price label from the item's download, VIP and purchase flags together with mode
 * and showPrice. Each bound row gets a ChapterTag holding its position and holder, so one shared
 * click listener can tell which row was tapped. setChapters must run before the list asks for its
 * item count.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.audiobook.util.FileSizeFormatter;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class BatchOrderAdapter2 extends BaseRecyclerAdapter {
    /**
     * Stays null until setChapters runs, and getContentItemCount reads its size with no null
     * check. setChapters swaps a null argument for an empty list.
     */
    private ArrayList<ChapterItem> chapters;
    /**
     * The list handed to setSelectedIds is kept as it is rather than copied, so ids the caller
     * adds or removes show up on the next bind. A row is checked when this list contains its
     * ChapterId.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    //模式，1时不显示价格
    private int mode;
    //是否显示价格信息
    private boolean showPrice = false;
    /**
     * Both colours are resolved once in the constructor. normalColor marks rows not yet
     * downloaded, and greyColor marks downloaded rows and is the default price colour.
     */
    private int normalColor;
    private int greyColor;

    private View.OnClickListener itemClickListener;

    public BatchOrderAdapter2(Context context) {
        super(context);
        initColors();
    }

    public void setChapters(ArrayList<ChapterItem> chapters) {
        if (chapters != null) {
            this.chapters = chapters;
        } else {
            this.chapters = new ArrayList<>();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * A null argument leaves the current list in place, so binding never reads a null selection.
     */
    public void setSelectedIds(ArrayList<Long> selectedIds) {
        if (selectedIds != null) {
            this.selectedIds = selectedIds;
        }
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void initColors() {
        normalColor = ContextCompat.getColor(context, R.color.batch_order_text_nomal);
        greyColor = ContextCompat.getColor(context, R.color.batch_order_text_grey);
    }

    @Override
    protected int getContentItemCount() {
        return chapters.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.audio_batch_order_buychapter_item, parent, false);
        return new ChapterViewHolder(itemView);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChapterViewHolder) {
            ChapterViewHolder normalHolder = (ChapterViewHolder) holder;
            if (position < chapters.size()) {
                ChapterItem item = chapters.get(position);
                if (item != null) {
                    //名称
                    String chapterName = String.format(context.getString(R.string.audio_chapter_name), String.valueOf(item.ChapterIndex), item.ChapterName);
                    if (!TextUtils.isEmpty(chapterName)) {
                        normalHolder.nameText.setText(chapterName);
                    }
                    //价格
                    if (showPrice) {
                        // Only the price text is decided here. Every branch below sets priceText's
                        // visibility again, so a recycled row cannot keep a stale GONE or VISIBLE
                        // state.
                        normalHolder.priceText.setText(String.format(context.getString(R.string.batch_dian), String.valueOf(item.Price)));
                    } else {
                        if (mode == 1) {
                            normalHolder.priceText.setVisibility(View.GONE);
                        } else {
                            normalHolder.priceText.setText(String.format(context.getString(R.string.batch_dian), "--"));
                        }
                    }

                    // The long id is boxed for the contains check, which compares it with the
                    // selected ids by value.
                    long chapterId = item.ChapterId;
                    //字数
                    normalHolder.timeText.setText(FileSizeFormatter.formatTime(item.WordsCount));

                    //选择
                    normalHolder.checkBox.setCheck(selectedIds.contains(chapterId));
                    //价格默认色彩
                    normalHolder.priceText.setTextColor(greyColor);
                    // Rows not yet downloaded stay selectable: the checkbox shows and all text
                    // uses normalColor. Which label then shows depends on IsVip, needBuy and mode,
                    // tested in this order.
                    if (!item.isDownLoad) {
                        normalHolder.checkBox.setVisibility(View.VISIBLE);
                        //名称
                        normalHolder.nameText.setTextColor(normalColor);
                        //价格
                        normalHolder.priceText.setTextColor(normalColor);
                        //字数
                        normalHolder.timeText.setTextColor(normalColor);

                        // Example: IsVip 1, needBuy true and mode 0 fail the first test and match
                        // the second, so statusText hides and priceText shows the price, or the
                        // "--" form when showPrice is false. A VIP chapter with needBuy false
                        // shows the ordered label in any mode. A non-VIP chapter, or a VIP one
                        // needing purchase with mode other than 0, shows the free label, except in
                        // mode 1, where both labels hide.
                        if (item.IsVip==1 && !item.needBuy) {
                            normalHolder.statusText.setText(context.getString(R.string.batch_filter_list_item_ordered));
                            normalHolder.statusText.setVisibility(View.VISIBLE);
                            normalHolder.priceText.setVisibility(View.GONE);
                        } else if (item.IsVip == 1 && mode == 0) {
                            normalHolder.statusText.setText(" -- ");
                            normalHolder.statusText.setVisibility(View.GONE);
                            normalHolder.priceText.setVisibility(View.VISIBLE);
                        } else {
                            if(mode == 1){
                                normalHolder.priceText.setVisibility(View.GONE);
                                normalHolder.statusText.setVisibility(View.GONE);
                            }else {
                                normalHolder.statusText.setText(context.getString(R.string.batch_filter_list_item_free));
                                normalHolder.statusText.setVisibility(View.VISIBLE);
                                normalHolder.priceText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Downloaded rows use INVISIBLE rather than GONE, so the checkbox keeps
                        // its space in the layout. These rows are greyed, labelled as downloaded
                        // and have the price hidden.
                        normalHolder.checkBox.setVisibility(View.INVISIBLE);
                        //名称
                        normalHolder.nameText.setTextColor(greyColor);
                        //价格
                        normalHolder.priceText.setTextColor(greyColor);
                        //字数
                        normalHolder.timeText.setTextColor(greyColor);
                        normalHolder.statusText.setText(context.getString(R.string.yijing_xiazai));
                        normalHolder.statusText.setVisibility(View.VISIBLE);
                        normalHolder.priceText.setVisibility(View.GONE);
                    }
                    // A new tag is built on every bind, so a recycled holder reports its current
                    // position. The listener from setItemClickListener reads this tag off the
                    // clicked view, and a null listener leaves the row with no click handler.
                    ChapterTag tag = new ChapterTag();
                    tag.position = position;
                    tag.holder = normalHolder;
                    normalHolder.rootView.setTag(tag);
                    normalHolder.rootView.setOnClickListener(itemClickListener);
                }
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return getChapterAt(position);
    }

    /**
     * Returns null only before any list has been set. A position outside the list throws instead
     * of returning null.
     */
    public ChapterItem getChapterAt(int position) {
        return chapters == null ? null : chapters.get(position);
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public QDListViewCheckBox checkBox;
        public TextView nameText;
        public TextView priceText;
        public View topLine;
        public TextView statusText;
        public TextView timeText;

        public ChapterViewHolder(View parentView) {
            super(parentView);
            rootView = parentView.findViewById(R.id.layoutRoot);
            checkBox = (QDListViewCheckBox) parentView.findViewById(R.id.cbxBatchSelect);
            nameText = (TextView) parentView.findViewById(R.id.text_Name);
            priceText = (TextView) parentView.findViewById(R.id.chapter_Price);
            topLine = parentView.findViewById(R.id.line_top);
            statusText = (TextView) parentView.findViewById(R.id.chapter_status);
            timeText = (TextView) parentView.findViewById(R.id.text_time);
        }
    }

    /**
     * Click payload: the row position at bind time plus the holder. With it a listener can fetch
     * the ChapterItem through getChapterAt and update that row's checkbox directly.
     */
    public class ChapterTag {
        public int position;
        public ChapterViewHolder holder;
    }
}
