/*
 * Binds one recommended book list row: a ranked name, a line with author, book count and collect
 * count, three overlapped covers, and a click that opens the list's detail screen using the list's
 * cell id.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDRecomBookListItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.widget.QDTripleOverloppedImageView;

public class RecomBookListHolder extends BaseViewHolder {

    private Context context;

    public TextView nameView;
    public TextView countView;
    public QDTripleOverloppedImageView coverView;

    public RecomBookListHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        coverView = (QDTripleOverloppedImageView) itemView.findViewById(R.id.qdivCover);
        nameView = (TextView) itemView.findViewById(R.id.tvName);
        countView = (TextView) itemView.findViewById(R.id.tvCount);
    }

    public void bind(final QDRecomBookListItem item, int position) {
        // The string resource takes the author name, book count and collect count as its three
        // format arguments, in that order.
        countView.setText(String.format(context.getString(R.string.recombooklist_booknum_collectnum), item.getAuthorName(), item.mBookCount, item.mCollectCount));
        // The rank is one-based: position 2 shows as "3. " followed by the list name.
        nameView.setText((position + 1) + ". " + item.mBookCellName);
        // Covers are set only when exactly three books are present; otherwise this call leaves the
        // cover view untouched. The second book is passed first, then the first, then the third.
        if (item.mBooks != null && item.mBooks.size() == 3) {
            coverView.resetOverlapDivisor();
            coverView.setBookCovers(item.mBooks.get(1).mBookId, item.mBooks.get(0).mBookId, item.mBooks.get(2).mBookId);
        }
        // The listener is replaced on every bind so that it captures the current item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    Intent intent = new Intent(context, RecomBookListDetailActivity.class);
                    intent.putExtra("RecomBookListId", item.mBookCellId);
                    context.startActivity(intent);
                }
            }
        });
    }
}
