/*
 * Fills an audio book row in the search results: cover, name, an info line, an order line, play
 * count and description. The search keyword is highlighted wherever it appears. There are two
 * binding paths. bind() reads the inherited item and shows author, category and status plus one
 * ranking figure. bindSearchItem takes a SearchItem and packs more figures into the info line.
 * Both set the row's tag to the item, and a tap reports the holder's position to the inherited
 * listener.
 */
package com.jaltelio.QDReader.ui.viewholder.searchresult;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

public class SearchBookHolder extends SearchItemViewHolder implements View.OnClickListener {

    private View rootView;

    private ImageView coverView;
    private TextView nameView;
    private TextView infoView;
    private TextView orderInfoView;
    private TextView descriptionView;
    private TextView statusView;
    private TextView playCountView;

    private View dividerLine;

    public SearchBookHolder(View itemView) {
        super(itemView);
        coverView = (ImageView) itemView.findViewById(R.id.audio_item_cover);
        nameView = (TextView) itemView.findViewById(R.id.audio_item_name);
        infoView = (TextView) itemView.findViewById(R.id.book_base_info);
        orderInfoView = (TextView) itemView.findViewById(R.id.book_order_info);
        descriptionView = (TextView) itemView.findViewById(R.id.audio_item_description);
        statusView = (TextView) itemView.findViewById(R.id.audio_status);
        playCountView = (TextView) itemView.findViewById(R.id.tvPlayCount);
        rootView = itemView;
        dividerLine = itemView.findViewById(R.id.dividing_line);

        // The holder itself is the click listener, registered once here rather than on every bind.
        rootView.setOnClickListener(this);
    }

    @Override
    public void bind() {

        if (item != null) {
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, item.AudioId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            TextViewUtil.applyRegularFont(playCountView);
            // With no keyword the name is shown plain. With a keyword, highlightText runs only
            // when the name contains it.
            if (TextUtils.isEmpty(keyword)) {
                nameView.setText(item.BookName);
            } else {
                if (item.BookName.contains(keyword)) {
                    DateFormatUtil.highlightText(item.BookName, keyword, nameView);
                } else {
                    nameView.setText(item.BookName);
                }
            }
            // Each part after the author is prefixed with divider, and missing parts are skipped
            // and logged. With no author, category "C" and status "S", the line is
            // divider+"C"+divider+"S", so it starts with the divider.
            StringBuilder sbInfo = new StringBuilder();

            if ("".equals(item.AuthorName) || item.AuthorName == null) {
                Logger.d("no AuthorName");
            } else {
                sbInfo.append(item.AuthorName);
            }
            if ("".equals(item.CategoryName) || item.CategoryName == null) {
                Logger.d("no CategoryName");
            } else {
                sbInfo.append(divider).append(item.CategoryName);
            }

            if ("".equals(item.BookStatus) || item.BookStatus == null) {
                Logger.d("no BookStatus");
            } else {
                sbInfo.append(divider).append(item.BookStatus);
            }
            String info = sbInfo.toString();
            // String.contains returns true for an empty keyword, so an empty keyword also goes
            // through highlightText here.
            if (info.contains(keyword)) {
                DateFormatUtil.highlightText(info, keyword, infoView);
            } else {
                infoView.setText(info);
            }

            StringBuilder order_info = new StringBuilder();
            // When ExtValues is not blank, it replaces the computed figure. Otherwise the
            // popularity count is shown if non-zero, then the section count if non-zero, and if
            // both are zero the line stays empty. Any text placed here starts with divider.
            if (item.ExtValues == null || FormatUtils.isBlank(item.ExtValues)) {

                if (item.Staticscore != 0) {
                    order_info.append(divider)
                            .append(String.format(context.getString(R.string.format_renqi_count), NumberFormatUtil.formatCount(item.Staticscore)));
                } else if (item.SectionCount != 0) {
                    order_info.append(divider)
                            .append(String.format(context.getString(R.string.format_hua_count), String.valueOf(item.SectionCount)));
                }
            } else {
                order_info.append(divider).append(item.ExtValues);
            }
            orderInfoView.setText(order_info.toString());


            playCountView.setText(NumberFormatUtil.formatCount(item.AudioPlayCount));

            statusView.setVisibility(View.GONE);

            // The 1.1 spacing multiplier is applied in this path, while bindSearchItem leaves the
            // spacing unchanged.
            descriptionView.setLineSpacing(0, 1.1f);
            if (TextUtils.isEmpty(keyword)) {
                descriptionView.setText(item.Description.trim());
            } else {
                // The containment test uses the untrimmed description, while the highlighted text
                // is trimmed.
                if (item.Description.contains(keyword)) {
                    DateFormatUtil.highlightText(item.Description.trim(), keyword, descriptionView);
                } else {
                    descriptionView.setText(item.Description.trim());
                }
            }
            dividerLine.setVisibility(View.VISIBLE);
        }
        // The tag is set even when item is null, which replaces any item a recycled row still
        // held.
        rootView.setTag(item);
    }

