/*
 * Builds and posts the text-to-speech playback notification: a custom RemoteViews layout with
 * track text, a play/pause icon chosen from isPlaying, and close, next-chapter, play/pause and
 * open-reader buttons that each broadcast their own action to TTSReceiver. The notification is
 * posted first, then Glide loads the cover image and re-posts the same notification with the
 * bitmap. The NotificationManager is cached in a static field shared by showNotification and
 * cancelNotification. cancelNotification removes the notification after a short delay and drops
 * that cache. Both methods use the fixed notification id 1009.
 */
package com.jaltelio.QDReader.component.tts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.Target;
import com.jaltelio.QDReader.component.R;
import com.jaltelio.QDReader.framework.core.AppContext;

public class TtsNotificationHelper {

    private static NotificationManager notificationManager;
    /**
     * Read only while the layout is built: true shows the pause icon, false the play icon, so
     * callers must set it before calling showNotification for the icon to match.
     */
    public static boolean isPlaying = false;

    public static void showNotification(Context context, String coverUrl, String trackName, String artistAlbum) {
        RemoteViews view_custom = new RemoteViews(context.getPackageName(), R.layout.qdreader_tts_notification_layout);
        view_custom.setTextViewText(R.id.tv_tts_notification_trackname, trackName);
        view_custom.setTextViewText(R.id.tv_tts_notification_artistalbum, artistAlbum);
        if (isPlaying){
            view_custom.setImageViewResource(R.id.iv_tts_notification_play_pause, R.drawable.qdreader_tts_notification_pause);
        } else {
            view_custom.setImageViewResource(R.id.iv_tts_notification_play_pause, R.drawable.qdreader_tts_notification_play);
        }
        // Used both as the id of the channel created on API 26+ and in setChannelId on the
        // builder, so the two always match.
        String id = "QDREADER_TRADITIONAL_TTS_PLAY_NOTIFY_ID";
        final int importance = NotificationManager.IMPORTANCE_DEFAULT;
        if (Build.VERSION.SDK_INT >= 26) {
            String description = context.getString(R.string.tingshubofangtongzhi);
            NotificationChannel mChannel = new NotificationChannel(id, description, importance);
            // Clearing the sound keeps the channel silent, so posting or updating the notification
            // makes no sound.
            mChannel.setSound(null,null);
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager != null){
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        Intent intent = new Intent(context, TTSReceiver.class);
        intent.setAction("ACTION_TTS_CANCEL_PLAY_NOTIFICATION");
        // All four PendingIntents share request code 0 with FLAG_UPDATE_CURRENT; they stay
        // separate only because their Intent actions differ, since the request code plus the
        // Intent's filter identity decide which PendingIntent is reused.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view_custom.setOnClickPendingIntent(R.id.close_btn, stopPendingIntent);

        Intent intent1 = new Intent(context, TTSReceiver.class);
        intent1.setAction("ACTION_TTS_NEXT_CHAPTER_NOTIFICATION");
        PendingIntent nextChapterPendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        view_custom.setOnClickPendingIntent(R.id.iv_tts_notification_next_chapter, nextChapterPendingIntent);

        Intent intent2 = new Intent(context, TTSReceiver.class);
        intent2.setAction("ACTION_TTS_PLAY_PAUSE_NOTIFICATION");
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        view_custom.setOnClickPendingIntent(R.id.iv_tts_notification_play_pause, playPausePendingIntent);

        Intent intent3 = new Intent(context, TTSReceiver.class);
        intent3.setAction("ACTION_TTS_TO_READER_NOTIFICATION");
        PendingIntent toReaderpendingIntent = PendingIntent.getBroadcast(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
        view_custom.setOnClickPendingIntent(R.id.ll_container, toReaderpendingIntent);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.icon_notification);
        } else {
            builder.setSmallIcon(R.drawable.icon_notification);
        }
        builder.setContentTitle((CharSequence) context.getResources().getString(R.string.app_name));
        // High priority and ongoing keep the notification prominent and pinned; the channel id
        // ties it to the silent channel on API 26+.
        final Notification notification = builder.setContent(view_custom).setPriority(Notification.PRIORITY_HIGH).setOngoing(true).setAutoCancel(true).setChannelId(id).setSmallIcon(R.drawable.icon_notification).build();
        // Sets the ongoing flag directly on the built notification as well, so the user cannot
        // swipe it away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Fetched again here unconditionally because below API 26 the earlier block never assigns
        // the field, and cancelNotification may have reset it to null.
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1009, notification);
        // The target holds the same RemoteViews, notification and id 1009, so when the bitmap
        // arrives Glide sets it into the cover view and re-posts notification 1009 in place.
        final NotificationTarget notificationTarget = new NotificationTarget(context, R.id.iv_tts_notification_cover, view_custom, notification, 1009);
        // Loads with the application context so the request is not tied to an activity's
        // lifecycle; both placeholder and error fall back to the default cover.
        Glide.with(context.getApplicationContext()).asBitmap().load(coverUrl).apply(new RequestOptions().placeholder(R.drawable.defaultcover).error(R.drawable.defaultcover)).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                // Returning false lets Glide continue its normal handling, so the error drawable
                // is still applied to the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                // Returning false lets Glide deliver the bitmap to the notification target.
                return false;
            }
        }).into(notificationTarget);
    }

    /**
     * Schedules removal 500 ms later through new Handler(), which binds to the calling thread's
     * Looper, so this must be called from a thread that has one, such as the main thread.
     */
    public static void cancelNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppContext.getContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (notificationManager != null) {
                        notificationManager.cancel(1009);
                        // Dropping the cached manager makes the next showNotification or
                        // cancelNotification fetch it again.
                        notificationManager = null;
                    }
                }
            }, 500);
        }
    }
}
