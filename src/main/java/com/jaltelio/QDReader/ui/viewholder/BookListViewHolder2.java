/*
 * Shows one book from a MissBookWeekItem in a list row: cover, name, author, description,
 * category, status and word count. The constructor looks up the row's views and sets one click
 * listener on the row. bind fills the views and stores a ShowBookDetailItem as the row's tag. The
 * click listener reads that tag back, sets a statistics token, and asks the hosting BaseActivity
 * to open the book detail from the cover image.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.MissBookWeekItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

public class BookListViewHolder2 extends BaseViewHolder {

    ImageView coverImage;
    TextView nameView;
    TextView authorView;
    TextView descriptionView;
    TextView categoryView;
    TextView statusView;
    TextView wordsView;
    View itemView;
    View unitView;

    /**
     * Chosen by the caller through the constructor; bind applies it to the category view before
     * the category-name check runs.
     */
    private boolean showCategory = true;

    public BookListViewHolder2(View itemView, boolean category) {
        super(itemView);
        this.showCategory = category;
        this.coverImage = (ImageView) itemView.findViewById(R.id.bookstore_booklist_item_cover);
        this.nameView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_name);
        this.authorView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_author);
        this.descriptionView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_description);
        this.categoryView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_category);
        this.statusView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_status);
        this.wordsView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_words);
        this.unitView = itemView.findViewById(R.id.bookstore_booklist_item_unit);
        this.itemView = itemView;
        // clickListener is a field initializer, so it has already run by this point and a non-null
        // listener is attached.
        this.itemView.setOnClickListener(clickListener);
    }

    public void bind(MissBookWeekItem item) {
        if (item != null) {
            // The cover is looked up by BookId, and defaultcover is passed as both of the fallback
            // drawables.
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.BookId, coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
            authorView.setText(item.Author);
            nameView.setText(item.BookName);
            if (showCategory) {
                categoryView.setVisibility(View.VISIBLE);
            } else {
                categoryView.setVisibility(View.GONE);
            }
            // This check runs after the showCategory branch and sets the visibility again, so the
            // category view ends up shown only when CategoryName is non-null and non-empty.
            if (item.CategoryName != null && !"".equals(item.CategoryName)) {
                categoryView.setVisibility(View.VISIBLE);
            } else {
                categoryView.setVisibility(View.GONE);
            }
            if (item.BookStatus != null && !"".equals(item.BookStatus)) {
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setVisibility(View.GONE);
            }
            // The count is shown only when formatCount returns non-empty text and WordsCount is
            // positive; for example, a count of 0 hides the view whatever formatCount returns.
            if (DateFormatUtil.formatCount(item.WordsCount) != null && !"".equals(DateFormatUtil.formatCount(item.WordsCount)) && item.WordsCount > 0) {
                wordsView.setVisibility(View.VISIBLE);
            } else {
                wordsView.setVisibility(View.GONE);
            }
            // These texts are set on every bind, even for hidden views, so a recycled row never
            // keeps text from an earlier item.
            categoryView.setText(item.CategoryName);
            wordsView.setText(DateFormatUtil.formatCount(item.WordsCount));
            statusView.setText(item.BookStatus);
            descriptionView.setText(item.Description);
            ShowBookDetailItem detailItem = new ShowBookDetailItem(item);
            // The tag is what onClick reads, so it must be replaced on each bind to match the item
            // now shown.
            itemView.setTag(detailItem);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ShowBookDetailItem tag = (ShowBookDetailItem) v.getTag();
            // The token is set before the detail page opens, so the statistics holder already has
            // it when navigation starts.
            AppConfigHolder.getInstance().setToken("消息—每周错过的书");
            ((BaseActivity) v.getContext()).openBookDetailFromImage(coverImage, null, tag);
        }
    };
}
