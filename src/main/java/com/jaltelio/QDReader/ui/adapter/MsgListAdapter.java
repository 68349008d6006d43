/*
 * Lists message senders in a RecyclerView. Each row shows the sender name, avatar, an unread count
 * or dot, and a preview of the latest message with its relative time. Each row's position is
 * stored as the item view's tag, and one shared click listener and one shared long-click listener
 * read it back. A tap opens SubmitFeedBackActivity for the sender whose Name equals
 * R.string.yijianfankui, and MsgActivity with the sender for any other. A long press asks for
 * confirmation, then passes the sender id to MsgListActivity.loadMsgSenders when the context is
 * that activity.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.drawable.RoundBorderDrawable;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MsgActivity;
import com.jaltelio.QDReader.ui.activity.MsgListActivity;
import com.jaltelio.QDReader.ui.activity.SubmitFeedBackActivity;
import com.jaltelio.QDReader.ui.viewholder.message.MessageListItemViewHolder;
import com.jaltelio.QDReader.util.ChineseConverter;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgListAdapter extends BaseRecyclerAdapter {
    private ArrayList<MsgSender> senders = new ArrayList<MsgSender>();

    public MsgListAdapter(Context context, ArrayList<MsgSender> senders) {
        super(context);

        setSenders(senders);
    }

    /**
     * A null list keeps the current one, which starts out empty, yet the view is still refreshed.
     */
    public void setSenders(ArrayList<MsgSender> senders) {
        if (null != senders) {
            this.senders = senders;
        }

        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int index) {
        return getSenderAt(index);
    }

    public MsgSender getSenderAt(int index) {
        return senders == null ? null : senders.get(index);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The event is tracked on every tap, before the index is checked.
            UedasUidLoader.track("qd_D75", false);

            MsgSender sender;
            int index = (Integer) v.getTag();

            if (index >= 0) {
                sender = senders.get(index);
                Logger.e(sender.Name);
                // This entry is recognised only by its display name matching the string resource,
                // not by its SenderID.
                if (sender.Name.equals(context.getString(R.string.yijianfankui))) {
                    Intent i = new Intent(context, SubmitFeedBackActivity.class);
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, MsgActivity.class);
                    i.putExtra("sender", sender);
                    context.startActivity(i);
                }
            }
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int index = (Integer) v.getTag();

            // A negative tag returns false, so the long press is not consumed and no dialog opens.
            if (index < 0) {
                return false;
            }

            confirmDelete(index);
            return true;
        }
    };

    @Override
    protected int getContentItemCount() {
        return senders.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_message_list, parent, false);
        return new MessageListItemViewHolder(v);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MsgSender sender = getSenderAt(position);
        MessageListItemViewHolder viewHolder = (MessageListItemViewHolder) holder;
        viewHolder.itemView.setOnClickListener(itemClickListener);

        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnLongClickListener(itemLongClickListener);

        viewHolder.titleView.setText(sender.Name);

        // One drawable is shared by the count view and the dot, so both get the same red rounded
        // background.
        if (sender.UnReadCount > 0) {
            RoundBorderDrawable roundBorderDrawable = new RoundBorderDrawable(ContextCompat
                    .getColor(context, R.color.color_ed424b),
                    DensityUtil.dp2px(1.0F), ContextCompat.getColor(context, R.color.color_ed424b),
                    DensityUtil.dp2px(11.0F));

            viewHolder.unreadView.setBackgroundDrawable(roundBorderDrawable);
            viewHolder.unreadPointView.setBackgroundDrawable(roundBorderDrawable);

            // NoticeMode 0 or 2 shows the number, capped so that 150 shows "99+" and 42 shows
            // "42". NoticeMode 1 shows only the dot and hides the count view.
            if (sender.NoticeMode == 0 || sender.NoticeMode == 2) {
                if (sender.UnReadCount >= 100) {
                    viewHolder.unreadView.setText("99+");
                } else {
                    viewHolder.unreadView.setText(sender.UnReadCount + "");
                }

                viewHolder.unreadView.setVisibility(View.VISIBLE);
                viewHolder.unreadPointView.setVisibility(View.GONE);
            } else if (sender.NoticeMode == 1) {
                viewHolder.unreadView.setText(sender.UnReadCount + "");
                viewHolder.unreadPointView.setVisibility(View.VISIBLE);
                viewHolder.unreadView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.unreadView.setVisibility(View.GONE);
            viewHolder.unreadPointView.setVisibility(View.GONE);
        }
        // For these two sender ids, a CPS channel gets the bundled icon instead of the image URL.
        if (sender.SenderID == 33597 || sender.SenderID == 215147885L) {
            if (AppConfig.isCpsChannel()) {
                viewHolder.headView.setImageResource(R.drawable.icon_msg_cps);
            } else {
                GlideLoaderUtil.loadDefault(viewHolder.headView, sender.ImageUrl);
            }
        } else {
            GlideLoaderUtil.loadDefault(viewHolder.headView, sender.ImageUrl);
        }

        if (null != sender.msg) {

            String msgContent = sender.msg.MessageBody;
            if (sender.msg.FormatType == 1 && sender.msg.MessageBody != null && sender.msg.MessageBody.startsWith("[img=http://") && sender.msg.MessageBody.contains("]")) {
                String oringinimg = sender.msg.MessageBody.substring(5, sender.msg.MessageBody.indexOf("]"));
                if (!TextUtils.isEmpty(oringinimg)) {
                    msgContent = sender.msg.MessageBody.replace("[img=" + oringinimg + "]", "");
                }
            } else if (sender.msg.FormatType == 3 && sender.msg.MessageBody != null) {
                msgContent = extractBody(sender.msg.MessageBody);
            }
            // The preview text passes through ChineseConverter before display.
            viewHolder.contentView.setRichText(ChineseConverter.getInstance().convert(msgContent), false);
            viewHolder.timeView.setText(DateFormatUtil.formatTimeAgo(sender.msg.Time));

        } else {
            // Holders are reused, so a sender with no latest message must blank the time and
            // preview left from an earlier row.
            viewHolder.timeView.setText("");
            viewHolder.contentView.setRichText("", false);
        }
        // For the R.string.yijianfankui entry, the preview is always replaced by
        // R.string.youwentichongwolai, whatever its latest message says.
        if (context.getString(R.string.yijianfankui).equals(sender.Name)) {
            viewHolder.contentView.setRichText(ChineseConverter.getInstance().convert(context.getString(R.string.youwentichongwolai)), false);
        }
    }

    // Returns the text after the first "]".
    private String extractBody(String src) {
        // "]" outside a character class is a literal, and "." stops at a line break. So "[x]hello"
        // gives "hello", only the rest of that line is kept, and a body with no "]" gives "".
        Pattern pattern = Pattern.compile("](.*)");
        Matcher matcher = pattern.matcher(src);
        while (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Shows a confirm or cancel dialog, and both buttons dismiss it.
     */
    private void confirmDelete(int position) {

        DialogUtils.showConfirmDialog(context, context.getResources().getString(R.string.shanchu_xiaoxi), context.getResources().getString(R.string.shanchu_citiao_huihua), context.getResources().getString(R.string.queren), context.getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The position is checked again against the current list, because setSenders may
                // have replaced the list while the dialog was open.
                if (senders != null && position < senders.size()) {
                    MsgSender sender = senders.get(position);

                    if (sender != null && context instanceof MsgListActivity) {
                        ((MsgListActivity) context).loadMsgSenders(sender.SenderID);
                    }
                }
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

}
