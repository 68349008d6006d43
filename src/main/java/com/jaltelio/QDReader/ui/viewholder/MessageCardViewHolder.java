package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;

/**
 * Holder for a card-style message row, caching header, title, body and the "more" area of the
 * card.
 */
public class MessageCardViewHolder extends BookItemHolderBase {

    public TextView timeText;
    public ImageView headIcon;
    public TextView titleText;
    public MessageTextView contentText;
    public View moreLayout;
    public MessageCardViewHolder(View itemView) {
        initViews(itemView);
    }

    public void initViews(View view) {
        headIcon = (ImageView) view.findViewById(R.id.message_item_head);
        timeText = (TextView) view.findViewById(R.id.message_item_time);
        titleText = (TextView) view.findViewById(R.id.message_item_title);
        contentText = (MessageTextView) view.findViewById(R.id.message_item_text);
        moreLayout = view.findViewById(R.id.layout_message_more);
    }
}
