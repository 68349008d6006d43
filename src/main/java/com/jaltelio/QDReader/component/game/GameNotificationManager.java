/*
 * Shows one custom progress notification per game type for game downloads, keyed everywhere by
 * gameInfo.getType(). That id picks the cached builder, RemoteViews and icon, and is also the
 * notification id and the broadcast request code, so repeated calls for a type update a single
 * notification in place. showNotification fills the layout from the download state, and when no
 * icon is cached it starts downloadIcon and shows the default logo for now. The download thread
 * stores the bitmap and posts message 10001, and handleMessage then calls showNotification again
 * so the real icon appears.
 */
package com.jaltelio.QDReader.component.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;

public class GameNotificationManager implements Handler.Callback
{
	private static final String TAG = "GameNotificationManager";

	/**
	 * volatile so that the double-checked locking in getInstance never hands out a half-built
	 * instance.
	 */
	private static volatile GameNotificationManager instance;

	/**
	 * Icons by game type, filled on the download thread and read in showNotification.
	 */
	private SparseArray<Bitmap> iconCache = new SparseArray<Bitmap>();

	private SparseArray<NotificationCompat.Builder> builderCache = new SparseArray<NotificationCompat.Builder>();

	private SparseArray<RemoteViews> remoteViewsCache = new SparseArray<RemoteViews>();

	private NotificationManager notificationManager;

	private UiHandler handler;

	private String initText;

	private String pauseText;

	private String failedText;

	private String successText;

	private String waitText;

	/**
	 * AppContext must already hold the application, since the notification service and all five
	 * status strings are read from it here.
	 */
	private GameNotificationManager()
	{
		notificationManager =  (NotificationManager) AppContext.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		handler = new UiHandler(this);
		initStrings();
	}

