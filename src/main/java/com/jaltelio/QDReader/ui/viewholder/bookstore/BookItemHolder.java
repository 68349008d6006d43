/*
 * Fills one book row from a BookStoreItem with a cover, the name, a "·"-joined tag line that ends
 * in the word count, and a description led by a quote-mark image. Tapping the row opens the book
 * detail screen. bindBook does all of this on every call, so the same holder can show another book
 * by calling it again.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.util.BitmapSpan;

public class BookItemHolder
        extends BaseViewHolder {
    private Context context;
    private ImageView coverImage;
    private TextView descText;
    private View divider;
    private TextView nameText;
    private TextView tagText;

    public BookItemHolder(Context c, View rootView) {
        super(rootView);

        this.context = c;

        this.coverImage = ((ImageView) this.itemView.findViewById(R.id.ivCover));
        this.nameText = ((TextView) this.itemView.findViewById(R.id.tvBookName));
        this.tagText = ((TextView) this.itemView.findViewById(R.id.tvBookTag));
        this.descText = ((TextView) this.itemView.findViewById(R.id.tvDesc));
        this.divider = this.itemView.findViewById(R.id.divide);
    }

    public void bindBook(final BookStoreItem item) {
        // A null item leaves every view as the previous bind left it.
        if (item == null) {
            return;
        }
        // The cover is looked up by BookId, with defaultcover passed for both drawable arguments.
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.BookId, this.coverImage, R.drawable.defaultcover, R.drawable.defaultcover);

        this.nameText.setText(TextUtils.isEmpty(item.BookName) ? "" : item.BookName);
        // Author, category and status are each added only when non-empty, with "·" between them,
        // and the word count always comes last. Example: author "A", no category and status "S"
        // give "A·S·", then the formatted count and "字". With all three empty, only the count
        // remains.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(item.AuthorName)) {
            builder.append(item.AuthorName);
        }
        if (!TextUtils.isEmpty(item.CategoryName)) {
            if (builder.length() > 0) {
                builder.append("·");
            }
            builder.append(item.CategoryName);
        }
        if (!TextUtils.isEmpty(item.BookStatus)) {
            if (builder.length() > 0) {
                builder.append("·");
            }
            builder.append(item.BookStatus);
        }
        if (builder.length() > 0) {
            builder.append("·");
        }
        builder.append(new StringBuilder().append(NumberFormatUtil.formatCount(item.WordsCount)).append("字").toString());
        this.tagText.setText(builder.toString());

        SpannableStringBuilder sb = new SpannableStringBuilder();
        Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.v7_ic_xiayinhao_huise);
        BitmapSpan span = new BitmapSpan(this.context, bitmap);

        // The leading space is a one-character slot that the span set on the next lines draws the
        // image over, so the description text starts at index 1.
        sb.append(" " + item.Description);

        sb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.descText.setText(sb);

        // The listener is replaced on every bind and captures this call's item, so a tap opens the
        // book bound last, converted to a ShowBookDetailItem.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    ShowBookDetailItem b = new ShowBookDetailItem(item);
                    QDBookDetailActivity.start(BookItemHolder.this.context, b);
                }
            }
        });
    }
}
