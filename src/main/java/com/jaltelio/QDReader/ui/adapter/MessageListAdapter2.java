/*
 * Displays messages newest first in a RecyclerView and picks one of two row layouts for each
 * message from its notice mode. setMessages takes the caller's list, reorders it by Time, then
 * refreshes the view. The content hooks of BaseRecyclerAdapter read from that same list to create
 * and bind CommonMessageViewHolder or PolymericMessageViewHolder rows. Every holder gets the one
 * UiHandler built with this adapter as its callback, and release clears that handler's pending
 * callbacks and messages.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.msg.MessageTypeManager;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.message.CommonMessageViewHolder;
import com.jaltelio.QDReader.ui.viewholder.message.MessageViewHolder;
import com.jaltelio.QDReader.ui.viewholder.message.PolymericMessageViewHolder;

import java.util.ArrayList;

public class MessageListAdapter2 extends BaseRecyclerAdapter implements Handler.Callback {
    private Context context;
    /**
     * Starts empty so the row count is 0 before any data arrives. setMessages stores the caller's
     * own list object rather than a copy, so sorting also reorders the caller's list.
     */
    private ArrayList<Message> messages = new ArrayList<Message>();
    /**
     * One handler is shared by every row holder; its messages are delivered to handleMessage on
     * this adapter.
     */
    private UiHandler messageHandler;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Reads a deep-link URL from the clicked view's tag and hands the parsed Uri to
        // DeepLinkRouter.updateConfig; a view with no tag only logs.
        @Override
        public void onClick(View v) {
            // The tag must be a String or null; a tag of any other type makes this cast throw
            // ClassCastException.
            String actionUrl = (String) v.getTag();
            Logger.e("onClickListener:" + actionUrl);
            if (actionUrl != null) {
                DeepLinkRouter.updateConfig(context, Uri.parse(actionUrl));
            }else{
                Logger.e("Actionurl is null");
            }
        }
    };

    public MessageListAdapter2(Context context, ArrayList<Message> list) {
        super(context);
        this.context = context;
        // Passing this adapter as the callback routes the handler's messages to handleMessage
        // below.
        this.messageHandler = new UiHandler(this);
        setMessages(list);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * A null argument keeps the current list but still triggers a refresh.
     */
    public void setMessages(ArrayList<Message> messages) {
        if (messages != null) {
            try {
                this.messages = messages;

                // sort by time, newest first
                if (this.messages.size() > 0) {
                    // Bubble sort: pass j moves the oldest remaining message to index j. A swap
                    // happens only on a strictly newer time, so equal times keep their order, and
                    // null entries count as time 0 and sink to the end. Example: times [5, 9, 7]
                    // become [9, 5, 7] and then [9, 7, 5] in pass j=2, and pass j=1 changes
                    // nothing.
                    for (int j = this.messages.size() - 1; j > 0; j--) {
                        for (int i = 0; i < j; i++) {
                            Message item0 = this.messages.get(i);
                            Message item1 = this.messages.get(i + 1);
                            long time0 = item0 != null ? item0.Time : 0;
                            long time1 = item1 != null ? item1.Time : 0;
                            if (time1 > time0) {
                                this.messages.set(i, item1);
                                this.messages.set(i + 1, item0);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is only printed, and the list stays in whatever order it had
                // reached.
                e.printStackTrace();
            }
        }

        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemViewType(int position) {
        Message item = getMessage(position);
        int viewType = 0;
        if (item != null) {
            // Notice mode 2 maps to view type 1. Every other mode, and a null message, maps to
            // type 0.
            boolean isPolymeric = MessageTypeManager.getInstance().getNoticeMode(item.TypeId) == 2 ? true : false;
            viewType = isPolymeric ? 1 : 0;
        }
        return viewType;
    }

    @Override
    protected int getContentItemCount() {
        return this.messages.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup group, int type) {
        RecyclerView.ViewHolder messageViewHolder = null;


        // These type numbers must match getContentItemViewType: 1 gives the polymeric layout and
        // anything else gives the common one.
        if (type == 1) {
            View view = inflater.inflate(R.layout.message_list_sociality_ploymeric_message, group, false);
            messageViewHolder = new PolymericMessageViewHolder(view, messageHandler);
        } else {
            View view = inflater.inflate(R.layout.message_list_sociality_common_message, group, false);
            messageViewHolder = new CommonMessageViewHolder(view, messageHandler);
        }


        return messageViewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder,int position) {
        if (holder == null)
            return;
        // The cast relies on both holder classes created above being MessageViewHolder subtypes.
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        // Message, position and content are set before the sender info is bound.
        messageViewHolder.setMessage(messages.get(position));
        messageViewHolder.setPosition(position);
        messageViewHolder.bindContent();
        messageViewHolder.bindSenderInfo();

    }

    public Message getMessage(int position) {
        // An out-of-range position throws IndexOutOfBoundsException instead of returning null.
        return messages == null ? null : messages.get(position);
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Returning false reports every message as not handled here.
        return false;
    }

    public void release() {
        // A null token removes every pending callback and message on the handler.
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);
    }
}
