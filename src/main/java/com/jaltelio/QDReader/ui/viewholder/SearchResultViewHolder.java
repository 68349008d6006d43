/*
 * Fills one search result row from a SearchItem: the cover, a numbered title, the description, the
 * author, a divider-joined info line and a unit-purchase badge. Callers must call setContext,
 * setSearchItem and setPosition before bindView. Tapping the row opens the book detail screen for
 * the book id stored as the row's tag.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;

public class SearchResultViewHolder extends BaseViewHolder
{
    /**
     * Set only through setContext; the click listener needs it to start the detail screen.
     */
    Context context;

    private ImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView infoView;
    private TextView descriptionView;
    private View unitView;
    private TextView indexView;
    private View dividerView;
    private View gapView;

    private int position;

    private SearchItem searchItem;

    private String divider;

    /**
     * One listener object serves the row. It reads the id from the tag, which bindView sets before
     * attaching the listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {

            // The tag is the boxed long set in bindView. It can be 0 when the item had no positive
            // id.
            long bookId = (long) v.getTag();
            ShowBookDetailItem searchItem = new ShowBookDetailItem(bookId);
            Intent intent = new Intent();
            intent.setClass(context, QDBookDetailActivity.class);
            intent.putExtra("ShowBookDetailItem", searchItem);
            context.startActivity(intent);
        }
    };

    public SearchResultViewHolder(View itemView)
    {
        super(itemView);

        coverView = (ImageView) itemView.findViewById(R.id.bookstore_booklist_item_cover);
        nameView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_name);
        authorView = (TextView) itemView.findViewById(R.id.book_base_author);
        infoView = (TextView) itemView.findViewById(R.id.book_base_info);
        descriptionView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_description);
        unitView = itemView.findViewById(R.id.bookstore_booklist_item_unit);
        indexView = (TextView) itemView.findViewById(R.id.ranking_item_index);
        dividerView = itemView.findViewById(R.id.dividing_line);
        gapView = itemView.findViewById(R.id.gap);

        divider = itemView.getContext().getString(R.string.divider_dot);
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setSearchItem(SearchItem searchItem)
    {
        this.searchItem = searchItem;
    }

    /**
     * Does nothing when no item was set.
     */
    public void bindView()
    {
        long bookId = 0;
        if (searchItem != null)
        {
            bookId = searchItem.BookId;
            // The cover is only requested for positive ids.
            if (bookId > 0)
            {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookId, coverView, R.drawable.defaultcover,
                        R.drawable.defaultcover);
            }

            rootView.setTag(bookId);

            indexView.setVisibility(View.GONE);

            StringBuilder builder = new StringBuilder();
            // position is zero-based, so the first result reads "1." followed by the book name.
            builder.append(String.valueOf(position + 1)).append(".").append(searchItem.BookName);
            nameView.setText(builder.toString());

            String bookDescription = searchItem.Description;
            // Text equal to "null" in any case also counts as no description. In that case the
            // view is only emptied, not hidden.
            if (bookDescription != null && !"".equalsIgnoreCase(bookDescription) && !"null".equalsIgnoreCase(bookDescription))
            {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(DateFormatUtil.stripLineBreaks(bookDescription));
            }
            else
                descriptionView.setText("");

            String writerName = searchItem.AuthorName;
            if ("".equals(writerName) || writerName == null)
            {
                Logger.d("no AuthorName");
                authorView.setText("");
            }
            else
            {
                authorView.setText(writerName);
            }

            StringBuilder bookBuilder = new StringBuilder();
            String categoryName = searchItem.CategoryName;
            if (!"".equals(categoryName) && categoryName != null)
            {
                // A divider goes before the category only when an author name is shown. Status and
                // word count always bring their own leading divider. So with no author and no
                // category the line starts with a divider before the status.
                if (!FormatUtils.isBlank(writerName)) {
                    bookBuilder.append(divider);
                }
                bookBuilder.append(categoryName);
            }
            else
                Logger.d("no CategoryName");

            String bookStatus = searchItem.BookStatus;
            if (!"".equals(bookStatus) && bookStatus != null)
            {
                bookBuilder.append(divider)
                        .append(bookStatus);
            }
            else
                Logger.d("no BookStatus");
            // A count of 0 is left out of the line. The long is cast to int for formatting, so
            // counts above Integer.MAX_VALUE would wrap.
            long bookWords = searchItem.WordsCount;
            if (bookWords == 0)
                Logger.d("no WordsCount");
            else
            {
                bookBuilder.append(divider).append(DateFormatUtil.formatCount((int)bookWords));
            }

            String bookInfo = bookBuilder.toString();
            infoView.setVisibility(View.VISIBLE);
            
            infoView.setText(bookInfo);
            
            if (searchItem != null)
            {
                // The badge shows when either the unit-buy flag or the unit-lease flag equals 1.
                if (searchItem.EnableBookUnitBuy==1||searchItem.EnableBookUnitLease==1) {
                    unitView.setVisibility(View.VISIBLE);
                } else {
                    unitView.setVisibility(View.GONE);
                }
            }else{
                unitView.setVisibility(View.GONE);
            }

            dividerView.setVisibility(View.VISIBLE);
            gapView.setVisibility(View.GONE);

            rootView.setOnClickListener(clickListener);
        }
    }


}
