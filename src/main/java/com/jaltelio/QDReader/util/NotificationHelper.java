package com.jaltelio.QDReader.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.Target;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.config.AudioActions;
import com.jaltelio.QDReader.audiobook.util.FileSizeFormatter;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerService;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.receiver.AudioReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.AudioPlayActivity;

/**
 * Posts three kinds of system notifications for audio books, told apart by id: 3 for a download
 * result, 2 for download progress, and 1 for the player controls. A download result cancels id 2,
 * so the progress bar goes away when the result appears. Progress updates share one static
 * cachedBuilder and replace the same id 2 notification each time. The player notification is
 * posted first; Glide then loads the cover into its RemoteViews through a NotificationTarget,
 * which reposts id 1 once the image arrives.
 */
public class NotificationHelper {
    public static void showDownloadResultNotification(Context context, SongInfo song, boolean isSuccess) {
        // With a null song or context, nothing is posted and any progress notification is left as
        // it is.
        if (song == null || context == null)
            return;

        // The expanded text is only "complete" on success, but "failure:" plus the song name on
        // failure. The collapsed content text never includes the name.
        String result = "";

        if (isSuccess)
            result = context.getString(R.string.download_complete);
        else {
            result = context.getString(R.string.download_failure) + ":" + song.getSongName();
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(song.getSongName());
        mBuilder.setContentText(isSuccess?context.getString(R.string.download_complete):context.getString(R.string.download_failure));
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.icon_notification);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.icon));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(result));

        Notification notification = mBuilder.build();

        // 2 is the download progress notification, 3 the download result
        final NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling id 2 before posting id 3 removes the ongoing progress bar, so it does not
        // linger next to the result.
        mManager.cancel(2);
        mManager.notify(3, notification);
    }

    /**
     * Created lazily from the first caller's context and reused for every progress update. Each
     * call replaces its content view before building.
     */
    private static NotificationCompat.Builder cachedBuilder;

    public static void showDownloadProgressNotification(Context context, SongInfo song, long total, long complete, int progress) {
        String packageName = context.getApplicationContext().getPackageName();

        RemoteViews views = new RemoteViews(packageName, R.layout.layout_audio_downloading_notification);

        // Max is 100, so progress is read as a percentage. For example, 45 fills 45% of the bar.
        views.setProgressBar(R.id.progress, 100, progress, false);
        views.setTextViewText(R.id.tvChapterName, song != null ? song.getSongName() : "");
        views.setTextViewText(R.id.tv_download_size, String.format(context.getString(R.string.audio_downloading), FileSizeFormatter.formatFileSize(complete), FileSizeFormatter.formatFileSize(total)));

        Intent intent = new Intent(context, AudioReceiver.class);
        intent.setAction("ACTION_CANCEL_DOWNLOAD_NOTIFICATION");
        // Request code 0 is also used for the player's close broadcast. The two actions differ, so
        // the PendingIntents do not replace each other. FLAG_CANCEL_CURRENT discards any previous
        // download-close PendingIntent.
        views.setOnClickPendingIntent(R.id.iv_close, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        if (cachedBuilder == null) {
            cachedBuilder = new NotificationCompat.Builder(context);
        }
        // Minimum priority and ongoing keep the progress notification low in the shade, and the
        // user cannot swipe it away.
        cachedBuilder.setContent(views).setPriority(Notification.PRIORITY_MIN).setOngoing(true).setAutoCancel(true).setSmallIcon(R.drawable.icon_notification);

        final NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.notify(2, cachedBuilder.build());
    }

    /**
     * Returns early when current is null; current.getBookItem() is checked before each use.
     */
    public static void showPlayerNotification(Context context, boolean playbackState, SongInfo current, int currentChapter) {
        if (current == null)
            return;

        // The toggle intent is made explicit to AudioPlayerService, so PendingIntent.getService
        // delivers it to that service.
        ComponentName thisWidget = new ComponentName(context, AudioPlayerService.class);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.player_notification_view);

        Intent playall = new Intent(AudioActions.ACTION_TOGGLE_PLAYBACK);

        playall.setComponent(thisWidget);

        if (current != null) {
            if (current.getBookItem() != null && !TextUtils.isEmpty(current.getBookItem().AudioName)) {
                views.setTextViewText(R.id.trackname, current.getBookItem().AudioName);
            }

            // The chapter number is inserted as text. For example, currentChapter 5 with song
            // "Intro" fills the format with "5" and "Intro".
            views.setTextViewText(R.id.artistalbum, String.format(context.getString(R.string.audio_chapter_name), String.valueOf(currentChapter), current.getSongName()));
        }

        if (playbackState) {
            views.setImageViewResource(R.id.play_pause_btn,
                    R.drawable.selector_notification_pause_button);
        } else {
            views.setImageViewResource(R.id.play_pause_btn,
                    R.drawable.selector_notification_play_button);
        }

        playall.putExtra("fromService", true);

        // Request code 1 keeps this service PendingIntent separate from the activity (2) and
        // broadcast (0) ones.
        views.setOnClickPendingIntent(R.id.play_pause_btn, PendingIntent.getService(context, 1,
                playall, PendingIntent.FLAG_CANCEL_CURRENT));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Only the Adid carries real data. The chapter id is always 0 and the AudioBookItem is a
        // fresh empty instance.
        if (current.getBookItem() != null) {
            bundle.putLong("AudioAdid", current.getBookItem().Adid);
        }
        bundle.putInt("AudioBookChapterId", 0);
        bundle.putParcelable("AudioBookItem", new AudioBookItem());
        intent.putExtras(bundle);

        intent.setClass(context, AudioPlayActivity.class);
        // NEW_TASK is needed because the activity is started from a notification rather than from
        // an activity. CLEAR_TOP reuses an existing AudioPlayActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.ll_container, PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent intent2 = new Intent(context, AudioReceiver.class);
        intent2.setAction("ACTION_CANCEL_PLAY_NOTIFICATION");
        views.setOnClickPendingIntent(R.id.close_btn, PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT));

        // Both branches post id 1 and load the cover. The newer path sets high priority, ongoing
        // and the small icon through the builder; the older path sets the icon field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            NotificationCompat.Builder mBuilder = createBuilder(context);

            mBuilder.setContent(views).setPriority(Notification.PRIORITY_HIGH).setOngoing(true).setAutoCancel(true).setSmallIcon(R.drawable.icon_notification);

            Notification notification = mBuilder.build();
            // The ongoing flag is also set on the built notification itself.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            final NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mManager.notify(1, notification);
            // The target holds the same views and notification and uses id 1. When the bitmap is
            // ready, Glide sets it into R.id.icon and reposts id 1, so the cover replaces the
            // default after the first post.
            NotificationTarget notificationTarget = new NotificationTarget(context, R.id.icon, views, notification, 1);

            // With no book item the model is null. defaultcover is both the placeholder and the
            // error image, so a missing or failed cover still shows it. Both listener methods
            // return false, which leaves Glide's normal delivery to the target in place.
            Glide.with(context.getApplicationContext()).asBitmap().load(current.getBookItem() != null ? Urls.getAudioCoverImageUrl(current.getBookItem().Adid) : null).apply(new RequestOptions().placeholder(R.drawable.defaultcover).error(R.drawable.defaultcover)).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(notificationTarget);
        } else {

            NotificationCompat.Builder mBuilder = createBuilder(context);
            mBuilder.setContent(views);
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.icon = R.drawable.icon_notification;

            final NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mManager.notify(1, notification);
            NotificationTarget notificationTarget = new NotificationTarget(context, R.id.icon, views, notification, 1);

            Glide.with(context.getApplicationContext()).asBitmap().load(current.getBookItem() != null ? Urls.getAudioCoverImageUrl(current.getBookItem().Adid) : null).apply(new RequestOptions().placeholder(R.drawable.defaultcover).error(R.drawable.defaultcover)).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(notificationTarget);
        }
    }

    /**
     * Every builder gets the current time, auto-cancel, the notification icon and the app name as
     * its title. Both version branches set the same icon.
     */
    private static NotificationCompat.Builder createBuilder(Context context) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.icon_notification);
        } else {
            mBuilder.setSmallIcon(R.drawable.icon_notification);
        }
        mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));

        return mBuilder;
    }
}
