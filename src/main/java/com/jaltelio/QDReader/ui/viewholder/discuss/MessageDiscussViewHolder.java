/*
 * Chat-style row in a discussion area, laid out as the viewer's own message when viewerType is 0
 * and as another user's message otherwise. The constructor looks up only the views that layout
 * has: the progress bar and fail icon for own messages, the name and admin badge for others. Later
 * calls must therefore take the same isSelf branch. bind sets the avatar, text, bubble and text
 * color (which depend on the blocked state), the long-press menu, the send status, the time
 * through the shared time setter, and the fan level. A failed own message is resent when its fail
 * icon or text is tapped.
 */
package com.jaltelio.QDReader.ui.viewholder.discuss;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.msg.DiscussAreaUserItem;
import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.drawable.RoundBorderDrawable;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;

public class MessageDiscussViewHolder extends BaseDiscussViewHolder
{
    private ProgressBar sendingProgressBar; // 自己要显示发送中的进度条
    private ImageView sendFailIcon; // 已发送失败的图标
    private TextView userNameView; // 别人的要显示用户昵称
    private TextView adminIconView; // 别人的要显示管理员
    private MessageTextView messageTextView; // 自己和别人都要显示留言区的内容

    public MessageDiscussViewHolder(Context context, View containerView, int viewerType,
                             DiscussTimeSetter timeSetter)
    {
        super(context, containerView, timeSetter);
        // viewerType must be set before bindViews, because bindViews picks which views to look up
        // through isSelf.
        this.viewerType = viewerType;

        messageTextView = containerView.findViewById(R.id.message_item_text);
        bindViews();
    }

    private void bindViews()
    {
        if (isSelf()) {
            sendingProgressBar = itemView.findViewById(R.id.message_item_sending);
            sendFailIcon = itemView.findViewById(R.id.message_item_sendfail);
        } else {
            userNameView = itemView.findViewById(R.id.message_item_name);
            adminIconView = itemView.findViewById(R.id.message_admin_icon);
            // The admin badge's border drawable is built once per holder here, not on every bind.
            adminIconView.setBackgroundDrawable(new RoundBorderDrawable(
                    ContextCompat.getColor(discussActivity, R.color.color_d23e3b),
                    DensityUtil.dp(1.0F),
                    DensityUtil.dp(8.0F)));

        }
    }

    public void bind(final MessageDiscuss discuss)
    {
        if (discuss == null) {
            return;
        }

        String headImage = null;
        if (isSelf()) {
            // Own messages use the signed-in user's icon. If the chosen URL is blank no load
            // starts, so the avatar keeps whatever it showed before.
            headImage = QDUserManager.getInstance().getUserHeadIcon();
        } else {
            headImage = discuss.HeadImg;
        }
        if (!FormatUtils.isBlank(headImage)) {
            GlideLoaderUtil.loadCircle(this.headImage, headImage,
                    R.drawable.user_default, R.drawable.user_default);
        }

        messageTextView.setText(discuss.Message);
        // The padding is saved here and restored after the background and color changes, because
        // setting a background resource can replace a view's padding with the drawable's own
        // padding.
        int l = contentLayout.getPaddingLeft();
        int t = contentLayout.getPaddingTop();
        int r = contentLayout.getPaddingRight();
        int b = contentLayout.getPaddingBottom();
        setBubbleBackground(discuss.hasBlock);
        contentLayout.setOnLongClickListener(createLongClickListener(discuss));
        messageTextView.setTextColor(getTextColor(discuss.hasBlock));
        contentLayout.setPadding(l, t, r, b);

        bindStatus(discuss);
        timeSetter.setTime(timeView, discuss.TimeSpan);

        bindLevel(levelView, discuss.FansType, discuss.FansLevel);
    }

