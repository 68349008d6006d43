/*
 * Shows one book in a weekly missed-books list: the cover from the item's PicUrl, plus name,
 * author, description, category, status and word count. bind decides which views are visible and
 * puts a ShowBookDetailItem in the row's tag only for a positive BookId. The row's click listener
 * acts only when that tag is present. It then sets a statistics token and asks the hosting
 * BaseActivity to open the book detail from the cover image.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.MissBookWeekItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.AppConfigHolder;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

public class MissBookWeekViewHolder extends BaseViewHolder {
    ImageView coverImage;
    TextView nameView;
    TextView authorView;
    TextView descriptionView;
    TextView categoryView;
    TextView statusView;
    TextView wordsView;
    View itemView;

    public MissBookWeekViewHolder(View itemView) {
        super(itemView);
        this.coverImage = (ImageView) itemView.findViewById(R.id.img_cover);
        this.nameView = (TextView) itemView.findViewById(R.id.txt_bookname);
        this.authorView = (TextView) itemView.findViewById(R.id.txt_author);
        this.descriptionView = (TextView) itemView.findViewById(R.id.txt_description);
        this.categoryView = (TextView) itemView.findViewById(R.id.txt_category);
        this.statusView = (TextView) itemView.findViewById(R.id.txt_status);
        this.wordsView = (TextView) itemView.findViewById(R.id.txt_words);
        this.itemView = itemView;
        // The listener field is initialised before this constructor body runs, so it is non-null
        // here.
        this.itemView.setOnClickListener(clickListener);
    }

    public void bind(MissBookWeekItem item) {
        if (item != null) {
            // The cover is loaded from the item's image URL, not looked up by book id.
            ImageLoader.load(coverImage, item.PicUrl);
            authorView.setText(item.Author);
            nameView.setText(item.BookName);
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
            // The view is shown only when formatCount gives non-empty text and the count is
            // positive; zero or negative counts hide it.
            if (DateFormatUtil.formatCount(item.WordsCount) != null && !"".equals(DateFormatUtil.formatCount(item.WordsCount)) && item.WordsCount > 0) {
                wordsView.setVisibility(View.VISIBLE);
            } else {
                wordsView.setVisibility(View.GONE);
            }
            // Text is set only for non-empty values, so a recycled row keeps older category
            // or status text behind a hidden view; an empty description clears the view.
            if (item.CategoryName != null && !"".equals(item.CategoryName)) {
                categoryView.setText(item.CategoryName);
            }
            // A non-positive count leaves the old text in place, which is harmless only because
            // the view was hidden above.
            if (item.WordsCount > 0) {
                wordsView.setText(DateFormatUtil.formatCount(item.WordsCount));
            }
            if (item.BookStatus != null && !"".equals(item.BookStatus)) {
                statusView.setText(item.BookStatus);
            }
            if (item.Description != null && !"".equals(item.Description)) {
                descriptionView.setText(item.Description);
            } else {
                descriptionView.setText("");
            }
            // The tag is set only for a positive BookId; otherwise it is cleared so the row
            // ignores taps.
            if (item.BookId > 0) {
                ShowBookDetailItem tag = new ShowBookDetailItem(item);
                itemView.setTag(tag);
            } else {
                itemView.setTag(null);
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is null when the bound item had no positive BookId, and the check below then
            // drops the tap.
            ShowBookDetailItem tag = (ShowBookDetailItem) v.getTag();
            if (tag != null) {
                // The token is recorded before the detail screen is opened.
                AppConfigHolder.getInstance().setToken("消息—每周错过的书");
                ((BaseActivity) v.getContext()).openBookDetailFromImage(coverImage, null, tag);
            }
        }
    };

}