    /**
     * The parameter shadows the inherited item, so the given SearchItem is bound without being
     * stored; only the row tag keeps it. The info line adds the extra tag, word count, section
     * count and popularity, and each is skipped when missing or zero. orderInfoView is not touched
     * in this path.
     */
    public void bindSearchItem(SearchItem item) {
        if (item != null) {

            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, item.AudioId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);

            if (TextUtils.isEmpty(keyword)) {
                nameView.setText(item.BookName);
            } else {
                if (item.BookName.contains(keyword)) {
                    DateFormatUtil.highlightText(item.BookName, keyword, nameView);
                } else {
                    nameView.setText(item.BookName);
                }
            }
            StringBuilder sbInfo = new StringBuilder();

            if ("".equals(item.AuthorName) || item.AuthorName == null) {
                Logger.d("no AuthorName");
            } else {
                sbInfo.append(item.AuthorName);
            }
            if ("".equals(item.CategoryName) || item.CategoryName == null) {
                Logger.d("no CategoryName");
            } else {
                sbInfo.append(divider).append(item.CategoryName);
            }

            if ("".equals(item.BookStatus) || item.BookStatus == null) {
                Logger.d("no BookStatus");
            } else {
                sbInfo.append(divider).append(item.BookStatus);
            }

            if ("".equals(item.ExtraTag) || item.ExtraTag == null) {
                Logger.d("no ExtraTag");
            } else {
                sbInfo.append(divider).append(item.ExtraTag);
            }

            if (item.WordsCount == 0) {
                Logger.d("no WordsCount");
            } else {
                sbInfo.append(divider).append(DateFormatUtil.formatCount((int) item.WordsCount));
            }

            if (item.SectionCount == 0) {
                Logger.d("no SectionCount");
            } else {
                sbInfo.append(divider)
                        .append(String.format(context.getString(R.string.format_hua_count), String.valueOf(item.SectionCount)));
            }

            if (item.Staticscore == 0) {
                Logger.d("no Staticscore");
            } else {
                sbInfo.append(divider)
                        .append(String.format(context.getString(R.string.format_renqi_count), NumberFormatUtil.formatCount(item.Staticscore)));
            }
            String info = sbInfo.toString();
            if (info.contains(keyword)) {
                DateFormatUtil.highlightText(info, keyword, infoView);
            } else {
                infoView.setText(info);
            }
            // This path shows the raw play count, while bind() formats it with NumberFormatUtil.
            playCountView.setText(String.valueOf(item.AudioPlayCount));
            statusView.setVisibility(View.GONE);

            if (TextUtils.isEmpty(keyword)) {
                descriptionView.setText(item.Description.trim());
            } else {
                if (item.Description.contains(keyword)) {
                    DateFormatUtil.highlightText(item.Description.trim(), keyword, descriptionView);
                } else {
                    descriptionView.setText(item.Description.trim());
                }
            }
            dividerLine.setVisibility(View.VISIBLE);
        }
        rootView.setTag(item);
    }


    @Override
    public void onClick(View v) {
        // position and listener come from the superclass, and nothing happens when no listener is
        // set.
        if (listener != null) {
            listener.onItemClick(position);
        }
    }
}
