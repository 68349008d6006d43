/*
 * Shows a feedback conversation in a ListView as chat rows. Items with no creatorName, or whose
 * creatorName equals FeedBackForum.replierName, use the incoming layout, and all others use the
 * outgoing layout. getView picks the type, and a bind method then inflates a view or reuses one
 * with its holder tag. The bind method reformats the text, shortens it unless the item id is in
 * fullTextIds, and loads the avatar. Incoming rows also read and grow timeSlots, which decides
 * whether a time header shows. Its result therefore depends on the order in which rows are bound,
 * and setItems does not reset it.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.SubmitFeedBackItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.MessageCardViewHolder;
import com.jaltelio.QDReader.ui.viewholder.MessageSendViewHolder;
import com.jaltelio.QDReader.ui.widget.FeedBackForum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
    /**
     * A window of TIME_WINDOWS milliseconds that starts at a message time and is used to group
     * incoming messages under one shown time.
     */
    private class TimeSlot {
        public long start;
        private long end;

        public TimeSlot(long start) {
            this.start = start;
            this.end = start + TIME_WINDOWS;
        }

        /**
         * Both ends are excluded. With start 1000, a time of 1000 gives false, 300999 gives true
         * and 301000 gives false, so a message at exactly start is not inside its own slot.
         */
        public boolean isWithin(long time) {
            return time < end && time > start;
        }
    }

    /**
     * setItems stores the caller's list reference, so changes the caller makes to that list show
     * up here.
     */
    List<SubmitFeedBackItem> items = new ArrayList<SubmitFeedBackItem>();
    private LayoutInflater inflater;

    /**
     * Ids of messages that are shown untruncated; both bind methods check it before calling
     * abbreviate.
     */
    ArrayList<Integer> fullTextIds;

    public FeedBackAdapter(Context context, ArrayList<SubmitFeedBackItem> items) {
        inflater = LayoutInflater.from(context);
        setItems(items);

        fullTextIds = new ArrayList<Integer>();
    }

    private ArrayList<TimeSlot> timeSlots = new ArrayList<TimeSlot>();
    /**
     * Five minutes in milliseconds, 300000.
     */
    private final long TIME_WINDOWS = 5 * 60 * 1000;

    public void setItems(ArrayList<SubmitFeedBackItem> items) {
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (null != items) {
            this.items = items;
        } else {
            this.items = new ArrayList<SubmitFeedBackItem>();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }

    public SubmitFeedBackItem getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView requires view-type values from 0 to getViewTypeCount() - 1, so these two must stay
     * 0 and 1.
     */
    private final int typeOut = 0;

    private final int typeIn = 1;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SubmitFeedBackItem item = items.get(position);

        // A missing item or creator counts as incoming, so such rows get the incoming layout.
        if (item == null || item.creatorName == null) {
            return typeIn;
        }

        if (item.creatorName != null && item.creatorName.equals(FeedBackForum.replierName)) {
            return typeIn;
        } else {
            return typeOut;
        }
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        SubmitFeedBackItem item = items.get(index);

        View v = view;

        int type = getItemViewType(index);

        // ListView only passes back a recycled view of the same view type, so the holder cast in
        // each bind method matches the layout it inflated.
        switch (type) {
            case typeOut:
                v = bindOutMessage(view, item, parent);
                break;

            case typeIn:
                v = bindInMessage(view, item, parent);
                break;

            default:
                break;
        }

        return v;
    }

    private View bindInMessage(View view, SubmitFeedBackItem item, ViewGroup parent) {
        View v = view;
        MessageCardViewHolder holder = null;

        if (view == null) {
            v = inflater.inflate(R.layout.item_message_item_in, parent, false);
            holder = new MessageCardViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (MessageCardViewHolder) v.getTag();
        }

        int id = item.id;

        // The item time is used only for the time header; incoming rows never show a title.
        String content = formatContent(item.content);
        long time = item.createTime;
        FormatUtils.formatYmd(time);

        // Full text only for ids listed in fullTextIds; any other message goes through abbreviate.
        if (fullTextIds.contains(id)) {
            holder.contentText.setRichText(content, true);
        } else {
            holder.contentText.setRichText(abbreviate(content), true);
        }

        holder.titleText.setVisibility(View.GONE);

        bindTimeHeader(holder.timeText, time);

        String iconUrl = item.faceurl;
        ImageLoader.load(holder.headIcon, iconUrl);

        holder.moreLayout.setVisibility(View.GONE);

        return v;
    }

    private View bindOutMessage(View view, SubmitFeedBackItem item, Object data) {
        View v = view;
        MessageSendViewHolder holder = null;

        if (view == null) {
            // Outgoing rows are built from item_message_item_out and a MessageSendViewHolder, so
            // they have no title or time header.
            v = inflater.inflate(R.layout.item_message_item_out, null);
            holder = new MessageSendViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (MessageSendViewHolder) v.getTag();
        }

        int id = item.id;

        String content = formatContent(item.content);

        if (fullTextIds.contains(id)) {
            holder.messageText.setRichText(content, true);
        } else {
            holder.messageText.setRichText(abbreviate(content), true);
        }

        ImageLoader.load(holder.headIcon, item.faceurl);

        // The progress indicator stays visible until the item is marked uploaded, and the failure
        // icon is hidden on every bind.
        if (item.isUpload) {

            holder.progress.setVisibility(View.GONE);
        } else {
            holder.progress.setVisibility(View.VISIBLE);
        }

        holder.sendFailIcon.setVisibility(View.INVISIBLE);

        return v;
    }

    /**
     * Splits at the last "||" and puts the tail on its own line, e.g. "hi||abc" becomes "hi\nabc".
     * Text without "||" is returned as it is.
     */
    public String formatContent(String content) {
        if (content.contains("||")) {
            int lastIndex = content.lastIndexOf("||");
            String phone = content.substring(lastIndex + 2, content.length());
            String msg = content.substring(0, lastIndex);
            content = new StringBuffer().append(msg).append("\n").append(phone).toString();
        }

        return content;
    }

    // Shortens long messages; on any failure the message is returned unchanged.
    private String abbreviate(String message) {
        // Messages of 50 characters or fewer are returned as they are. Longer ones are rebuilt
        // around the two marker strings. The part before the second marker, less two characters,
        // is joined to the part from the first marker on, with a line break after its first five
        // characters.
        String ret = message;
        int length = message.length();

        try {
            if (length > 50) {
                int fontStart = 0;
                int fontEnd = 0;

                if (message.contains("信息统计")) {
                    fontStart = message.indexOf("信息统计");
                }
                if (message.contains("联系方式")) {
                    fontEnd = message.indexOf("联系方式");
                }
                // If the second marker is absent, fontEnd becomes -2, the next substring throws,
                // and the catch returns the message unchanged.
                fontEnd -= 2;

                int start = 0;
                int end = 200;

                String str_left = message.substring(start, fontEnd);
                String str_right = message.substring(fontStart, message.length());
                String str_right_left = "";
                String str_right_right = "";

                str_right_left = str_right.substring(0, 5);
                str_right_right = str_right.substring(5, str_right.length());
                str_right = str_right_left + "\r\n" + str_right_right;

                // The 200-character cut with "..." runs only after the marker substrings succeed.
                // A long message without the second marker is therefore also returned whole.
                if (message.length() < 200) {
                    ret = str_left + "\r\n" + str_right;
                } else {
                    ret = message.substring(start, end) + "...";
                }
            }
        } catch (Exception e) {
        }

        return ret;
    }

    // Shows the time only for a message that does not fall into an already shown time slot.
    private void bindTimeHeader(TextView timeText, long creatTime) {
        // Slots are checked in the order they were added, and the loop stops at the first slot
        // that contains the time. For example, with a slot starting at 0, a message at 120000
        // hides its time, while one at 400000 shows it and adds a slot starting at 400000.
        boolean hasSameTimeSlot = false;
        boolean createTimeSlot = true;

        for (Iterator<TimeSlot> iterator = timeSlots.iterator(); iterator.hasNext(); ) {
            TimeSlot slot = iterator.next();
            if (creatTime == slot.start) {
                // A slot that starts exactly at this time is not counted by isWithin, so the time
                // still shows, but no duplicate slot is added.
                createTimeSlot = false;
            }
            if (slot.isWithin(creatTime)) {
                hasSameTimeSlot = true;
                break;
            }
        }

        if (hasSameTimeSlot) {
            // INVISIBLE keeps the header's space, so rows line up whether or not their time shows.
            timeText.setVisibility(View.INVISIBLE);
        } else {
            timeText.setVisibility(View.VISIBLE);

            if (createTimeSlot) {
                timeSlots.add(new TimeSlot(creatTime));
            }
            timeText.setText(DateFormatUtil.formatTimeAgo(creatTime));
        }
    }
}
