/*
 * Binds one row of the received red-packet list: book cover, name and author, packet amount and
 * receive date, and a read button. bind stores the packet and book ids and works out
 * continueReading from the bookshelf. The click handlers read those fields later, so they act on
 * the item last bound. Tapping the row opens the packet result page and tapping the button opens
 * the book by type. Both taps send a tracking event whose id depends on continueReading.
 */
package com.jaltelio.QDReader.ui.viewholder.hongbao;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoReceivedItem;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioPlayActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.GetHourHongBaoResultActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.util.BookDeleteUtil;

public class ReceivedHongbaoItemViewHolder extends BaseViewHolder implements View.OnClickListener {

    private ImageView coverImage;

    private TextView bookNameText;
    private TextView countText;
    private TextView bookInfoText;
    private TextView hbInfoText;
    private TextView buttonText;

    private long bookId;
    private long hbPid;
    private long hbId;
    private int bookType;

    /**
     * True only when the book is on the shelf and BookDeleteUtil does not report it unread; it
     * picks both the button label and the tracking ids.
     */
    private boolean continueReading = false;

    private Context context;

    /**
     * 5 dp in pixels, applied as top padding to the first row only.
     */
    private int topPadding;

    public ReceivedHongbaoItemViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        topPadding = DensityUtil.dp2px(5.0F);
        initViews();
    }

    private void initViews() {

        coverImage = (ImageView) rootView.findViewById(R.id.ivBookCover);
        bookNameText = (TextView) rootView.findViewById(R.id.tvBookName);
        countText = (TextView) rootView.findViewById(R.id.tvCount);
        bookInfoText = (TextView) rootView.findViewById(R.id.tvBookInfo);
        hbInfoText = (TextView) rootView.findViewById(R.id.tvHbInfo);
        buttonText = (TextView) rootView.findViewById(R.id.tvButton);

        // The same holder listens to both the row and the button; onClick tells them apart by view
        // id.
        rootView.setOnClickListener(this);
        buttonText.setOnClickListener(this);
    }

    public void bind(HourHongBaoReceivedItem item) {
        if (item != null) {

            // Padding is set on every bind, so a recycled row at another position drops the first
            // row's padding.
            rootView.setPadding(0, item.getIndex() == 0 ? topPadding : 0, 0, 0);

            hbId = item.getId();
            hbPid = item.getPid();
            bookId = item.getBookId();
            bookType = item.getBookType();

            // 3 loads an audio cover, 2 a comic cover, and any other type a book cover; openBook
            // uses the same mapping.
            if(item.getBookType() == 3){
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, item.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
            } else if (item.getBookType() == 2) {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, item.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
            } else {
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
            }

            bookNameText.setText(item.getBookName());

            // For an amount of 50 this gives "+ 50" followed by the R.string.dian text.
            countText.setText(String.format("+ %1$d%2$s",item.getAmount(),getString(R.string.dian)));

            hbInfoText.setText(String.format("%1$s%2$s", DateFormatUtil2.formatDate(item.getTime()),getString(R.string.lingqu)));

            // continueReading is reassigned in every branch, so no value from a previously bound
            // item survives.
            if(BookShelfManager.getInstance().isInShelf(item.getBookId())){
                //是否在书架
                BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(item.getBookId());

                bookInfoText.setText(String.format("%1$s",item.getBookAuthor()));

                if(BookDeleteUtil.isUnread(bookItem)){
                    buttonText.setText(getString(R.string.lijiyuedu));
                    continueReading = false;
                }else{
                    buttonText.setText(getString(R.string.jixuyuedu));
                    continueReading = true;
                }
            }else{
                // 不在书架
                bookInfoText.setText(item.getBookAuthor());
                buttonText.setText(getString(R.string.lijiyuedu));
                continueReading = false;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layoutRoot:

                openResultPage();
                break;
            case R.id.tvButton:

                openBook();

                break;
        }
    }

    /**
     * The result page is keyed by packet id and parent id; the tracking event is qd_C255 when
     * continueReading is true, else qd_C253.
     */
    private void openResultPage(){
        Intent intent = new Intent(context, GetHourHongBaoResultActivity.class);
        intent.putExtra("HongbaoId", hbId);
        intent.putExtra("HongbaoPid", hbPid);
        context.startActivity(intent);

        IdNamePair idNamePair = new IdNamePair(20161017, String.valueOf(bookId));

        if(continueReading) {
            UedasUidLoader.track("qd_C255",false,idNamePair);
        }else{
            UedasUidLoader.track("qd_C253",false,idNamePair);
        }
    }

    private void openBook(){

        // Positive ids open by type; otherwise openLostBook gets the id. Both the reader path and
        // openLostBook need context to be a BaseActivity.
        if(bookId > 0){
            if (bookType == 2) {
                ComicHelper.getInstance().openComic(context, String.valueOf(bookId));
            } else if (bookType == 3) {
                AudioPlayActivity.start(context, bookId, 0L);
            } else {
                Intent intent = new Intent();
                intent.putExtra("QDBookId", bookId);
                ((BaseActivity) context).startReaderActivity(intent);
            }
            IdNamePair idNamePair = new IdNamePair(20161017, String.valueOf(bookId));

            // Sends qd_C256 when continueReading is true, else qd_C254; nothing is sent on the
            // openLostBook path.
            if(continueReading) {
                UedasUidLoader.track("qd_C256", false, idNamePair);
            }else{
                UedasUidLoader.track("qd_C254", false, idNamePair);
            }
        }else{
            ((BaseActivity) context).openLostBook(bookId);
        }

    }

    /**
     * Falls back to an empty string when there is no context.
     */
    protected String getString(int resId) {
        return context != null ? context.getString(resId) : "";
    }
}
