/*
 * Binds a section that lists several book lists, each inflated as a small row inside a
 * LinearLayout. bind uses the item's useOwnersBookList flag to choose between two title strings.
 * It shows a more button and enables the title only when the total count is above 3, then rebuilds
 * the rows from the item's list. bindBookListItem fills each row, and a click on a row opens the
 * list's detail page and calls reportClick. reportClick uses the same flag, as saved by the last
 * bind, to choose the tracking event.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDRecomBookListItem;
import com.jaltelio.QDReader.component.entity.RecomBookListDetailItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.widget.QDTripleOverloppedImageView;

import java.util.List;

public class RecomBookListSectionViewHolder extends BaseViewHolder{

    protected Context context;
    private View titleLayout;
    private TextView titleText;
    private View moreButton;

    /**
     * Set by bind and read by reportClick when a row is clicked, so each click reports with the
     * flag from this holder's most recent bind.
     */
    private boolean useOwnersBookList ;

    private LinearLayout booksLayout;
    private LayoutInflater inflater;
    private View dividerView;

    /**
     * initViews has to run before bindClickListener, because the listener is attached to
     * titleLayout, which initViews finds. Subclasses that override initViews must still set
     * titleLayout.
     */
    public RecomBookListSectionViewHolder(Context context,View itemView,View.OnClickListener listener){
        super(itemView);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
        bindClickListener(listener);
    }

    protected void initViews(){
        rootView.setBackgroundResource(R.drawable.item_bg);
        titleLayout = rootView.findViewById(R.id.layoutTitle);
        titleText = (TextView)rootView.findViewById(R.id.tvTitle);
        moreButton = rootView.findViewById(R.id.ivMoreBtn);
        dividerView = rootView.findViewById(R.id.vItemDivider);
        booksLayout = (LinearLayout)rootView.findViewById(R.id.relativeBooksLine);
    }
    private void bindClickListener(View.OnClickListener listener){
        titleLayout.setOnClickListener(listener);
    }

    public void bind(RecomBookListDetailItem item){
        if(item != null){
            int bookListCount = item.bookListCount;
            List<QDRecomBookListItem> ownerOtherBookLists= item.ownerOtherBookLists;
            this.useOwnersBookList  = item.useOwnersBookList;
            titleLayout.setVisibility(View.VISIBLE);
            // For example, a count of 4 shows the more button and makes the title clickable. A
            // count of 3 hides the button and disables the title.
            boolean showMoreButton = bookListCount > 3;
            if(useOwnersBookList){
                String titleString = context.getString(R.string.recombooklist_ownerother_title_zero);
                titleText.setText(titleString);
            }else{
                String titleString = context.getString(R.string.recombooklist_relative_title_zero);
                titleText.setText(titleString);
            }
            // INVISIBLE, not GONE, so the title layout keeps the button's space in both cases.
            moreButton.setVisibility(showMoreButton ? View.VISIBLE : View.INVISIBLE);
            titleLayout.setEnabled(showMoreButton);
            // Old rows are cleared first, so binding again does not add rows on top of the ones
            // already shown.
            booksLayout.removeAllViews();
            // Every entry in the list is rendered regardless of bookListCount, and the list must
            // not be null.
            int count = ownerOtherBookLists.size();
            for (int i = 0; i<count ; i++) {
                QDRecomBookListItem bookListItem = ownerOtherBookLists.get(i);
                View itemRootView = inflater.inflate(R.layout.recom_book_list_simple_layout,null);
                bindBookListItem(bookListItem,itemRootView,useOwnersBookList);
                booksLayout.addView(itemRootView);
            }
        }
    }

    /**
     * A null entry hides this holder's whole itemView, not only its own row. A non-null entry
     * makes the itemView visible again.
     */
    public void bindBookListItem(final QDRecomBookListItem bookListItem, View itemView,boolean userOwner) {
        View rootLayout = itemView.findViewById(R.id.layoutRoot);
        QDTripleOverloppedImageView coverView = (QDTripleOverloppedImageView)itemView.findViewById(R.id.qdivCover);
        coverView.initCovers();
        TextView nameText = (TextView)itemView.findViewById(R.id.tvName);
        TextView countText = (TextView)itemView.findViewById(R.id.tvCount);

        if (bookListItem != null){
            this.itemView.setVisibility(View.VISIBLE);
            long leftImageId = -1;
            long middleImageId = -1;
            long rightImageId = -1;

            // Covers need at least three books. Book 1 goes on the left, book 0 in the middle and
            // book 2 on the right, so the first book sits in the center. With fewer books, all
            // three ids are -1. If setting the covers throws, the error is logged and the covers
            // stay as initCovers left them.
            if(bookListItem.getBooks() != null && bookListItem.getBooks().size() > 2){
                try {
                    leftImageId = bookListItem.getBooks().get(1).mBookId;
                    middleImageId = bookListItem.getBooks().get(0).mBookId;
                    rightImageId = bookListItem.getBooks().get(2).mBookId;
                    coverView.setBookCovers(leftImageId,middleImageId,rightImageId);
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }else{
                coverView.setBookCovers(-1L,-1L,-1L);
            }

            nameText.setText(bookListItem.getBookCellName());
            // The first template gets the book count and collect count. The second also puts the
            // author name first. If formatting throws, the error is logged and countText keeps its
            // inflated text.
            try {
                String desc
                        = userOwner ? String.format(context.getString(R.string.recombooklist_booknum_collectnum_ta), bookListItem.getBookCount()

                        , bookListItem.getCollectCount())
                        : String.format(context.getString(R.string.recombooklist_booknum_collectnum), bookListItem.getAuthorName(), bookListItem.getBookCount()
                        , bookListItem.getCollectCount());
                countText.setText(desc);
            } catch (Exception e) {
                Logger.exception(e);
            }
            rootLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(context, RecomBookListDetailActivity.class);
                    i.putExtra("RecomBookListId", bookListItem.getBookCellId());
                    context.startActivity(i);
                    reportClick(bookListItem.getBookCellId());
                }
            });
        }else{
            this.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs the fixed id with the list id as a string and sends one of two events, chosen by
     * useOwnersBookList. Any exception is logged, so a tracking failure never reaches the click
     * handler.
     */
    protected void reportClick(long bookListId){
        try {
            IdNamePair qdbc = new IdNamePair(20161023, String.valueOf(bookListId));
            if(useOwnersBookList){
                UedasUidLoader.track("qd_Q111",false, qdbc);
            }else{
                UedasUidLoader.track("qd_Q79",false, qdbc);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

}
