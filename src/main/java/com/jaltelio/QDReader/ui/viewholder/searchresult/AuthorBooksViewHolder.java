/*
 * Binds one search-result row for a comic. The constructor looks up the row's cover, title,
 * author, info, count and description views. bind() fills them from the inherited item and
 * highlights the inherited keyword wherever a field contains it. A tap on the row passes the
 * inherited position to the inherited listener. bind() must run after item and keyword are set;
 * with a null item it only sets the row's tag to null.
 */
package com.jaltelio.QDReader.ui.viewholder.searchresult;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

public class AuthorBooksViewHolder extends SearchItemViewHolder implements View.OnClickListener {

    /**
     * Called for a tap anywhere on the row, because the constructor registers this holder as the
     * row view's click listener.
     */
    @Override
    public void onClick(View view) {
        // With no listener set, a tap does nothing.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public AuthorBooksViewHolder(View itemView) {
        super(itemView);
        coverImage = (ImageView) itemView.findViewById(R.id.bookstore_booklist_item_cover);
        nameText = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_name);
        audioIcon = (ImageView) itemView.findViewById(R.id.bookstore_booklist_item_audio);
        comicIcon = (ImageView) itemView.findViewById(R.id.bookstore_booklist_item_comic);
        authorText = (TextView) itemView.findViewById(R.id.book_base_author);
        infoText = (TextView) itemView.findViewById(R.id.book_base_info);
        orderText = (TextView) itemView.findViewById(R.id.book_order_info);
        descText = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_description);
        statusText = (TextView) itemView.findViewById(R.id.bookstore_booklist_bookstatus);
        rateText = (TextView) itemView.findViewById(R.id.recommendRate);

        // Keeps the row view so the constructor can attach the click handler to it and bind() can
        // tag it with the item.
        itemView2 = itemView;

        dividerLine = itemView.findViewById(R.id.dividing_line);
        gapView = itemView.findViewById(R.id.gap);

        itemView2 .setOnClickListener(this);
    }

    @Override
    public void bind() {
        if(item != null){
            // The cover loads as the COMIC type, keyed by CmId rather than a book id.
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, item.CmId, coverImage,
                    R.drawable.defaultcover, R.drawable.defaultcover);
            // This row type always hides the recommend-rate, audio, comic and status views.
            rateText.setVisibility(View.GONE);

            if (TextUtils.isEmpty(keyword)) {
                nameText.setText(item.ComicName);
            } else {
                // Only a name that contains the keyword goes through highlightText; otherwise
                // plain text is set, so a view reused from an earlier row always gets fresh text.
                if (item.ComicName.contains(keyword)) {
                    DateFormatUtil.highlightText(item.ComicName, keyword, nameText);
                } else {
                    nameText.setText(item.ComicName);
                }
            }
            audioIcon.setVisibility(View.GONE);
            comicIcon.setVisibility(View.GONE);

            // The info line joins category, status and extra tag with divider. The author is shown
            // in its own view and is not added here.
            StringBuilder infoBuilder = new StringBuilder();
            if (!"".equals(item.AuthorName) && item.AuthorName != null) {
                if (item.AuthorName.contains(keyword)) {
                    DateFormatUtil.highlightText(item.AuthorName, keyword, authorText);
                } else {
                    authorText.setText(item.AuthorName);
                }
            } else {
                Logger.d("no AuthorName");
                authorText.setText("");
            }

            if (!"".equals(item.CategoryName) && item.CategoryName != null) {
                // The category gets a leading divider only when AuthorName is not blank, while
                // status and extra tag always get one. For example, a set author, category X and
                // status Y give divider+X+divider+Y.
                if (!FormatUtils.isBlank(item.AuthorName)) {
                    infoBuilder.append(divider);
                }
                infoBuilder.append(item.CategoryName);
            } else {
                Logger.d("no CategoryName");
            }

            if (!"".equals(item.BookStatus) && item.BookStatus != null) {
                infoBuilder.append(divider).append(item.BookStatus);
            } else {
                Logger.d("no BookStatus");
            }

            if (!"".equals(item.ExtraTag) && item.ExtraTag != null) {
                infoBuilder.append(divider).append(item.ExtraTag);
            } else {
                Logger.d("no ExtraTag");
            }
            String infoString = infoBuilder.toString();
            // Highlighting applies to the joined string, so a keyword can match across the
            // dividers as well as inside a single field.
            if (infoString.contains(keyword)) {
                DateFormatUtil.highlightText(infoString, keyword, infoText);
            } else {
                infoText.setText(infoString);
            }

            StringBuilder orderCountBuilder = new StringBuilder();
            // Only one count is shown, chosen in priority order: ExtValues text, then a nonzero
            // Staticscore formatted by formatCount, then a nonzero SectionCount. When all three
            // are absent the text is empty; otherwise it starts with divider.
            if(item.ExtValues != null && !FormatUtils.isBlank(item.ExtValues)){
                orderCountBuilder.append(divider).append(item.ExtValues);
            } else if (item.Staticscore != 0) {
                orderCountBuilder.append(divider).append(String.format(context.getString(R.string.format_renqi_count), NumberFormatUtil.formatCount(item.Staticscore)));
            } else if (item.SectionCount != 0) {
                orderCountBuilder.append(divider).append(String.format(context.getString(R.string.format_hua_count), String.valueOf(item.SectionCount)));
            }

            orderText.setText(orderCountBuilder.toString());

            statusText.setVisibility(View.GONE);

            descText.setLineSpacing(0, 1.1f);

            // The keyword test uses the untrimmed Intro, but the displayed text is always trimmed.
            if (TextUtils.isEmpty(keyword)) {
                descText.setText(item.Intro.trim());
            } else {
                if (item.Intro.contains(keyword)) {
                    DateFormatUtil.highlightText(item.Intro.trim(), keyword, descText);
                } else {
                    descText.setText(item.Intro.trim());
                }
            }

            dividerLine.setVisibility(View.VISIBLE);
            gapView.setVisibility(View.GONE);
        }
        // Runs even when item is null, so a reused row never keeps a tag from a previous item.
        itemView2.setTag(item);
    }

    private ImageView coverImage;
    private TextView nameText;
    private ImageView audioIcon;
    private ImageView comicIcon;
    private TextView authorText;
    private TextView infoText;
    private TextView orderText;
    private TextView descText;
    private TextView statusText;
    private TextView rateText;
    private View itemView2;

    private View dividerLine;
    private View gapView;
}
