/*
 * Shows a ranked list of books in a RecyclerView, each row with a cover, the rank and title, the
 * author name and a count formatted with thousands separators. Tapping a row opens that book's
 * detail page through the hosting BaseActivity. setTopBooks replaces the list and refreshes the
 * view, and no more than the first 500 entries are shown. Padding is set in code on each bind:
 * every row gets doubled side padding and the first row also gets doubled top padding.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.HongBaoBookTopItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HongBaoBookTopAdapter extends BaseRecyclerAdapter
{
    private List<HongBaoBookTopItem> topBooks = new ArrayList<>();
    /**
     * Eight dp converted to pixels once in the constructor; rows use it for the bottom and twice
     * it for the sides.
     */
    private int padding;

    // Shows at most 500 entries
    @Override
    protected int getContentItemCount()
    {
        // An empty list gives 0; a list of 620 items gives 500, one of 37 gives 37.
        return topBooks.size() == 0 || topBooks == null ? 0 : (topBooks.size() > 500 ? 500 : topBooks.size());
    }

    public HongBaoBookTopAdapter(Context context)
    {
        super(context);
        topBooks = new ArrayList<HongBaoBookTopItem>();
        padding = DensityUtil.dpToPx(8f);
    }

    public void setTopBooks(List<HongBaoBookTopItem> topBooks)
    {
        // A null list is ignored and no refresh is issued.
        if (topBooks != null)
        {
            this.topBooks = topBooks;
            notifyDataSetChanged();
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_hongbao_book_top, parent, false);
        return new BookTopHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        final HongBaoBookTopItem item = getTopBook(position);
        BookTopHolder bookTopHolder = (BookTopHolder) holder;
        if (item != null)
        {
            // The cover is looked up by book id rather than by an image URL.
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.getBookId(), bookTopHolder.cover, R.drawable.defaultcover, R.drawable.defaultcover);
            // Padding is set on every bind because holders are recycled: position 0 gets a top of
            // 2 * padding and other rows padding, so a reused first-row view does not keep its
            // extra top space.
            bookTopHolder.itemView.setPadding(padding * 2, (position == 0 ? padding * 2 : padding), padding * 2, padding);
            // When the author name is empty the text view is left as it was.
            if (!TextUtils.isEmpty(item.getAuthorName()))
                bookTopHolder.userName.setText(item.getAuthorName());
            // Rank and title are joined as "rank. title", e.g. rank 3 and a title T show "3. T".
            bookTopHolder.bookName.setText(String.format("%1$d. %2$s", item.getTopNo(), item.getBookName()));
            // The count is turned into a string before thousands formatting.
            bookTopHolder.money.setText(FormatUtils.formatThousands(String.valueOf(item.getConut())));
            // A new listener is set on each bind so the click captures this row's item; the
            // context must be a BaseActivity, otherwise the cast throws ClassCastException.
            bookTopHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((BaseActivity) context).openBookDetail(new ShowBookDetailItem(item.getBookId()));
                }
            });
        }
    }

    private class BookTopHolder extends RecyclerView.ViewHolder
    {
        ImageView cover;
        TextView bookName;
        TextView userName;
        TextView money;

        public BookTopHolder(View itemView)
        {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_book_pic);
            bookName = (TextView) itemView.findViewById(R.id.tv_book_name);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            money = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }

    public HongBaoBookTopItem getTopBook(int position)
    {
        // A null list gives null; a position past the end throws from List.get.
        return topBooks == null ? null : topBooks.get(position);
    }

    @Override
    public Object getItem(int position)
    {
        return getTopBook(position);
    }

}
