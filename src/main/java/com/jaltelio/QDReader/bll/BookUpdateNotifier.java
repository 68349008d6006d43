/*
 * Posts book-update notifications for a pushed message. track builds an intent for the book, or
 * for the chapter after the last one when the reading position is on it. It raises a per-book
 * counter kept in the shelf settings and posts notification 2 for the book, after first posting or
 * cancelling notification 1, which sums up the visible shelf books. The static lastBookId records
 * which book notification 2 belongs to, so cancelNotifications can clear it for that book; it also
 * resets the counter.
 */
package com.jaltelio.QDReader.bll;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.Iterator;

public class BookUpdateNotifier extends BaseNotifier {
	/**
	 * QDBookId of the book whose notification 2 was posted last; static so it is shared across
	 * notifier instances and checked in cancelNotifications.
	 */
	private static long lastBookId = 0;

    private BookItem bookItem;
    /**
     * Static and never reassigned here, so category 0 is the one read by both showBookshelfNotify
     * and cancelNotifications.
     */
    private static int shelfId = 0; // shelf category whose books are listed

	public BookUpdateNotifier(MsgService service, Message message) {
        super(service, message);

        if (message != null) {
            // bookItem stays null when there is no message, which makes track stop right after the
            // base call.
            this.bookItem = message.mBookItem;
        }
	}

