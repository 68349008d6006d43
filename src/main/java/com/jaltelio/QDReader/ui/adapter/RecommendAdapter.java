/*
 * Shows up to maxCount recommended books in horizontal rows, for the book given by bookId. Before
 * handing each item to its holder, binding stamps it with its position, that book id and the
 * column. A tap stores trackId in the shared config holder and then opens the detail screen for
 * that book. getTopItems returns the same capped slice that the list displays.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookRecommendItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.booklist.HorizontalBookViewHolder;

import java.util.List;

public class RecommendAdapter extends BaseRecyclerAdapter {
    /**
     * Caps both the row count and getTopItems. For example, 6 items give 4 rows and subList(0, 4),
     * while 3 items give 3 of each.
     */
    private int maxCount = 4;
    private String viewTag;
    private String column;
    /**
     * Stored in the shared config holder each time a row is tapped.
     */
    private String trackId = "";
    private long bookId;
    private List<BookRecommendItem> items;

    @Override
    public Object getItem(int position) {
        return getRecommendItem(position);
    }

    public RecommendAdapter(Context context, String trackId, long bookId) {
        super(context);
        this.trackId = trackId;
        this.bookId = bookId;
    }

    @Override
    protected int getContentItemCount() {
        return (null == items || items.size() <= 0) ? 0 :
                (items.size() > maxCount ? maxCount : items.size());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_showbook_horizontal_view, parent, false);
        HorizontalBookViewHolder holder = new HorizontalBookViewHolder(context, view);
        // viewTag is applied only when the holder is created, so a recycled holder keeps the
        // format it was built with.
        holder.setDescFormat(viewTag);
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (null != items && items.size() > 0) {
            final BookRecommendItem bookItem = items.get(position);
            if (bookItem != null) {
                // These setters change the item objects in the caller's list, so the caller also
                // sees the position, parent book id and column.
                bookItem.setPos(position);
                bookItem.setParentBookId(bookId);
                bookItem.setCol(column);
                HorizontalBookViewHolder vh = (HorizontalBookViewHolder) holder;
                vh.setBookItem(bookItem);
                vh.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The track id is stored before the detail activity starts.
                        AppConfigHolder.getInstance().setToken(trackId);
                        ShowBookDetailItem bookItem1 = new ShowBookDetailItem(bookItem.getBookId());
                        // A null or empty book name is passed on as an empty string.
                        bookItem1.mBookName = TextUtils.isEmpty(bookItem.getBookName()) ? "" : bookItem.getBookName();
                        QDBookDetailActivity.start(context, bookItem1);
                    }
                });
                vh.bindData();
            }
        }
    }

    public BookRecommendItem getRecommendItem(int position) {
        return items == null ? null : items.get(position);
    }

    public void setItems(List<BookRecommendItem> items) {
        this.items = items;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public List<BookRecommendItem> getTopItems() {
        // subList returns a view backed by items, so later changes to the list show through, and
        // structural changes can make the view unusable.
        return items != null ? items.subList(0, Math.min(maxCount, items.size())) : null;
    }

}
