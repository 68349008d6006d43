/*
 * Binds one BookLibraryItem into a list row and opens the matching detail screen when the row is
 * tapped. bindBook chooses one of three layouts from the book-type value: comic, audio, or
 * anything else treated as a text book. That choice sets the cover width and cover loader, and
 * decides where the order value appears. bindBook then builds a dot-separated info line from
 * category, status and a count. The book id and type are kept in fields, so onClick can route to
 * the audio, comic or book detail activity without holding the item.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookLibraryItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.view.AudioPlayCountView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class BookItemViewHolder extends BaseViewHolder implements View.OnClickListener {

    private ImageView coverView;
    private AudioPlayCountView audioCountView;
    private TextView orderValuesView;
    private TextView nameView;
    private TextView authorView;
    private TextView infoView;
    private TextView briefView;

    private Context context;

    /**
     * Written by bindBook and read by onClick. A null item returns early and leaves the previous
     * row's values here, so a tap then opens that earlier book.
     */
    private int bookType;
    private long bookId;

    public BookItemViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        initViews();
        // The holder itself handles taps on the whole row; onClick relies only on the bookType and
        // bookId fields.
        rootView.setOnClickListener(this);
    }

    private void initViews() {
        coverView = (ImageView) rootView.findViewById(R.id.ivBookCover);
        audioCountView = (AudioPlayCountView) rootView.findViewById(R.id.layoutAudio);
        orderValuesView = (TextView) rootView.findViewById(R.id.tvOrderValues);
        nameView = (TextView) rootView.findViewById(R.id.tvBookName);
        authorView = (TextView) rootView.findViewById(R.id.tvAuthor);
        infoView = (TextView) rootView.findViewById(R.id.tvInfo);
        briefView = (TextView) rootView.findViewById(R.id.tvBookBrief);
    }

    public void bindBook(final BookLibraryItem item, final int bookType) {
        if (item == null) {
            return;
        }
        bookId = item.getQDBookId();
        this.bookType = bookType;
        // The cover's params are cast to FrameLayout.LayoutParams, so the cover must sit directly
        // inside a FrameLayout or this cast throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        // Comic and text covers are 66dp wide and audio covers 88dp. The width is written on every
        // bind because one holder can be reused for rows of different types.
        if (bookType == QDBookType.COMIC.getValue()) {
            layoutParams.width = DensityUtil.dp2px(66.0f);
            coverView.setLayoutParams(layoutParams);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, item.getQDBookId(), coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            audioCountView.setVisibility(View.GONE);
            orderValuesView.setVisibility(View.GONE);
        } else if (bookType == QDBookType.AUDIO.getValue()) {
            layoutParams.width = DensityUtil.dp2px(88.0f);
            coverView.setLayoutParams(layoutParams);
            // Audio covers use the square placeholder for both loading and error, unlike the other
            // two branches.
            GlideLoaderUtil.loadCoverWithScaleType(GlideLoaderUtil.CoverType.AUDIO, item.getQDBookId(), coverView, R.drawable.defaultcover_square
                    , R.drawable.defaultcover_square, 2);
            audioCountView.setPlayCount(item.getPlayerCount(), false);
            orderValuesView.setVisibility(View.GONE);
        } else {
            layoutParams.width = DensityUtil.dp2px(66.0f);
            coverView.setLayoutParams(layoutParams);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.getQDBookId(), coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            // Only text books show the order value in its own view; comics and audio instead fold
            // it into the info line further down.
            orderValuesView.setText(item.getOrderExtra());
            TextViewUtil.applyRegularFont(orderValuesView);
            audioCountView.setVisibility(View.GONE);
            orderValuesView.setVisibility(View.VISIBLE);
        }
        nameView.setText(item.getBookName());

        // The author has its own view, yet a blank author decides whether a divider precedes the
        // category. Status and the final count always get a leading divider, so with no category
        // the line starts with one. Example: a text book with category, status and 12000 words
        // yields category, dot, status, dot, then formatted 12000 followed by the zi string.
        StringBuilder builder = new StringBuilder();
        authorView.setText(item.getAuthorName());
        if (!FormatUtils.isBlank(item.getCategoryName())) {
            if (!FormatUtils.isBlank(item.getAuthorName())) {
                builder.append(getStringById(R.string.divider_dot));
            }
            builder.append(item.getCategoryName());
        }

        if (!FormatUtils.isBlank(item.getStatus())) {
            builder.append(getStringById(R.string.divider_dot)).append(item.getStatus());
        }

        // Comic and audio rows show the order value when it is not blank. Otherwise they show a
        // formatted popularity count followed by the renqi string. Every other type shows a
        // formatted word count followed by the zi string.
        if (bookType == QDBookType.COMIC.getValue() || bookType == QDBookType.AUDIO.getValue()) {
            if (!FormatUtils.isBlank(item.getOrderExtra())) {
                builder.append(getStringById(R.string.divider_dot)).append(item.getOrderExtra());
            } else {
                builder.append(getStringById(R.string.divider_dot)).append(String.format("%1$s%2$s", NumberFormatUtil.formatCount(item.getPopularityValues()), getStringById(R.string.renqi)));
            }
        } else {
            builder.append(getStringById(R.string.divider_dot)).append(NumberFormatUtil.formatCount(item.getWordsCount())).append(context.getString(R.string.zi));
        }

        infoView.setText(builder.toString());
        briefView.setText(item.getDescription());
    }

    @Override
    public void onClick(View v) {
        // The audio screen takes the id as a long and the comic screen as its decimal string. Any
        // other type is wrapped in a ShowBookDetailItem.
        if (bookType == QDBookType.AUDIO.getValue()) {
            QDAudioDetailActivity.start(context, bookId);
        } else if (bookType == QDBookType.COMIC.getValue()) {
            DalsaTorDetailActivity.start(context, String.valueOf(bookId));
        } else {
            ShowBookDetailItem showBookDetailItem = new ShowBookDetailItem(bookId);
            QDBookDetailActivity.start(context, showBookDetailItem);
        }
    }

    /**
     * Falls back to an empty string when no context is held, so the info line still builds, just
     * without labels.
     */
    private String getStringById(int id) {
        return context == null ? "" : context.getString(id);
    }
}
