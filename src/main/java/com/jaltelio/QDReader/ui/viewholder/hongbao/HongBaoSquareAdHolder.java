/*
 * Shows one red-packet square ad row: a book cover with an optional type badge, the title, an
 * author or author-and-category line, a formatted send amount and a sender name trimmed to the
 * width left over. bindViews looks up the views once and makes this holder their click listener.
 * bindItem copies the book id, book type, title, author and sender id into fields, and onClick
 * reads them later, so a tap only acts once an item has been bound. Book type 2 uses the comic
 * cover and comic detail screen, 3 uses the audio ones, and any other value is treated as a
 * regular book.
 */
package com.jaltelio.QDReader.ui.viewholder.hongbao;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoBaseItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareAdItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDAudioDetailActivity;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;
import com.jaltelio.QDReader.ui.activity.RecommendRedpacketListActivity;
import com.jaltelio.QDReader.util.TextEllipsizeUtil;

import java.text.DecimalFormat;

public class HongBaoSquareAdHolder extends HongBaoBaseHolder implements View.OnClickListener {

    private TextView nameText;
    private ImageView coverImage;
    private ImageView typeIcon;
    private TextView infoText;
    private TextView senderText;
    private TextView amountText;
    View divider;
    /**
     * Read once when the holder is built, from the context held by the base holder; it is used
     * only to bound the sender name's width.
     */
    private int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    /**
     * Groups thousands with commas and shows no decimals, so an amount of 12345 prints as
     * "12,345".
     */
    private DecimalFormat amountFormat = new DecimalFormat(",##0");
    /**
     * These fields are set by bindItem and read by the click handlers; until a bind happens,
     * bookId and senderId stay 0 and both handlers do nothing.
     */
    private long bookId;
    private long senderId;
    private String bookName;
    private String bookAuthor;
    private long bookType;

    public HongBaoSquareAdHolder(View view) {
        super(view);
    }

    @Override
    protected void bindViews() {
        coverImage = (ImageView) rootView.findViewById(R.id.ivBookCover);
        typeIcon = (ImageView) rootView.findViewById(R.id.imgBookType);
        nameText = (TextView) rootView.findViewById(R.id.tvBookName);
        infoText = (TextView) rootView.findViewById(R.id.tvBookInfo);
        senderText = (TextView) rootView.findViewById(R.id.tvSender);
        amountText = (TextView) rootView.findViewById(R.id.tvSendAmount);
        divider = rootView.findViewById(R.id.line);
        // The divider is made visible on every bind of views, whatever its state in the layout.
        divider.setVisibility(View.VISIBLE);
        senderText.setOnClickListener(this);
        amountText.setOnClickListener(this);
        rootView.findViewById(R.id.layoutRoot).setOnClickListener(this);
    }

    @Override
    public void bindItem(HourHongBaoBaseItem item) {
        // Items of any other type are ignored, and the views keep whatever was bound to them
        // before.
        if (item == null || !(item instanceof HourHongBaoSquareAdItem)) return;
        bookType = item.getBookType();
        // The type picks both the cover kind and the badge; the badge is hidden for regular books
        // so a recycled row doesn't keep an old icon.
        if (bookType == 2) {
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, item.getBookId(), coverImage,
                    R.drawable.defaultcover, R.drawable.defaultcover);
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.v7_ic_manhua_baise);
        } else if (bookType == 3) {
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.v7_ic_tingshu_baise);

            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO, item.getBookId(), coverImage,
                    R.drawable.defaultcover, R.drawable.defaultcover);
        } else {
            //小说
            typeIcon.setVisibility(View.GONE);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.getBookId(), coverImage,
                    R.drawable.defaultcover, R.drawable.defaultcover);
        }
        bookId = item.getBookId();
        bookName = item.getBookName();
        bookAuthor = item.getBookAuthor();
        nameText.setText(item.getBookName());
        // A blank category leaves just the author; otherwise the line reads "author · category",
        // joined by a middle dot with a space on each side.
        if (FormatUtils.isBlank(((HourHongBaoSquareAdItem) item).getBookCategory())) {
            infoText.setText(item.getBookAuthor());
        } else {
            infoText.setText(String.format("%1$s \u00b7 %2$s",
                    item.getBookAuthor(), ((HourHongBaoSquareAdItem) item).getBookCategory()));
        }

        // The string resource is a format that takes the grouped amount, and its result is read as
        // HTML.
        String content = String.format(getString(R.string.fahongbao_tuijian), amountFormat.format(((HourHongBaoSquareAdItem) item).getSendAmount()));

        // Width is measured on the plain text from Html.fromHtml, so markup tags don't count
        // toward the space the amount takes.
        float amountWidth = amountText.getPaint().measureText(Html.fromHtml(content).toString());
        amountText.setText(Html.fromHtml(content));

        // Space left for the sender is screen width minus 120dp minus the amount width. For
        // example, a 1080px screen at density 3 (120dp = 360px) with a 200px amount leaves 520px.
        int senderTextContentWidth = screenWidth - DensityUtil.dp2px(120.0f) - (int) amountWidth;
        // If nothing is left (0 or less), the full name is set without trimming.
        if (senderTextContentWidth > 0) {
            senderText.setText(TextEllipsizeUtil.getInstance().ellipsize(senderTextContentWidth, ((HourHongBaoSquareAdItem) item).getSenderName(), senderText));
        } else {
            senderText.setText(((HourHongBaoSquareAdItem) item).getSenderName());
        }
        // The sender id is used only to decide whether a sender tap is reported.
        senderId = ((HourHongBaoSquareAdItem) item).getSenderId();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; ids with no case do nothing.
        switch (view.getId()) {
            case R.id.tvMore: {
                Intent intent = new Intent(context, RecommendRedpacketListActivity.class);
                context.startActivity(intent);
                break;
            }
            case R.id.tvSender: {
                reportSenderClick();
                break;
            }
            case R.id.layoutRoot: {
                openBookDetail();
                break;
            }
        }
    }

    private void openBookDetail() {
        // A bookId of 0 or less opens nothing and reports nothing.
        if (bookId > 0) {
            if (bookType == 2) {
                DalsaTorDetailActivity.start(context, String.valueOf(bookId));
            } else if (bookType == 3) {
                QDAudioDetailActivity.start(context, bookId);
            } else {
                // Regular books go through the hosting activity, so the context must be a
                // BaseActivity or the cast fails.
                ShowBookDetailItem item = new ShowBookDetailItem(bookId);
                ((BaseActivity) context).openBookDetail(item);
            }
            // The tap is reported after the detail screen is started, with the book id as the
            // value.
            UedasUidLoader.track("qd_C242", false, new IdNamePair(20161017, String.valueOf(bookId)));
        }
    }

    private void reportSenderClick() {
        // Reporting depends on the sender id, but the value sent is the book id.
        if (senderId > 0) {
            UedasUidLoader.track("qd_C241", false, new IdNamePair(20161017, String.valueOf(bookId)));
        }
    }

}