    /**
     * A null message, or one without a book item, posts nothing, as the base records nothing for
     * a null message.
     */
    @Override
	public void track() {
        super.track();
        if (bookItem == null) {
            return;
        }

        Intent intent = new Intent();

        // When the reading position is on the last chapter, the chapter after it is opened;
        // a failed lookup or an id of 0 falls back to the position itself.
        if (bookItem.Position == bookItem.LastChapterId)
        {
            long chapterId = 0;
            try
            {
                chapterId = ChapterManager.getInstance(bookItem.QDBookId, true).getNextChapter(bookItem.Position).ChapterId;
            }
            catch (Exception ex)
            {
                Logger.exception(ex);
            }

            if (chapterId == 0)
                chapterId = bookItem.Position;

            intent.putExtra("BookId", bookItem.BookId);
            intent.putExtra("ChapterId", chapterId);
        }
        else
        {
            intent.putExtra("BookId", bookItem.BookId);
        }

        // NotificationChannel exists only from Android O on, hence the guard; the channel id
        // matches the one both builders pass to setChannelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "BOOK_UPDATE_NOTIFY_CHANNEL_ID";
            String CHANNEL_NAME = "BOOK_UPDATE_NOTIFY_CHANNEL_NAME";
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(chan);
            }
        }

        // A missing setting counts as 0; a stored value that is not a number makes
        // Integer.parseInt throw, and nothing here catches it.
        int count = 0;
        String countStr = BookShelfManager.getInstance().getBookSetting(bookItem.BookId, "BookExtraUpdateNoticeCount");
        if(countStr != null){
            count = Integer.parseInt(countStr);
        }

		// message is non-null here because bookItem came from it; without an ActionUrl nothing is
		// posted and the counter is not raised.
		if(message.ActionUrl != null) {
            Uri uri = Uri.parse(message.ActionUrl);
            // getQueryParameter gives null for a missing "bn" or "cn", and string concatenation
            // then puts the text "null" in front of the resource string.
            String bookName = uri.getQueryParameter("bn") + AppContext.getInstance().getString(R.string.yigengxin);
            String chapterName = uri.getQueryParameter("cn") + AppContext.getInstance().getString(R.string.dou_jixuyuedu);

            // Example: a stored "2" becomes 3, the title becomes the book text plus "3" plus the
            // zhang string, and "3" is written back for the next update.
            count ++;
            String countString = count + AppContext.getInstance().getString(R.string.zhang);
			String updateNoticeText = bookName + countString;
			BookShelfManager.getInstance().setBookSetting(bookItem.BookId, "BookExtraUpdateNoticeCount", count+"");


            // The action URL becomes the intent data, next to the BookId and ChapterId extras set
            // above.
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
            builder
                .setStyle((NotificationCompat.Style)null)
                .setContentTitle((CharSequence) updateNoticeText)
                .setContentText(chapterName)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon_notification)
                .setChannelId("BOOK_UPDATE_NOTIFY_CHANNEL_ID")
                .setAutoCancel(true)
                .setTicker(updateNoticeText);

            // Called with solo false, so a shelf with exactly one visible book has notification 1
            // cancelled and only notification 2 shows.
            showBookshelfNotify(false);
            notificationManager.notify(2, builder.build());    //总是发 “有更新”的通知

            // Recorded only after notification 2 is posted, so cancelNotifications clears it only
            // for this book.
            lastBookId = bookItem.QDBookId;


            Logger.d("QDMSG: show book update notify.");
        }
	}

    /**
     * Posts notification 1, which lists the visible books in shelf category shelfId, when the list
     * is non-empty and either solo is true or there are at least two books; otherwise it cancels
     * notification 1. Example: three books give the title "3" plus the benyougengxin string and
     * three inbox lines.
     */
    private void showBookshelfNotify(boolean solo)
    {
        Intent intent = new Intent();

        ArrayList<BookItem> items = BookShelfManager.getInstance().getVisibleBooksInCategory(shelfId);
        if (items.size() != 0 && (solo || !(items.size() == 1)))
        {
            int size = items.size();
            String topBody = size + AppContext.getInstance().getString(R.string.benyougengxin);

            NotificationCompat.InboxStyle inboxStyle =
                    new NotificationCompat.InboxStyle();
            // The content text joins every name in 《》 and adds the dianjichakan string only after
            // the last one.
            String text = "";
            for (int i=0; i<size; i++)
            {
                BookItem item = items.get(i);
                text += "《" + item.BookName +"》";
                if (i == size -1) {
                    text += AppContext.getInstance().getString(R.string.dianjichakan);
                }

                // A LastChapterName that is null or the literal text "null" leaves that line with
                // just the book name.
                boolean hasLast = !(item.LastChapterName == null || "null".equals(item.LastChapterName));
                inboxStyle.addLine("《" + items.get(i).BookName + "》 " + (hasLast ? item.LastChapterName : ""));
            }

            // Tapping the summary opens the bookshelf through the app's URI scheme, not a
            // particular book.
            intent.setData(Uri.parse("QDReaderHant://Bookshelf"));

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(AppContext.getInstance(), 0, intent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getInstance());

            builder
                .setStyle(inboxStyle)
                .setContentTitle((CharSequence) topBody)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.service.getResources(), R.mipmap.icon))
                .setChannelId("BOOK_UPDATE_NOTIFY_CHANNEL_ID")
                .setAutoCancel(true);
            // A failure to post is logged and the method returns normally.
            try
            {
                notificationManager.notify(1, builder.build());
            }
            catch (Exception e)
            {
                Logger.exception(e);
            }
        }
        else
        {
            notificationManager.cancel(1);
        }
    }

	/**
	 * objects[0] must be a Long book id, compared with QDBookId and lastBookId, and objects[1] an
	 * Integer shelf book id; a wrong type or too few arguments throws on the caller's thread
	 * before the work moves to a new thread.
	 */
	public void cancelNotifications(Object...objects){
        long bookId = (Long)objects[0];
        int shelfBookId = (Integer)objects[1];
        final long qdBookId = bookId;
        final int SBookId = shelfBookId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BookItem> list = BookShelfManager.getInstance().getVisibleBooksInCategory(shelfId);
                Iterator<BookItem> iterator = list.iterator();
                // Notification 1 is cancelled if the book is among the visible ones; further
                // matches just cancel it again.
                while (iterator.hasNext()){
                    BookItem item = iterator.next();
                    if (item.QDBookId == qdBookId){
                        notificationManager.cancel(1);
                    }
                }

                // The counter is reset whether or not anything was cancelled, so the next update
                // for this book counts from 1.
                BookShelfManager.getInstance().setBookSetting(SBookId, "BookExtraUpdateNoticeCount", 0+"");
                // Notification 2 is removed only if it was last posted for this same book.
                if(qdBookId == lastBookId){
                    notificationManager.cancel(2);
                }
            }
        }).start();
	}
}
