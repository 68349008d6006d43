/*
 * Holds references to the views of one message list entry so an adapter can fill them without
 * repeated lookups.
 */
package com.jaltelio.QDReader.ui.viewholder.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;

public class MessageListItemViewHolder extends RecyclerView.ViewHolder {
    public TextView unreadView;
    public ImageView headView;
    public TextView titleView;
    public MessageTextView contentView;
    public TextView timeView;
    public View unreadPointView;

    /**
     * Every field is filled once here. The layout must supply each id with a matching widget type,
     * for example a MessageTextView for the content, or the cast fails.
     */
    public MessageListItemViewHolder(View itemView) {
        super(itemView);
        unreadView = (TextView) itemView.findViewById(R.id.message_list_item_unread);
        headView = (ImageView) itemView.findViewById(R.id.message_list_item_head);
        titleView = (TextView) itemView.findViewById(R.id.message_list_item_title);
        contentView = (MessageTextView) itemView.findViewById(R.id.message_list_item_content);
        timeView = (TextView) itemView.findViewById(R.id.message_list_item_time);
        unreadPointView = itemView.findViewById(R.id.message_list_item_unread_point);
    }
}
