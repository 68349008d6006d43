/*
 * Shows a general push message as a notification. track picks a title, falling back to the body,
 * strips <Action> tags from the body and builds an intent that opens ActionUrl or else
 * MainGroupActivity with the sender. If the message has an image URL, the image is downloaded on a
 * pool thread and shown in a custom layout; if not, a text notification is posted at once. The
 * notification id and the PendingIntent request code both come from MessageId modulo
 * Integer.MAX_VALUE, and cancel uses the same id.
 */
package com.jaltelio.QDReader.bll;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NormalNotifier extends BaseNotifier {
    public NormalNotifier(MsgService service, Message message) {
        super(service, message);
    }

    @Override
    public void track() {
        super.track();
        // message must be non-null: only the base call checks it, and this line reads its fields
        // directly.
        String topNotifyText = message.MessageTitle;
        String notifyText = message.showBody;
        // An empty title, a missing one or the literal text "null" is replaced by the body before
        // its Action tags are stripped.
        if (topNotifyText == null || "".equals(topNotifyText)||topNotifyText.length() == 0|| "null".equals(topNotifyText)) {
            topNotifyText = notifyText;
        }

        notifyText = replaceActionTags(notifyText);
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(message.ActionUrl)) {
            intent.setData(Uri.parse(message.ActionUrl));
        } else {
            intent.setClass(service, MainGroupActivity.class);
            intent.putExtra("sender", service.loadSender(message.Userid, message.FromUserId));
        }
        // These extras are set on both paths, so the opened activity always gets the message id,
        // action and shortened body.
        intent.putExtra("addTracker", true);
        intent.putExtra("msgId", message.MessageId);
        intent.putExtra("action", message.ActionUrl);
        intent.putExtra("msgBody", DateFormatUtil.truncateString(message.MessageBody, 30));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Messages of FormatType 9999 also get the xgNotification extra.
        if (message.FormatType == 9999) {
            intent.putExtra("xgNotification", true);
        }

        // FLAG_UPDATE_CURRENT puts this intent's extras into any existing PendingIntent with the
        // same request code. Example: MessageId 2147483650 gives request code 3; a negative
        // MessageId gives a negative remainder.
        PendingIntent contentIntent = PendingIntent.getActivity(service, (int)(message.MessageId % (long)Integer.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The image path is taken when MessageImage is not null, not the text "null" and not
        // empty.
        if (message.MessageImage != null && !"null".equals(message.MessageImage) && !"".equals(message.MessageImage)) { //有图片
            loadImageAndNotify(contentIntent);
        } else {
            showNotification(message.MessageId, topNotifyText, notifyText, contentIntent);
        }
    }

    /**
     * Posts a standard text notification under the same id formula that cancel uses.
     */
    private void showNotification(long messageId, String title, String text, PendingIntent contentIntent)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
        builder.setAutoCancel(true);
        builder.setContentTitle((CharSequence) title);
        builder.setContentIntent(contentIntent);
        builder.setContentText(text);
        builder.setTicker(text);
        builder.setSmallIcon(R.drawable.icon_notification);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.service.getResources(), R.mipmap.icon));
        int notifyId = (int)(messageId % (long)Integer.MAX_VALUE);
        notificationManager.notify(notifyId, builder.build());
    }

    private void showPhotoNotification (long messageId, Bitmap image, PendingIntent contentIntent) {
        // Uses the deprecated Notification constructor with no ticker; the only content is the
        // custom layout showing the downloaded image.
        Notification notification = new Notification(R.mipmap.icon,  null, System.currentTimeMillis());

        RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.layout_notify_photo);
        contentView.setImageViewBitmap(R.id.notify_icon, image);
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;
        // Assigning rather than OR-ing leaves FLAG_AUTO_CANCEL as the only flag.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        int notifyId = (int)(messageId % (long)Integer.MAX_VALUE);
        notificationManager.notify(notifyId, notification);
    }

    // keeps only the link text of each <Action> tag
    private String replaceActionTags(String oldStr) {
        String newStr = oldStr;
        // Both groups are non-greedy and [\s\S] spans line breaks; group 2 is the link text.
        // Example: see <Action uri="x">this</Action> becomes "see this". String.replace swaps
        // every identical copy of the matched tag at once.
        Matcher m = Pattern.compile("<Action uri=\"([\\s\\S]+?)\">([\\s\\S]+?)</Action>").matcher(newStr);
        while (m.find()) {
            String name = m.group(2);
            newStr = newStr.replace(m.group(), name);
        }
        return newStr;
    }

    private void loadImageAndNotify(final PendingIntent contentIntent) {
        final String imageUrl = message.MessageImage;
        // The download runs off the calling thread; any exception from building the client,
        // loading or posting is logged, and then no notification is shown at all.
        ThreadPool.getInstance(1).submit(new Runnable() {
            @Override
            public void run() {
                try {
                    QDHttpClient client = new QDHttpClient.Builder().build();
                    Bitmap image = client.loadBitmap(imageUrl);
                    showPhotoNotification(message.MessageId, image, contentIntent);
                } catch (Exception ex) {
                    Logger.exception(ex);
                }
            }
        });
    }

    /**
     * The arguments are ignored; the id is computed the same way as when the notification was
     * posted, so either kind of notification is removed.
     */
    @SuppressWarnings("deprecation")
    public void cancel(Object...objects) {
        int notifyId = (int)(message.MessageId % (long)Integer.MAX_VALUE);
        notificationManager.cancel(notifyId);
    }
}
