/*
 * Feeds a RecyclerView of discussion messages, choosing one of five row layouts from each
 * message's Type and IsSelf flag, and decides which rows show a timestamp. Timestamps are grouped
 * into five-minute slots held in timeSlots. addFirstTimes rebuilds the slots from the whole list,
 * and view holders call setTime while binding. setTime hides a time that falls inside an existing
 * slot; otherwise it shows the time and may open a new slot. The slot list is shared across all
 * bound rows until clearTimes empties it; addFirstTimes calls clearTimes itself before rebuilding.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DiscussAreaActivity;
import com.jaltelio.QDReader.ui.viewholder.discuss.BaseDiscussViewHolder;
import com.jaltelio.QDReader.ui.viewholder.discuss.DiscussHongBaoTextViewHolder;
import com.jaltelio.QDReader.ui.viewholder.discuss.DiscussHongBaoViewHolder;
import com.jaltelio.QDReader.ui.viewholder.discuss.MessageDiscussViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiscussAreaAdapter extends BaseRecyclerAdapter implements BaseDiscussViewHolder.DiscussTimeSetter {
    /**
     * Five minutes in milliseconds (300000). In addFirstTimes a message opens a new slot only when
     * it is more than this after the last slot start.
     */
    private final long timeGap = 5 * 60 * 1000;

    /**
     * onCreateContentItemViewHolder switches on the same literal numbers, so a value changed here
     * must be changed in its cases too.
     */
    private final int viewTypeSelfText = 0;
    private final int viewTypeSelfRedPacket = 1;
    private final int viewTypeOtherText = 3;
    private final int viewTypeOtherRedPacket = 4;
    private final int viewTypeRedPacketGet = 5;

    private DiscussAreaActivity activity;
    private ArrayList<MessageDiscuss> messages;
    /**
     * Start times of the timestamp groups. addFirstTimes and setTime fill it, and clearTimes
     * empties it.
     */
    private ArrayList<TimeSlot> timeSlots = new ArrayList<>();

    public DiscussAreaAdapter(Context context, ArrayList<MessageDiscuss> messages) {
        super(context);
        // The context is cast to DiscussAreaActivity, so passing any other context throws
        // ClassCastException.
        activity = (DiscussAreaActivity) context;
        this.messages = messages;
    }

    @Override
    protected int getContentItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each case matches a value from getContentItemViewType. The message holders get 0 with
        // the self layouts and 1 with the other layouts. An unmatched type leaves holder null.
        switch (viewType) {
            case 3:
                holder = new MessageDiscussViewHolder(activity, inflater.inflate(R.layout.item_discuss_msg_other_nor, parent, false), 1, this);
                break;
            case 0:
                holder = new MessageDiscussViewHolder(activity, inflater.inflate(R.layout.item_discuss_msg_self_nor, parent, false), 0, this);
                break;
            case 1:
                holder = new DiscussHongBaoViewHolder(activity, inflater.inflate(R.layout.item_discuss_msg_self_hb_send, parent, false), 0, this);
                break;
            case 4:
                holder = new DiscussHongBaoViewHolder(activity, inflater.inflate(R.layout.item_discuss_msg_other_hb_send, parent, false), 1, this);
                break;
            case 5:
                holder = new DiscussHongBaoTextViewHolder(activity, inflater.inflate(R.layout.item_discuss_msg_hb_get, parent, false));
                break;
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped when the list is missing, the position is past its end, or no holder
        // was created for the type.
        if (messages == null || position > messages.size() - 1 || (holder == null)) return;
        if (holder instanceof MessageDiscussViewHolder) {
            ((MessageDiscussViewHolder) holder).bind(messages.get(position));
        } else if (holder instanceof DiscussHongBaoViewHolder) {
            ((DiscussHongBaoViewHolder) holder).bindHongBao(messages.get(position));
        } else if (holder instanceof DiscussHongBaoTextViewHolder) {
            ((DiscussHongBaoTextViewHolder) holder).bind(messages.get(position));
        }
    }

    /**
     * Walks the messages in list order and opens a slot at the first message and at each message
     * more than five minutes after the last slot's start. Example: times 0:00, 0:03 and 0:06 give
     * slots at 0:00 and 0:06, because 0:03 is within five minutes of 0:00 and 0:06 is more than
     * five minutes after it.
     */
    public void addFirstTimes() {
        Logger.d("DiscussAreaAdapter", "addFirstTime()");
        if (messages == null || messages.isEmpty()) return;
        clearTimes();
        long lastTime = 0;
        for (MessageDiscuss discuss : messages) {
            // A lastTime of 0 means no slot exists yet, so the first message always starts one.
            if ((lastTime == 0) || (discuss.TimeSpan) > (lastTime + timeGap)) {
                timeSlots.add(new TimeSlot(discuss.TimeSpan));
                Logger.d("DiscussAreaAdapter", "addFirstTime@ " + timeSlots.size() + " : " + formatTime(discuss.TimeSpan));
                lastTime = discuss.TimeSpan;
            }
        }
    }

    /**
     * A time equal to a slot start is shown. A time strictly inside a slot's window is hidden. Any
     * other time is shown and added as a new slot unless it equals some slot's start. Example:
     * with a slot at 10:00, 10:00 is shown, 10:02 is hidden, and 10:07 is shown and opens a slot
     * ending at 10:12.
     */
    @Override
    public void setTime(TextView view, long time) {
        boolean hidden = false;
        boolean newTime = true;
        // A matching start does not end the loop, so a later slot whose window contains the same
        // time can still hide it.
        for (TimeSlot slot : timeSlots) {
            if (time == slot.startTime) {
                newTime = false;
            }
            if (slot.isWithinWindow(time)) {
                newTime = false;
                hidden = true;
                break;
            }
        }

        if (hidden) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (newTime) {
                timeSlots.add(new TimeSlot(time));
                Logger.d("DiscussAreaAdapter", "setTime@ " + timeSlots.size() + " : " + formatTime(time));
            }
            view.setText(formatTime(time));
        }
    }

    public void clearTimes() {
        Logger.d("DiscussAreaAdapter", "clearTime()");
        if (timeSlots != null) {
            timeSlots.clear();
        }
    }

    /**
     * A time within five minutes of now, before or after, shows a fixed string resource. Otherwise
     * the format is "HH:mm" for the same day, "MM-dd HH:mm" for the same year as 24 hours before
     * now, and "yyyy-MM-dd HH:mm" for anything else.
     */
    private String formatTime(long time) {
        Date date = new Date(time);
        long now = System.currentTimeMillis();
        if (Math.abs(System.currentTimeMillis() - time) < 5 * 60 * 1000) {
            return activity.getString(R.string.ganggang);
        } else {
            if (DateFormatUtil.isSameDay(time, now)) {
                return new SimpleDateFormat("HH:mm").format(date);
            } else if (DateFormatUtil.isSameYear(time, now - 24 * 60 * 60 * 1000)) {
                return new SimpleDateFormat("MM-dd HH:mm").format(date);
            } else {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
            }
        }
    }

    /**
     * Only a null list returns null; a position outside the list throws IndexOutOfBoundsException
     * from get.
     */
    public MessageDiscuss getMessage(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 0 maps to the two text types and Type 1 to the two red-packet types, each split by
     * IsSelf. Types 2 and 3 share one layout. Any other Type, or a position past the end, falls
     * back to 0, the self-text layout.
     */
    @Override
    public int getContentItemViewType(int position) {
        int viewType = 0;
        if (messages != null && messages.size() > position) {
            MessageDiscuss discuss = messages.get(position);
            switch (discuss.Type) {
                case 0:
                    viewType = discuss.IsSelf ? viewTypeSelfText : viewTypeOtherText;
                    break;
                case 1:
                    viewType = discuss.IsSelf ? viewTypeSelfRedPacket : viewTypeOtherRedPacket;
                    break;
                case 2:
                case 3:
                    viewType = viewTypeRedPacketGet;
                    break;
            }
        }
        return viewType;
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * A five-minute window that opens at startTime. isWithinWindow excludes both ends, so a time
     * equal to the start, or exactly five minutes after it, is not within the window.
     */
    private class TimeSlot {
        public long startTime;
        private long windowEnd;


        public TimeSlot(long startTime) {
            this.startTime = startTime;
            windowEnd = startTime + 5 * 60 * 1000;
        }

        public boolean isWithinWindow(long time) {
            return time < windowEnd && time > startTime;
        }
    }
}
