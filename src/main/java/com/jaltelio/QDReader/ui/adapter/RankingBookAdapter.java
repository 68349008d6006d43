/*
 * Lists ranked books under one sticky header. setData stores the book list along with the header
 * title, subtitle and rank type. The sticky-header machinery asks getHeaderId whether a header
 * exists, then creates a RankingDescViewHolder and binds those three values into it. Each content
 * row gets a RankingBookViewHolder built with the current source string. Binding stamps the row's
 * position onto its item before handing it to the holder.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.RankingBookItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.sticky.ViewHolderBinder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.RankingBookViewHolder;
import com.jaltelio.QDReader.ui.viewholder.RankingDescViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RankingBookAdapter extends BaseRecyclerAdapter
        implements ViewHolderBinder
{
    private String title;
    private String subtitle;
    private List<RankingBookItem> rankingBooks;
    private int rankType;
    private String source = "";

    public RankingBookAdapter(Context context) {
        super(context);
    }

    /**
     * Only stores data and does not notify the adapter, so the caller must refresh the list
     * afterwards.
     */
    public void setData(ArrayList<RankingBookItem> books, String title, String subtitle, int rankType)
    {
        // A null books argument leaves an empty list, so getContentItemCount returns 0 rather than
        // reading null.
        this.rankingBooks = new ArrayList();

        if (books != null) {
            try {
                this.rankingBooks = books;
            }
            catch (Exception exception) {
                Logger.exception(exception);
            }
        }

        this.title = title;
        this.subtitle = subtitle;
        this.rankType = rankType;
    }

    @Override
    protected int getContentItemCount() {
        return this.rankingBooks == null ? 0 : this.rankingBooks.size();
    }

    @Override
    public long getHeaderId(int position)
    {
        // no title means no header
        if (FormatUtils.isBlank(this.title)) {
            return -1L;
        }
        // Every row returns the same id, so all rows fall under one shared header group.
        return 1L;
    }

    @Override
    public RecyclerView.ViewHolder onCreateStickyHeaderViewHolder(ViewGroup parent)
    {
        return createHeaderView(parent);
    }

    @Override
    public void onBindStickyHeaderViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindHeaderView((RankingDescViewHolder)holder, position);
    }

    public RankingDescViewHolder createHeaderView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.ranking_list_header_right, parent, false);
        return new RankingDescViewHolder(view);
    }

    public void bindHeaderView(RankingDescViewHolder headerHolder, int position) {
        headerHolder.bindData(this.title, this.subtitle, this.rankType);
    }

    @Override
    public Object getItem(int position)
    {
        return getRankingBook(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = inflater.inflate(R.layout.ranking_list_item_right, viewGroup, false);
        // The source is passed in only when a holder is created, so holders made before a later
        // setSource keep the old value.
        return new RankingBookViewHolder(this.context, view, this.source);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        RankingBookViewHolder rankingBookViewHolder = (RankingBookViewHolder)holder;
        int count = this.rankingBooks == null ? 0 : this.rankingBooks.size();
        // Positions are checked against the current list size; the item's pos is then set to its
        // row index, e.g. the third row gets pos 2.
        if ((position > -1) && (position < count)) {
            RankingBookItem rankingBookItem = getRankingBook(position);
            if (rankingBookItem != null) {
                rankingBookItem.setPos(position);
                rankingBookViewHolder.bind(rankingBookItem, position);
            }
        }
    }

    public RankingBookItem getRankingBook(int position)
    {
        // Only the list is null-checked; callers outside the bind path must pass a position below
        // the count, or List.get throws.
        return this.rankingBooks == null ? null : this.rankingBooks.get(position);
    }

    public void setSource(String source) {
        this.source = source;
    }
}
