/*
 * Shows the "my red packets" section of the hourly red-packet list: a section title with a More
 * link, and either an empty placeholder or one received packet with its book. bindItem copies the
 * packet and book ids into fields that the click handlers read later, so a tap always acts on the
 * item last bound. A tap on More opens the full list. A tap on the row opens the packet result
 * page, and a tap on the button opens the book in the viewer matching its type; both of these also
 * send a tracking event.
 */
package com.jaltelio.QDReader.ui.viewholder.hongbao;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoBaseItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoReceivedItem;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.bll.helper.ComicHelper;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioPlayActivity;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.GetHourHongBaoResultActivity;
import com.jaltelio.QDReader.ui.activity.MyHourHongBaoActivity;
import com.jaltelio.QDReader.util.BookDeleteUtil;

public class HourHongBaoMineViewHolder extends HongBaoBaseHolder implements View.OnClickListener {

    private View contentLayout;
    private View emptyView;
    private View titleLayout;

    private View divider;

    private ImageView coverImage;

    private TextView bookNameText;
    private TextView countText;
    private TextView bookInfoText;
    private TextView hbInfoText;
    private TextView buttonText;

    /**
     * Set in bindItem from the bookshelf check: true when the book is on the shelf.
     */
    private boolean hasBook;
    private long bookId;
    private long hbPid;
    /**
     * 2 selects comic, 3 selects audio, and any other value a text book, both for the cover and in
     * openBook.
     */
    private int bookType;
    private long hbId;
    /**
     * Position of the item in the section; 0 shows the title and also selects the tracking id in
     * openResultPage.
     */
    private int index;
    /**
     * Divider margins in pixels: 8 dp serves the last item's top margin and, doubled to 16 dp, its
     * left margin; 82 dp is the left indent of the other rows.
     */
    private int marginSmall = DensityUtil.dp2px(8.0F);
    private int marginLarge = DensityUtil.dp2px(82.0F);

    public HourHongBaoMineViewHolder(View view){
        super(view);;
    }

