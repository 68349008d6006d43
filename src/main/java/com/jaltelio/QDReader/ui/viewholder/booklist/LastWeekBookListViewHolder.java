/*
 * Binds one ranked row of last week's book lists and opens the list's detail screen on tap. bind
 * stores the item and sortType, prints the 1-based rank before the name, writes a count line whose
 * form depends on sortType, and lays out up to three covers. The click listener reads the same
 * fields, sends a tracking event chosen by sortType, and starts RecomBookListDetailActivity with
 * the list id.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookListLastWeekDetailItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.widget.QDTripleOverloppedImageView;

public class LastWeekBookListViewHolder  extends BaseViewHolder{

    private View dividerView;
    private TextView nameText;
    private TextView countText;
    private QDTripleOverloppedImageView coverView;

    private int sortType = 1;
    private BookListLastWeekDetailItem bookListItem;

    public LastWeekBookListViewHolder(View itemView) {
        super(itemView);
        // clickListener is assigned by a field initializer, which Java runs after super and before
        // this body, so it is already non-null here.
        rootView.setOnClickListener(clickListener);
        dividerView = itemView.findViewById(R.id.vItemDivider);
        nameText = (TextView) itemView.findViewById(R.id.tvName);
        countText = (TextView) itemView.findViewById(R.id.tvCount);
        coverView = (QDTripleOverloppedImageView) itemView.findViewById(R.id.qdivCover);
    }

    /**
     * Fast repeat taps and taps before any bind are ignored. sortType 1 to 4 each send their own
     * event; other values send none but still open the detail screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.e("onClick");
            if(!ClickUtil.isFastClick() && bookListItem != null){
                // 按榜单类型上报点击事件
                switch (sortType){
                    case 1:
                        UedasUidLoader.track("qd_Q70", false);
                        break;
                    case 2:
                        UedasUidLoader.track("qd_Q69", false);
                        break;
                    case 3:
                        UedasUidLoader.track("qd_Q68", false);
                        break;
                    case 4:
                        UedasUidLoader.track("qd_Q67", false);
                        break;
                }
                openBookListDetail();
            }

        }
    };

    private void openBookListDetail() {
        Intent intent = new Intent();
        // The detail screen receives the list id under the RecomBookListId extra.
        intent.putExtra("RecomBookListId", bookListItem.bookListId);
        intent.setClass(rootView.getContext(), RecomBookListDetailActivity.class);
        rootView.getContext().startActivity(intent);
    }

    public void bind(BookListLastWeekDetailItem bookListItem, int pos, int sortType){
        if(bookListItem != null){
            this.bookListItem = bookListItem;
            dividerView.setVisibility(View.VISIBLE);
            this.sortType = sortType;
            // pos is 0-based, so pos 0 shows "1" and two spaces before the name.
            nameText.setText(String.valueOf(pos + 1) + "  " + bookListItem.bookListName);
            switch (this.sortType) {
                case 1:
                    // sortType 1 shows the owner, the book count and the collect count, with
                    // negative counts shown as 0.
                    String countTextStr = String.format(rootView.getResources().getString(R.string.recombooklist_booknum_collectnum), bookListItem.OwnerName, bookListItem.BookCount<0?0:bookListItem.BookCount, bookListItem.CollectCount<0?0:bookListItem.CollectCount);
                    countText.setText(countTextStr);
                    break;
                case 2:
                    String fixedText = String.format(rootView.getResources().getString(R.string.recombooklist_Increased_shoucang), "" + " " + String.valueOf(bookListItem.IncreasedCount < 0 ? 0 : bookListItem.IncreasedCount) + " ");
                    // sortType 2 and 3 wrap the increase count, shown as 0 when negative, in an
                    // HTML font tag with colour #FF0000 and render it through Html.fromHtml. Other
                    // sortType values leave countText as it was.
                    String formatText = String.format(rootView.getResources().getString(R.string.recombooklist_Increased_shoucang),"<font color='#FF0000'> " + String.valueOf(bookListItem.IncreasedCount < 0 ? 0 : bookListItem.IncreasedCount) + " </font>");
                    countText.setText(Html.fromHtml(formatText));
                    break;
                case 3:
                    String fixDashangText = String.format(rootView.getResources().getString(R.string.recombooklist_Increased_dashang), "" + " " + String.valueOf(bookListItem.IncreasedCount < 0 ? 0 : bookListItem.IncreasedCount) + " ");
                    String formatDashangText = String.format(rootView.getResources().getString(R.string.recombooklist_Increased_dashang),"<font color='#FF0000'> " + String.valueOf(bookListItem.IncreasedCount < 0 ? 0 : bookListItem.IncreasedCount) + " </font>");
                    countText.setText(Html.fromHtml(formatDashangText));
                    break;
            }

            // Covers map list index 1 to the left slot, index 0 to the middle and index 2 to the
            // right, with -1 for an empty slot. E.g. two books give (book1, book0, -1), and a null
            // or empty list gives all -1.
            if(bookListItem.booksInList != null && bookListItem.booksInList.size() == 1){
                coverView.setBookCovers(-1, bookListItem.booksInList.get(0).QDBookId, -1);
            } else if(bookListItem.booksInList != null && bookListItem.booksInList.size() == 2){
                coverView.setBookCovers(bookListItem.booksInList.get(1).QDBookId, bookListItem.booksInList.get(0).QDBookId, -1);
            } else if(bookListItem.booksInList != null && bookListItem.booksInList.size() >= 3){
                coverView.setBookCovers(bookListItem.booksInList.get(1).QDBookId, bookListItem.booksInList.get(0).QDBookId, bookListItem.booksInList.get(2).QDBookId);
            } else {
                coverView.setBookCovers(-1, -1, -1);
            }

        }
    }

}
