/*
 * Renders one book entry as a cover, a name and a one-line info string, and opens the book's
 * detail page when the row is tapped. bind fills the views from a BookPartItem and caches the book
 * id and type. onClick later passes those cached values to ActivityLauncher.openBookDetailByType,
 * so a tap before any non-null bind uses their default of 0. Every resource string is read through
 * getResString, which uses the row view's context.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookPartItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.QDBookTypeHelper;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerViewHolder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ActivityLauncher;

public class BookPartViewHolder extends BaseRecyclerViewHolder implements View.OnClickListener {
    private ImageView coverImage;
    private TextView nameText, infoText;
    private long bookId;
    private int bookType;
    private View contentView;
    public BookPartViewHolder(View rootView) {
        super(rootView);
        this.contentView = rootView;
        initViews();
        // The listener goes on the whole row, and onClick acts only when the clicked view is that
        // same row.
        this.contentView.setOnClickListener(this);
    }

    private void initViews() {
        coverImage = (ImageView) contentView.findViewById(R.id.ivBookCover);
        nameText = (TextView) contentView.findViewById(R.id.tvBookName);
        infoText = (TextView) contentView.findViewById(R.id.tvBookInfo);
        TextView tvMore = (TextView) contentView.findViewById(R.id.tvMore);
        // This label is set once at construction and is not changed by bind.
        tvMore.setText(getResString(R.string.zuopinxiangqing));
    }

    public void bind(BookPartItem item) {
        // A null item leaves the previous content and cached ids in place.
        if (item == null) {
            return;
        }

        QDBookTypeHelper.setBookCover(item.getQDBookId(), item.getBookType(), coverImage);

        this.nameText.setText(item.getBookName());

        StringBuilder infoStr = new StringBuilder();
        // The author goes first with no separator. If it is empty, the length checks below also
        // skip the separator before the next part.
        infoStr.append(item.getAuthorName());

        // Category and status each get a divider_dot only when text already precedes them. For
        // example, author A, a blank category and status S give A, divider, S.
        if (!FormatUtils.isBlank(item.getCategoryName())) {
            if (infoStr.length() > 0) {
                infoStr.append(getResString(R.string.divider_dot));
            }
            infoStr.append(item.getCategoryName());
        }

        if (!FormatUtils.isBlank(item.getStatus())) {
            if (infoStr.length() > 0) {
                infoStr.append(getResString(R.string.divider_dot));
            }
            infoStr.append(item.getStatus());
        }

        // The count depends on the type: audio shows the raw chapter count with R.string.ji, comic
        // shows the chapter count through DateFormatUtil.formatCount with R.string.hua, and any
        // other type shows the word count through NumberFormatUtil.formatCount with R.string.zi.
        // Unlike the parts above, this one always adds a leading divider.
        if (item.getBookType() == QDBookType.AUDIO.getValue()) {
            infoStr.append(getResString(R.string.divider_dot))
                    .append(item.getChapterCount())
                    .append(getResString(R.string.ji));
        } else if (item.getBookType() == QDBookType.COMIC.getValue()) {
            infoStr.append(getResString(R.string.divider_dot))
                    .append(DateFormatUtil.formatCount(item.getChapterCount()))
                    .append(getResString(R.string.hua));
        } else {
            infoStr.append(getResString(R.string.divider_dot))
                    .append(NumberFormatUtil.formatCount(item.getWordsCount()))
                    .append(getResString(R.string.zi));
        }
        infoText.setText(infoStr);
        // Cached for onClick, which has no access to the item.
        bookId = item.getQDBookId();
        bookType = item.getBookType();
    }

    @Override
    public void onClick(View view) {
        if (view == contentView) {
            ActivityLauncher.openBookDetailByType(contentView.getContext(), bookId, bookType);
        }
    }

    private String getResString(int res) {
        // Yields an empty string when there is no view or context, so callers never receive null.
        Context c = contentView == null ? null : contentView.getContext();
        return c != null ? c.getResources().getString(res) : "";
    }
}
