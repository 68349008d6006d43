/*
 * Receives messages through the MsgServiceComponents base and turns each into a notification. The
 * notifier is chosen by the message's mShowNoticeType and, for system and social kinds, by the
 * user's on/off settings, and then track is called on it. Loading messages for display cancels
 * their normal and red-packet notifications. The service asks to be started again whenever it is
 * destroyed.
 */
package com.jaltelio.QDReader.service;

import android.app.PendingIntent;
import android.content.Intent;

import com.jaltelio.QDReader.bll.BaseNotifier;
import com.jaltelio.QDReader.bll.BookUpdateNotifier;
import com.jaltelio.QDReader.bll.MessageTracker;
import com.jaltelio.QDReader.bll.NormalNotifier;
import com.jaltelio.QDReader.bll.RedPacketNotifier;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.msg.MsgServiceComponents;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.other.UpdateManager;

import java.util.ArrayList;

public class MsgService extends MsgServiceComponents
{
    private UpdateManager mListener;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // This one UpdateManager becomes the listener of every MessageTracker created in
        // onMessageReceived.
        mListener = new UpdateManager(MsgService.this);
    }

    @Override
    protected PendingIntent createPendingIntent(String action)
    {
        // Request code and flags are both 0, so only the action tells these PendingIntents apart;
        // two calls with the same action match the same PendingIntent.
        Intent intent = new Intent(this, MsgService.class);
        intent.setAction(action);
        return PendingIntent.getService(this, 0, intent, 0);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Requests a new start right after destruction; a failed start is only logged.
            startService(new Intent(this, MsgService.class));
        } catch (Exception ex)
        {
            Logger.exception(ex);
        }
    }

    public void markMessageRead(int msgType, long msgId)
    {
        // A notifier built with no message, used here only to cancel notifications by message id
        // and type.
        new BookUpdateNotifier(MsgService.this, null).cancelNotifications(msgId, msgType);
    }

    @Override
    public void onMessageReceived(Message message)
    {
        BaseNotifier notifier = null;
        // Both settings default to "0", and a value of "0" lets that kind of message raise a
        // notification.
        String SettingSystemMsgSwitch = QDConfig.getInstance().GetSetting("SettingSystemMsgSwitchKey", String.valueOf(0));
        String SettingSocialityMsgSwitch = QDConfig.getInstance().GetSetting("SettingSocialityMsgSwitchKey", String.valueOf(0));
        // Only types -1, 0, 1 and 3 are handled; any other type leaves notifier null, so nothing
        // is tracked.
        switch (message.mShowNoticeType)
        {
            case -1:
                // For type -1, MessageType 0 notifies under the system switch and any MessageType
                // above 1 under the social switch; MessageType 1 or below 0 never notifies here.
                if (message.MessageType == 0 && Integer.parseInt(SettingSystemMsgSwitch) == 0)
                    notifier = new NormalNotifier(MsgService.this, message);
                else if (message.MessageType > 1 && Integer.parseInt(SettingSocialityMsgSwitch) == 0)
                    notifier = new NormalNotifier(MsgService.this, message);
                break;
            case 0:
                notifier = new BookUpdateNotifier(MsgService.this, message);
                break;
            case 1:
                notifier = new MessageTracker(MsgService.this, message);
                ((MessageTracker) notifier).setListener(mListener);
                break;
            case 3:
                // Type 3 notifies only for MessageType 0 while the system switch is "0".
                if (message.MessageType == 0 && Integer.parseInt(SettingSystemMsgSwitch) == 0)
                    notifier = new RedPacketNotifier(MsgService.this, message);
                break;
        }
        if (notifier != null)
            notifier.track();
    }

    @Override
    public ArrayList<Message> loadMessages(long lastSysMsgId, long lastAllMsgId, long lastPlayerMsgId, int delSort)
    {
        ArrayList<Message> msgs = super.loadMessages(lastSysMsgId, lastAllMsgId, lastPlayerMsgId, delSort);
        // Clears both kinds of notification for every message handed out, since the type cannot be
        // known here.
        for (Message message : msgs)
        {
            new NormalNotifier(MsgService.this, message).cancel();
            new RedPacketNotifier(MsgService.this, message).cancel();
        }
        return msgs;
    }

    @Override
    public ArrayList<Message> loadMessagesByType(int startPage, long lastSysMsgId, long lastAllMsgId, int pageCount, boolean isIncrement)
    {
        // Runs the same two cancels as loadMessages over each message this call returns.
        ArrayList<Message> msgs = super.loadMessagesByType(startPage, lastSysMsgId, lastAllMsgId, pageCount, isIncrement);
        for (Message message : msgs)
        {
            new NormalNotifier(MsgService.this, message).cancel();
            new RedPacketNotifier(MsgService.this, message).cancel();
        }
        return msgs;
    }
}
