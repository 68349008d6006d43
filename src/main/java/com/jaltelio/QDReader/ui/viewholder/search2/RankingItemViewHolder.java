/*
 * Binds a single book row of a ranking list from a RankingRightItem. The caller must set the item,
 * position and context before calling bind. bind loads the cover, builds a numbered title, shows
 * the description and author, and joins category, status and an extra stat into one dot-separated
 * info line. The book id is stored as the row's tag. The click listener reads it back and opens
 * the book detail activity using the context that was set.
 */
package com.jaltelio.QDReader.ui.viewholder.search2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.RankingRightItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class RankingItemViewHolder extends BaseViewHolder {

    /**
     * Set through setContext and used only when a click starts the detail activity. It must be
     * non-null by the time the row is tapped.
     */
    Context context;
    /**
     * A zero-based rank, shown one-based in the title.
     */
    private int position;
    private RankingRightItem item;

    private ImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView infoView;
    private TextView descriptionView;
    private View unitView;
    private View dividingLine;
    private View gapView;
    private TextView indexView;
    private String divider;

    public RankingItemViewHolder(View itemView) {
        super(itemView);
        coverView = (ImageView) itemView.findViewById(R.id.bookstore_booklist_item_cover);
        nameView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_name);
        authorView = (TextView) itemView.findViewById(R.id.book_base_author);
        infoView = (TextView) itemView.findViewById(R.id.book_base_info);
        descriptionView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_description);
        unitView = itemView.findViewById(R.id.bookstore_booklist_item_unit);
        dividingLine = itemView.findViewById(R.id.dividing_line);
        gapView = itemView.findViewById(R.id.gap);
        indexView = (TextView) itemView.findViewById(R.id.ranking_item_index);
        // The separator string placed between the parts of the info line.
        divider = itemView.getContext().getString(R.string.divider_dot);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setItem(RankingRightItem item) {
        this.item = item;
    }

    public void bind() {
        // If no item has been set, the views keep whatever a previous bind put in them.
        if (item == null) {
            return;
        }
        long bookId = item.BookId;
        // A cover is loaded only for positive ids. Books with IsOutBook equal to 1 use the
        // separate non-native cover URL and placeholder.
        if (bookId > 0) {
            if (item.IsOutBook == 1) {
                GlideLoaderUtil.loadWithPlaceholder(coverView, Urls.getNotQdCoverImageUrl(bookId), R.drawable.default_bookcover_for_notqd, R.drawable.default_bookcover_for_notqd);
            } else {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK,bookId, coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            }
        }

        // The id is stored as a boxed Long, which the click listener unboxes with its (long) cast.
        rootView.setTag(bookId);
        indexView.setVisibility(View.GONE);
        StringBuilder sb = new StringBuilder();
        // Example: position 0 with BookName "X" gives "1.X".
        sb.append(String.valueOf(position + 1)).append(".").append(item.BookName);
        nameView.setText(sb.toString());


        String description = item.BookDescription;
        // Both an empty string and the literal text "null", compared without regard to case, count
        // as having no description.
        if (description == null || "".equalsIgnoreCase(description) || "null".equalsIgnoreCase(description)) {
            descriptionView.setText("");
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(DateFormatUtil.stripLineBreaks(description));
        }
        String authorName = item.AuthorName;
        // When the author is missing, the author view keeps its previous text.
        if ("".equals(authorName) || authorName == null) {
            Logger.d("no AuthorName");
        } else {
            authorView.setText(authorName);
        }

        StringBuilder infoBuilder = new StringBuilder();
        //分类
        String category = item.BookCategory;
        if ("".equals(category) || category == null) {
            Logger.d("no CategoryName");
        } else {
            // Category is preceded by the divider only when the author name is not blank.
            if (!FormatUtils.isBlank(authorName)) {
                infoBuilder.append(divider);
            }
            infoBuilder.append(category);
        }

        //连载
        String status = item.BookStatus;
        if ("".equals(status) || status == null) {
            Logger.d("no BookStatus");
        } else {
            // Status is always preceded by the divider. If there is no category, the info line
            // therefore begins with the divider.
            infoBuilder.append(divider).append(status);
        }

        // Joins the formatted ExtraValue with its unit label ExtraName.
        String time = DateFormatUtil.formatBigCount(item.ExtraValue) + item.ExtraName;
        if ("".equals(time) || time == null) {
            Logger.d("no BookStatus");
        } else {
            infoBuilder.append(divider).append(time);
        }

        String tags = infoBuilder.toString();
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(tags);

        // The unit view and the gap are always hidden, and the dividing line is always shown,
        // whatever the row.
        unitView.setVisibility(View.GONE);
        dividingLine.setVisibility(View.VISIBLE);
        gapView.setVisibility(View.GONE);

        rootView.setOnClickListener(itemClickListener);
    }

    /**
     * item点击事件
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the id that bind stored as the tag on this same root view.
            long bookId = (long) v.getTag();

            ShowBookDetailItem item = new ShowBookDetailItem(bookId);
            Intent intent = new Intent();
            intent.setClass(context, QDBookDetailActivity.class);
            intent.putExtra("ShowBookDetailItem", item);
            context.startActivity(intent);
        }
    };
}
