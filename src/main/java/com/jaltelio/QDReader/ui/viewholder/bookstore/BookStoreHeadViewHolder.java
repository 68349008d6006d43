/*
 * Shows the header card of a recommended book list: its name, description, item count and up to
 * three overlapping covers. Tapping the card opens the recommendation square, but only after
 * bindHead has stored the item the click listener needs.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreHeadItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDRecomSquareActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.widget.QDTripleOverloppedImageView;

public class BookStoreHeadViewHolder extends BaseViewHolder {

    private LinearLayout rootLayout;
    private QDTripleOverloppedImageView coverView;
    private TextView nameText;
    private TextView briefText;
    private TextView countText;

    private BookStoreHeadItem headItem;

    public BookStoreHeadViewHolder(View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.layoutRoot);
        coverView = itemView.findViewById(R.id.qdivCover);
        nameText = itemView.findViewById(R.id.tvName);
        briefText = itemView.findViewById(R.id.tvBrief);
        countText = itemView.findViewById(R.id.txvCount);

        rootLayout.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run right after super(), so this listener already exists when the
     * constructor attaches it. Clicks are ignored when the fast-click check trips or before any
     * head is bound. Otherwise the square opens and the click is tracked with the head's TagId.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ClickUtil.isFastClick() && headItem != null) {
                Intent intent = new Intent(rootView.getContext(), QDRecomSquareActivity.class);
                rootView.getContext().startActivity(intent);
                UedasUidLoader.track("qd_C132", false,
                        new IdNamePair(20162014, String.valueOf(headItem.TagId)));
            }
        }
    };

    public void bindHead(BookStoreHeadItem head) {
        // A null head is ignored, leaving the previous binding on screen.
        if (head != null) {
            headItem = head;
            // A blank Name gives an empty title instead of the formatted string.
            String title = FormatUtils.isBlank(head.Name) ? ""
                    : String.format(rootView.getResources().getString(R.string.category_recombooklist), head.Name);
            nameText.setText(title);
            briefText.setText(head.Des);

            countText.setText(String.valueOf(head.Count));
            // 封面
            if (head.booksInList != null && head.booksInList.size() == 1) {
                // Cover slots are filled from the first three books in the order index 1, 0, 2, so
                // a single book lands in the middle slot. -1 is passed for any slot without a
                // book, and books past the third are not shown.
                coverView.setBookCovers(-1, head.booksInList.get(0).QDBookId, -1);
            } else if (head.booksInList != null && head.booksInList.size() == 2) {
                coverView.setBookCovers(head.booksInList.get(1).QDBookId, head.booksInList.get(0).QDBookId, -1);
            } else if (head.booksInList != null && head.booksInList.size() >= 3) {
                coverView.setBookCovers(head.booksInList.get(1).QDBookId, head.booksInList.get(0).QDBookId,
                        head.booksInList.get(2).QDBookId);
            } else {
                coverView.setBookCovers(-1, -1, -1);
            }
        }
    }
}