	public static GameNotificationManager getInstance()
	{
		if (instance == null)
		{
			synchronized (GameNotificationManager.class)
			{
				if (instance == null)
				{
					instance = new GameNotificationManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Each call starts its own thread. On success the cache gets the decoded icon, or the default
	 * logo when the bytes don't decode, and then a redraw is posted. On any exception or
	 * out-of-memory error nothing is cached or posted, so the next showNotification for that type
	 * starts another download.
	 */
	private void downloadIcon(final GameInfo gameInfo)
	{
		new Thread(new Runnable() {

			@Override
			public void run() {

				InputStream is = null;
				try
				{
					Logger.d(TAG, "get icon " + gameInfo.getUrl());
					Request.Builder builder = new Request.Builder().url(gameInfo.getIconUrl());
					Request request = builder.build();
					is = ApkUtils.createHttpClient().newCall(request).execute().body().byteStream();
					byte[] data = ApkUtils.readStream(is);
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null)
					{
						iconCache.put(gameInfo.getType(), bitmap);
					}
					else
					{
						iconCache.put(gameInfo.getType(), loadDefaultIcon());
					}

					Message message = new Message();
					// 10001 is the only what value that handleMessage acts on.
					message.what = 10001;
					message.obj = gameInfo;
					handler.sendMessage(message);

				}
				catch(Exception e)
				{
					Logger.exception(e);
				}
				catch(OutOfMemoryError oom)
				{
					Logger.exception(oom);
				}
				finally
				{
					// The stream is closed whether the request succeeded or failed; a failed close
					// is only printed.
					if (is != null)
					{
						try
						{
							is.close();
						} catch (IOException e)
						{
							ThrowableExtension.printStackTrace(e);
						}
					}
				}
			}
		}).start();
	}

	private Bitmap loadDefaultIcon()
	{
		return BitmapFactory.decodeResource(AppContext.getApplication().getResources(), ResourceIds.DrawableIds.game_default_logo);
	}

	public void showNotification(GameInfo gameInfo)
	{
		Bitmap bitmap = iconCache.get(gameInfo.getType());
		if (bitmap == null)
		{
			downloadIcon(gameInfo);
		}

		NotificationCompat.Builder builder = builderCache.get(gameInfo.getType());
		if (builder == null)
		{
			builder = new NotificationCompat.Builder(AppContext.getApplication());
			builderCache.put(gameInfo.getType(), builder);
		}

		RemoteViews views = remoteViewsCache.get(gameInfo.getType());
		if (views == null)
		{
			views = new RemoteViews(AppContext.getApplication().getPackageName(), ResourceIds.LayoutIds.notification_userdefine_layout);
			remoteViewsCache.put(gameInfo.getType(), views);
		}

		Intent intent = new Intent();
		intent.setAction("com.jaltelio.QDReader.ACTION_DOWNLOAD_GAME_TO_DETAIL");
		intent.putExtra("name", gameInfo.getUrl());
		intent.putExtra("url", gameInfo.getDescription());
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same
		// request code, so a tap carries this call's values.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.getApplication(), gameInfo.getType(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Percentage of getInstallTime over getUpdateTime, left at 0 when the divisor is 0; for
		// example 30 and 120 give 30*100/120 = 25, with the product taken before the cast to int.
		int progress = 0;
		if (gameInfo.getUpdateTime() != 0)
		{
			progress = (int) (gameInfo.getInstallTime() * 100 / gameInfo.getUpdateTime());
		}

		String content = "";

		// Priorities 2, 1 and 4 make the notification ongoing and keep it after a tap; 6 and 3 let
		// it be dismissed and cancel it on tap. Any other value leaves the text empty and keeps
		// the flags from the previous call, because the builder is cached per type.
		switch (gameInfo.priority)
		{
			case 2:
				content = waitText;
				builder.setAutoCancel(false);
				builder.setOngoing(true);
				break;
			case 1:
				String downloadingText = AppContext.getApplication().getString(ResourceIds.StringIds.game_download_downloading);
				content = String.format(downloadingText, progress);
				// A progress of 0 shows the init text instead of the formatted percentage.
				if (progress == 0)
				{
					content = initText;
				}
				builder.setAutoCancel(false);
				builder.setOngoing(true);
				break;
			case 4:
				content = pauseText;
				builder.setAutoCancel(false);
				builder.setOngoing(true);
				break;
			case 6:
				content = failedText;
				builder.setAutoCancel(true);
				builder.setOngoing(false);
				break;
			case 3:
				content = successText;
				builder.setAutoCancel(true);
				builder.setOngoing(false);
				break;
			default:
				break;
		}
		try
		{
			views.setTextViewText(ResourceIds.ViewIds.tag_tv, gameInfo.getUrl());
			// The default logo stands in while the download is pending or after it failed.
			views.setImageViewBitmap(ResourceIds.ViewIds.icon_iv, bitmap == null ? loadDefaultIcon() : bitmap);
			views.setProgressBar(ResourceIds.ViewIds.progress, 100, progress, false);
			views.setTextViewText(ResourceIds.ViewIds.content_tv, content);
			builder.setSmallIcon(ResourceIds.DrawableIds.icon_notification);
			builder.setContent(views);
			builder.setContentIntent(pendingIntent);
			builder.setContentTitle(gameInfo.getUrl());
			builder.setContentText(content);
			builder.setProgress(100, progress, false);

			Notification notification = builder.build();
			// Posting again with the same id replaces the earlier notification for this type.
			notificationManager.notify(gameInfo.getType(), notification);
		} catch (Exception e)
		{
			Logger.exception(e);
		}
	}

	private void initStrings()
	{
		initText = AppContext.getApplication().getString(ResourceIds.StringIds.game_download_init);
		pauseText = AppContext.getApplication().getString(ResourceIds.StringIds.game_download_pause);
		failedText = AppContext.getApplication().getString(ResourceIds.StringIds.game_download_failed);
		successText = AppContext.getApplication().getString(ResourceIds.StringIds.game_download_success);
		waitText = AppContext.getApplication().getString(ResourceIds.StringIds.game_download_wait);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Logger.d(TAG, "handleMessage");
		if (msg.what == 10001)
		{
			showNotification((GameInfo) msg.obj);
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
