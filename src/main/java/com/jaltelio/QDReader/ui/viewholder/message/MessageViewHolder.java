/*
 * Base for message row holders. It resolves the context and four shared colors once from the item
 * view and holds the message and position that subclasses use. Callers set the message before
 * calling bindContent or bindSenderInfo, which each subclass fills in.
 */
package com.jaltelio.QDReader.ui.viewholder.message;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class MessageViewHolder extends BaseViewHolder {
    protected int titleColor;
    protected int subtitleColor;
    protected int readBackgroundColor;
    protected int unreadBackgroundColor;
    protected Context context;
    protected Message message;
    protected int position;

    /**
     * Only the reference is kept; binds and click handlers read whatever message is current when
     * they run.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public MessageViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        // Colors are resolved once per holder, so subclasses can apply them on every bind without
        // resource lookups.
        titleColor = ContextCompat.getColor(context, R.color.color_3b3f47);
        subtitleColor = ContextCompat.getColor(context, R.color.color_838a96);
        readBackgroundColor = ContextCompat.getColor(context, R.color.color_fafbfc);
        unreadBackgroundColor = ContextCompat.getColor(context, R.color.white);
    }

    /**
     * 绑定内容字段
     */
    public abstract void bindContent();

    /**
     * 绑定发信人信息
     */
    public abstract void bindSenderInfo();
}
