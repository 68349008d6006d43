/*
 * Shows one book in the user's comment list: its cover, its name, and a summary of how many
 * chapter comments and book reviews the user wrote for it. bindData saves the book id, type, name
 * and a flag into fields and sets the row's padding by position. The holder handles its own row
 * clicks. A click on the row uses the saved fields to start MyCommentDetailActivity, so the fields
 * always describe the most recently bound item.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.CommentMineItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.QDBookTypeHelper;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MyCommentDetailActivity;

public class MyCommentViewHolder extends AbstractBindViewHolder {
    private ImageView coverView;
    private ImageView coverIconView;
    private TextView nameView;
    private TextView infoView;

    /**
     * These four fields are kept from the last bindData call so that a later click opens the right
     * book.
     */
    private long bookId;
    private String bookName;
    private int bookType;
    private boolean jingPai;

    private int smallPadding = DensityUtil.dpToPx(8.0f);
    /**
     * Twice the 8 dp small padding, used for the sides and for the top of the first row.
     */
    private int largePadding = smallPadding * 2;

    public MyCommentViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        coverView = (ImageView) itemView.findViewById(R.id.ivBookCover);
        coverIconView = (ImageView) itemView.findViewById(R.id.ivBookCoverIcon);
        nameView = (TextView) itemView.findViewById(R.id.tvBookName);
        infoView = (TextView) itemView.findViewById(R.id.tvInfo);
        // The holder listens to its own row; onClick filters on the view.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, Object data) {
        if (data != null) {
            // Only position 0 gets the larger top padding, which adds extra space above the first
            // row; every row gets the small bottom padding.
            itemView.setPadding(largePadding, position == 0 ? largePadding : smallPadding, largePadding, smallPadding);
            bookId = ((CommentMineItem) data).getQDBookId();
            bookType = ((CommentMineItem) data).getBookType();
            bookName = ((CommentMineItem) data).getBookName();
            jingPai = ((CommentMineItem) data).isJingPai();

            QDBookTypeHelper.setBookCover(bookId, bookType, coverView);

            // Each branch leaves the icon view hidden; the audio and comic branches also set the
            // icon's drawable first.
            if(bookType == QDBookType.AUDIO.getValue()) {
                coverIconView.setImageResource(R.drawable.v7_ic_tingshu_baise);
                coverIconView.setVisibility(View.GONE);
            } else if(bookType == QDBookType.COMIC.getValue()) {
                coverIconView.setImageResource(R.drawable.v7_ic_manhua_baise);
                coverIconView.setVisibility(View.GONE);
            } else {
                coverIconView.setVisibility(View.GONE);
            }
            nameView.setText(bookName);

            int chapterCount = ((CommentMineItem) data).getChapterCommentCount();
            int bookCount = ((CommentMineItem) data).getBookCommentCount();
            StringBuilder builder = new StringBuilder();
            // Each count is added only when positive, and the divider only when both are present.
            // For example, 3 chapter comments and 2 reviews give "3" + chapter label + divider +
            // "2" + review label; with both at 0 the info text is empty.
            if(chapterCount > 0) {
                builder.append(chapterCount).append(getString(R.string.benzhangshuo));
            }
            if(bookCount > 0) {
                if(builder.length() > 0) {
                    builder.append(getString(R.string.divider_dot));
                }
                builder.append(bookCount).append(getString(R.string.shu_ping));
            }
            infoView.setText(builder.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if(v == itemView) {
            openDetail();
        }
    }

    private void openDetail() {
        Context context = getContext();
        // The start call is skipped when no context is available.
        if(context != null) {
            MyCommentDetailActivity.start(context, bookId, bookType, bookName, jingPai);
        }
    }
}
