/*
 * Shows the free-read ticket header: the ticket count, a tag image, and a help link that records a
 * tracking event and routes to the item's free-read URL when tapped. bindData stores the list for
 * onClick to read later, so a click uses the most recently bound item.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.component.entity.FreeReadBookList;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;

public class FreeReadViewHolder extends BaseViewHolder implements View.OnClickListener {
    ImageView  descImage;
     TextView ticketCountText;
    private TextView faqView;
    Context context;

    private FreeReadBookList freeReadBook;

    public FreeReadViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        descImage = (ImageView) itemView.findViewById(R.id.ivDesc);
        ticketCountText = (TextView) itemView.findViewById(R.id.tvTicketCount);
        faqView = (TextView) itemView.findViewById(R.id.iv_free_read_ticket_faq);
    }

    public void bindData(FreeReadBookList freeReadBook, int position){
        this.freeReadBook = freeReadBook;
        // With a null list, the count text keeps its previous value.
        if (this.freeReadBook != null) {
            ticketCountText.setText(freeReadBook.FreeReadTicketNum + "");
        }
        // The tag bitmap is decoded again on every bind; if decoding yields null, the image view
        // keeps whatever it showed before.
        Bitmap bitmap = BitmapLoader.decodeResource(context,R.drawable.v7_ic_free_read_tag);
        if (bitmap != null) {
            descImage.setImageBitmap(bitmap);
        }
        faqView.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_free_read_ticket_faq:
                // Integer.valueOf throws NumberFormatException if the stored setting is not
                // numeric; a value of 0 picks the boy event and any other number the girl event.
                int initSiteType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
                if (initSiteType == 0) {
                    UedasUidLoader.track("qd_B_cdfl_boy_cdjshuoming", false);
                } else {
                    UedasUidLoader.track("qd_B_cdfl_girl_cdjshuoming", false);
                }

                // Routing is skipped when there is no bound list or its URL is blank, but the
                // tracking event above is still sent.
                if (freeReadBook != null && !FormatUtils.isBlank(freeReadBook.FreeReadUrl)) {
                    DeepLinkRouter.updateConfig(context, Uri.parse(freeReadBook.FreeReadUrl));
                }
                break;
        }
    }
}
