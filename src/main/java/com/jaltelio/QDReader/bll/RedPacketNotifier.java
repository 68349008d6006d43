/*
 * Posts a red-packet message notification on a pool thread. track records the impression and
 * submits this Runnable; run counts unread messages for the same book to choose between the
 * message title and a fixed resource string, then posts under an id tied to the book or to the
 * message. cancel removes only the notification keyed by the book.
 */
package com.jaltelio.QDReader.bll;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedPacketNotifier extends BaseNotifier implements Runnable {
	public RedPacketNotifier(MsgService service, Message message) {
		super(service, message);
	}

	@Override
	public void track() {
		super.track();
		ThreadPool.getInstance(0).submit(this);
	}
	
	/**
	 * Removes only the book-keyed notification that discussion types 1 and 2 use; notifications
	 * keyed by message id are left alone.
	 */
	public void cancel(Object...objects) {
		if(message.mBookItem != null){
			notificationManager.cancel(message.mBookItem.BookId);
		}
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void run(){
		// Any exception, such as a null mMessDiscuss or mBookItem, is logged and no notification
		// is posted.
		try {
			String topNotifyText = null;
			String notifyText = null;
			int count = 0;
			// Only discussion type 2 counts the current user's unread messages whose QDBookId
			// matches this book. Example: three matches give count 3, the resource title and a
			// DiscussArea intent.
			if (message.mMessDiscuss.Type == 2) {
				for (Iterator<Message> iterator = MessageStore.getUnreadFormat5Messages(QDUserManager.getInstance().getUserId()).iterator(); iterator.hasNext();) {
					Message m = iterator.next();
					count = m.mBookItem.QDBookId == message.mBookItem.QDBookId ? ++count : count;
				}
			}
			// No matches, or a type other than 2, are treated as one message, so the message's own
			// title is used.
			if (count == 0) {
				count = 1;
			}
			if (count == 1) {
				topNotifyText = message.MessageTitle;
			} else {
				topNotifyText = service.getResources().getString(R.string.nifachudehongbaobeilingqu);
			}
			notifyText = message.MessageBody;

			if (topNotifyText == null || "".equals(topNotifyText)||topNotifyText.length() == 0|| "null".equals(topNotifyText)) {
				topNotifyText = notifyText;
			}

			notifyText = replaceActionTags(notifyText);

			Intent intent = new Intent();
			if (!TextUtils.isEmpty(message.ActionUrl)) {
				// With more than one match, the book's discussion area opens instead of ActionUrl,
				// and the book name is appended as it is.
				intent.setData(count == 1 ? Uri.parse(message.ActionUrl) : Uri.parse("QDReaderHant://DiscussArea?bookID=" + message.mBookItem.QDBookId + "&bookName=" + message.mBookItem.BookName));
			} else {
				intent.setClass(service, MainGroupActivity.class);
				intent.putExtra("sender", service.loadSender(message.Userid, message.FromUserId));
			}
            intent.putExtra("addTracker", true);
            intent.putExtra("msgId", message.MessageId);
            intent.putExtra("action", message.ActionUrl);
			intent.putExtra("msgBody", DateFormatUtil.truncateString(message.MessageBody, 30));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(service, (int)(message.MessageId % (long) Integer.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
			builder.setAutoCancel(true);
			builder.setContentTitle((CharSequence) topNotifyText);
			builder.setContentIntent(contentIntent);
			builder.setContentText(notifyText);
			builder.setTicker(notifyText);
			builder.setLargeIcon(((BitmapDrawable) service.getResources().getDrawable(R.mipmap.icon)).getBitmap());
			builder.setSmallIcon(R.drawable.icon_read_manyredpocket);


			// Types 1 and 2 post under BookId, so a newer message for the same book replaces the
			// old notification; other types use MessageId modulo Integer.MAX_VALUE, e.g.
			// 2147483650 gives 3.
			int notifyId = message.mBookItem.BookId;
			if(message.mMessDiscuss.Type == 2 || message.mMessDiscuss.Type == 1){
				notifyId = message.mBookItem.BookId;
			}else{
				notifyId = (int)(message.MessageId % (long) Integer.MAX_VALUE);
			}
			notificationManager.notify(notifyId, builder.build());
		} catch (Exception ex) {
			Logger.exception(ex);
		}
	}

	// keeps only the link text of each <Action> tag
	private String replaceActionTags(String oldStr) {
        String newStr = oldStr;
        // Same tag stripping as in NormalNotifier: each whole tag is replaced by its link text
        // from group 2.
        Matcher m = Pattern.compile("<Action uri=\"([\\s\\S]+?)\">([\\s\\S]+?)</Action>").matcher(newStr);
        while (m.find()) {
            String name = m.group(2);
            newStr = newStr.replace(m.group(), name);
        }
        return newStr;
    }
}
