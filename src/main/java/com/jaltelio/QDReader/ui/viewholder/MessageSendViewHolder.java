package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;

/**
 * Plain holder for a sent message row; it is not a RecyclerView holder and only caches child
 * views.
 */
public class MessageSendViewHolder extends BookItemHolderBase {

    public MessageTextView messageText;
    public ProgressBar progress;
    public ImageView headIcon;
    public ImageView sendFailIcon;
    public TextView timeText;

    public MessageSendViewHolder(View itemView) {
        initViews(itemView);
    }

    /**
     * Every view is looked up by id with no null check; a layout lacking one of these ids leaves
     * that field null.
     */
    public void initViews(View view) {
        messageText = (MessageTextView) view.findViewById(R.id.message_item_text);
        progress = (ProgressBar) view.findViewById(R.id.message_item_sending);
        headIcon = (ImageView) view.findViewById(R.id.message_item_head);
        sendFailIcon = (ImageView) view.findViewById(R.id.message_item_sendfail);
        timeText = (TextView) view.findViewById(R.id.message_item_time);

    }


}
