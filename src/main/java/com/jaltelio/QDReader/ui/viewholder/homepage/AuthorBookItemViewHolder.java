/*
 * Fills one book row of an author's home page from an AuhtorBookListBean and opens that book's
 * detail screen on tap. The constructor looks up the four child views once. bindBookItem can then
 * run again each time the holder is reused, and it resets every text, the cover and the click
 * listener, so nothing from an earlier bean remains.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.entity.homepage.AuhtorBookListBean;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class AuthorBookItemViewHolder extends BaseViewHolder {
    private ImageView coverImage;
    private TextView nameText;
    private TextView descText;
    private TextView tagText;

    public AuthorBookItemViewHolder(View view) {
        super(view);
        coverImage = view.findViewById(R.id.bookListItemImg);
        nameText = view.findViewById(R.id.bookName);
        tagText = view.findViewById(R.id.bookTag);
        descText = view.findViewById(R.id.bookDes);
    }

    public void bindBookItem(final AuhtorBookListBean bean) {
        GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.BOOK, bean.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover, 2);
        nameText.setText(bean.getBookName());

        // The word count is formatted first, and the R.string.zi text is appended directly after
        // it with no separator.
        String wordsStr = NumberFormatUtil.formatCount(bean.getWordsCount()) + tagText.getContext().getResources().getString(R.string.zi);

        // Category, status and the word text go to joinNonBlank in that order, which is the order
        // they appear in the tag line.
        tagText.setText(DateFormatUtil.joinNonBlank(new String[]{bean.getCategoryName(), bean.getBookStatus(), wordsStr}));
        // A blank description becomes an empty string; any other description is trimmed before
        // display.
        descText.setText(FormatUtils.isBlank(bean.getDescription()) ? "" : bean.getDescription().trim());


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The bean is captured as final, so a tap opens the book bound last; the detail
                // screen must read the same "ShowBookDetailItem" extra key.
                ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(bean);
                Intent intent = new Intent();
                intent.setClass(view.getContext(), QDBookDetailActivity.class);
                intent.putExtra("ShowBookDetailItem", showBookDetailItem);
                view.getContext().startActivity(intent);
            }
        });
    }
}