    @Override
    protected void bindViews() {
        emptyView = rootView.findViewById(R.id.vEmpty);
        contentLayout = rootView.findViewById(R.id.layoutRoot);
        titleLayout = rootView.findViewById(R.id.layoutTitle);
        TextView titleText = (TextView) titleLayout.findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.wodehongbao));
        TextViewUtil.applyBoldFont(titleText);
        titleLayout.findViewById(R.id.tvMore).setVisibility(View.VISIBLE);

        coverImage = (ImageView) rootView.findViewById(R.id.ivBookCover);
        bookNameText = (TextView) rootView.findViewById(R.id.tvBookName);
        countText = (TextView) rootView.findViewById(R.id.tvCount);
        bookInfoText = (TextView) rootView.findViewById(R.id.tvBookInfo);
        hbInfoText = (TextView) rootView.findViewById(R.id.tvHbInfo);
        buttonText = (TextView) rootView.findViewById(R.id.tvButton);

        divider = rootView.findViewById(R.id.vDivider);

        contentLayout.setOnClickListener(this);
        titleLayout.findViewById(R.id.tvMore).setOnClickListener(this);
        buttonText.setOnClickListener(this);
    }

    @Override
    public void bindItem(HourHongBaoBaseItem data) {

        // Only HourHongBaoReceivedItem is handled; a null or different item leaves the views as
        // they were.
        if(data != null && data instanceof HourHongBaoReceivedItem){
            // Type 999 marks the empty state: the title and placeholder show and the content row
            // is hidden.
            if(data.getType() == 999){
                if(titleLayout.getVisibility() != View.VISIBLE) {
                    titleLayout.setVisibility(View.VISIBLE);
                }
                if(emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if(contentLayout.getVisibility() != View.GONE) {
                    contentLayout.setVisibility(View.GONE);
                }
            } else {

                // Only the first row carries the section title.
                titleLayout.setVisibility(data.getIndex() == 0 ? View.VISIBLE : View.GONE);

                if(contentLayout.getVisibility() != View.VISIBLE) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if(emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                }

                // These fields are kept so that onClick, which runs later, can build its intents
                // and tracking data.
                bookId = data.getBookId();
                bookType = data.getBookType();
                hbId = ((HourHongBaoReceivedItem) data).getId();
                hbPid = ((HourHongBaoReceivedItem) data).getPid();
                index = data.getIndex();
                if(bookType == 2){
                    GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, data.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                } else if (bookType == 3) {
                    GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, data.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                } else {
                    GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, data.getBookId(), coverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                }
                bookNameText.setText(data.getBookName());
                // The amount with a plus sign and the R.string.dian suffix, so 50 becomes "+ 50"
                // followed by that text.
                countText.setText(String.format("+ %1$d%2$s", ((HourHongBaoReceivedItem) data).getAmount(), getString(R.string.dian)));
                hbInfoText.setText(String.format("%1$s%2$s", DateFormatUtil2.formatDate(((HourHongBaoReceivedItem) data).getTime()),getString(R.string.lingqu)));

                // On the shelf, the button reads R.string.jixuyuedu unless BookDeleteUtil reports
                // the book unread; in that case it reads R.string.lijiyuedu, like a book not on
                // the shelf.
                if(BookShelfManager.getInstance().isInShelf(bookId)){
                    //是否在书架
                    hasBook = true;
                    BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(bookId);

                    bookInfoText.setText(data.getBookAuthor());
                    if(BookDeleteUtil.isUnread(bookItem)){
                        buttonText.setText(getString(R.string.lijiyuedu));
                    }else{
                        buttonText.setText(getString(R.string.jixuyuedu));
                    }
                }else{
                    // 不在书架
                    hasBook = false;
                    bookInfoText.setText(data.getBookAuthor());
                    buttonText.setText(getString(R.string.lijiyuedu));
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();

                // Last item: top margin 8 dp and left margin 16 dp. Other items: no top margin and
                // a left indent of 82 dp.
                layoutParams.topMargin = data.isLastOne() ? marginSmall : 0 ;
                layoutParams.leftMargin = data.isLastOne() ? marginSmall * 2 : marginLarge;
                divider.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches by the clicked view's id; other ids do nothing.
        switch (v.getId()){
            case R.id.tvMore:  //更多
                intent = new Intent(context,MyHourHongBaoActivity.class);
                context.startActivity(intent);
                UedasUidLoader.track("qd_C240", false);
                break;
            case R.id.layoutRoot:
                openResultPage();
                break;
            case R.id.tvButton:
                openBook();
                break;
        }
    }

    private void openResultPage(){
        Intent intent = new Intent(context, GetHourHongBaoResultActivity.class);
        // The result page gets both the packet id and its parent id under these extra keys.
        intent.putExtra("HongbaoId", hbId);
        intent.putExtra("HongbaoPid", hbPid);
        context.startActivity(intent);

        IdNamePair idNamePair = new IdNamePair(20161017, String.valueOf(bookId));

        // Only the first two positions are tracked, each with its own id; index 2 or more sends
        // nothing.
        if(index == 0) {
            UedasUidLoader.track("qd_C237",false,idNamePair);
        }else if(index == 1){
            UedasUidLoader.track("qd_C238",false,idNamePair);
        }


    }

    private void openBook(){

        // A positive bookId opens by type. A comic goes through ComicHelper with the id as a
        // string, audio starts from position 0, and anything else goes to the reader with the id
        // under QDBookId. The reader path and openLostBook both need context to be a BaseActivity.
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
            // Tracked only after a book was opened; the openLostBook path sends no event.
            UedasUidLoader.track("qd_C239",false,new IdNamePair(20161017,
                    String.valueOf(bookId)));
        }else{
            ((BaseActivity) context).openLostBook(bookId);
        }


    }

}
