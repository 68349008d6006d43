/*
 * Shows a topic card with a picture and a title from a BookStoreSpecialTopicItem. Tapping the card
 * routes its ActionUrl through DeepLinkRouter and logs a tracking event with that URL. The click
 * listener reads the item stored by bindTopic, so what a tap opens depends on the last bind.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreSpecialTopicItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class SpecialTopicHolder
        extends BaseViewHolder {
    private BookStoreSpecialTopicItem topicItem;
    private ImageView picView;
    private TextView titleView;
    private CardView cardView;
    private String title = "";


    /**
     * Dispatches on the view id. Only the card is registered in this class, and other ids do
     * nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cardView:
                    // An exception from parsing or routing is logged, and the tracking event below
                    // still fires.
                    try {
                        DeepLinkRouter.updateConfig(SpecialTopicHolder.this.rootView.getContext(), Uri.parse(SpecialTopicHolder.this.topicItem.ActionUrl));
                    } catch (Exception e) {
                        Logger.exception(e);
                    }

                    UedasUidLoader.track("qd_K_01", false, new IdNamePair(20161022, SpecialTopicHolder.this.topicItem.ActionUrl));
                    break;
                default:
                    break;
            }
        }
    };

    public SpecialTopicHolder(View rootView, String page) {
        super(rootView);


        this.picView = ((ImageView) rootView.findViewById(R.id.pic_view));
        this.titleView = ((TextView) rootView.findViewById(R.id.title_textview));
        this.cardView = ((CardView) rootView.findViewById(R.id.cardView));
        this.title = page;

        // Zero radius and zero elevation make the card draw flat with square corners.
        this.cardView.setRadius(0.0F);
        this.cardView.setCardElevation(0.0F);

        this.cardView.setOnClickListener(this.clickListener);
    }

    public void bindTopic(BookStoreSpecialTopicItem topicItem, int position) {
        // A null topic keeps the previously bound one, which the click listener goes on using.
        if (topicItem == null) {
            return;
        }
        this.topicItem = topicItem;

        // The picture and the title are each left as they were when the item's value is null.
        if (this.topicItem.Pic != null) {
            GlideLoaderUtil.loadWithPlaceholder(this.picView, this.topicItem.Pic, 0, 0, 2);
        }
        if (this.topicItem.Title != null)
            this.titleView.setText(this.topicItem.Title);
    }
}