    private void setBubbleBackground(boolean isBlocked) {
        // Blocked messages use the "unable" bubble for either side. An OutOfMemoryError while
        // loading any bubble falls back to a plain color.
        if(isBlocked){
            try {
                contentLayout.setBackgroundResource(isSelf() ? R.drawable.bubble_message_slef_unable : R.drawable.bubble_message_other_unable);
            }catch (OutOfMemoryError ex) {
                contentLayout.setBackgroundColor(ContextCompat.getColor(discussActivity, R.color.discuss_color_e6e6e6));
            }
        }else{
            if(isSelf()){
                try {
                    contentLayout.setBackgroundResource(R.drawable.bubble_message_slef_selector);
                }catch (OutOfMemoryError ex){
                    contentLayout.setBackgroundColor(ContextCompat.getColor(discussActivity, R.color.discuss_color_f54e58));
                }
            }else{
                try {
                    contentLayout.setBackgroundResource(R.drawable.bubble_message_other_selector);
                }catch (OutOfMemoryError ex) {
                    contentLayout.setBackgroundColor(ContextCompat.getColor(discussActivity, R.color.discuss_color_e6e6e6));
                }
            }
        }
    }

    private OnLongClickListener createLongClickListener(final MessageDiscuss discuss)
    {
        // A blocked message gets a null listener, which also removes the listener left on a reused
        // row.
        OnLongClickListener listener = null;
        if (discuss != null) {
            if (!discuss.hasBlock ) {
                // 被屏蔽的消息不响应长按
                listener = new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        discussActivity.initRiskHandler().show(contentLayout,discuss);
                        // Returning false reports the long press as not consumed after the risk
                        // handler has been shown.
                        return false;
                    }
                };
            }
        }

        return listener;
    }

    private int getTextColor(boolean isBlocked){
        // Blocked text is always grey; otherwise own messages use white and others' messages use
        // dark text.
        int color =  isBlocked ? ContextCompat.getColor(discussActivity, R.color.text_nine_color)
                : ContextCompat.getColor(discussActivity, isSelf() ? R.color.white : R.color.discuss_color_2a2a2e);
        return color;
    }

    /**
     * 绑定消息的当前状态
     *
     */
    private void bindStatus(MessageDiscuss discuss)
    {
        if (isSelf()) {
            updateSendingProgress(discuss.State, discuss.showingProgressbar);
            // State 0 with no progress bar means the send failed. State 0 with the progress bar
            // means the message is still being sent.
            if (discuss.State == 0 // 发送失败的时候显示失败标志
                    && !discuss.showingProgressbar) {
                bindSendFailAction(discuss);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the bubble does not shift
                // when the icon appears.
                sendFailIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Only other users' rows have a name and an admin badge. The badge is shown when the
            // message's PowerType counts as an administrator.
            userNameView.setText(discuss.UserName);
            if (DiscussAreaUserItem.isAdministrator(discuss.PowerType)) {
                adminIconView.setVisibility(View.VISIBLE);
            } else {
                adminIconView.setVisibility(View.GONE);
            }
        }
    }

    private void updateSendingProgress(int status, boolean showingProgressbar)
    {
        if ((status == 0) && showingProgressbar) {
            sendingProgressBar.setVisibility(View.VISIBLE);
        } else {
            sendingProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void bindSendFailAction(final MessageDiscuss discuss)
    {
        sendFailIcon.setVisibility(View.VISIBLE);
        sendFailIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                resend(discuss);
            }
        });
        // Tapping the text resends as well. This listener is set only for failed messages and is
        // never cleared here.
        messageTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resend(discuss);
            }
        });
    }

    /**
     * The state is checked again at click time, so a tap does nothing once that message has left
     * the failed state, for example while a retry shows the progress bar.
     */
    private void resend(MessageDiscuss discuss)
    {
        // 只有自己的消息才能重发
        if ((discuss.State == 0) && !discuss.showingProgressbar) {
            // The message is handed back to the activity, which sends it again.
            discussActivity.sendToService(discuss);
        }
    }

    private boolean isSelf()
    {
        return viewerType == 0 ;
    }
}
