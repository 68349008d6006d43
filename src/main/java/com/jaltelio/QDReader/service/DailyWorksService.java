/*
 * Runs as a sticky background service that listens for app and system broadcasts, schedules
 * repeating alarms that restart itself, and routes each start intent by its action. handleIntent
 * handles three special commands first: a countdown that rebroadcasts remaining seconds, a
 * notification, and a stop for the audio timer. It then records first-run settings and hands the
 * action to TaskManager and to an ActionTask on the thread pool. The hourly alarm action leads to
 * runDailyTask, which sends tracking at most once per calendar day by comparing a stored
 * timestamp, and then re-arms the alarm with a jittered interval. A registered receiver syncs
 * login cookies, reacts to screen and unlock events, and reports audio play time when the player
 * state changes.
 */
package com.jaltelio.QDReader.service;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.config.AudioActions;
import com.jaltelio.QDReader.audiobook.util.AudioBookHelper;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.audiobook.download.DownloadManager;
import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.bll.TaskManager;
import com.jaltelio.QDReader.bll.helper.RemoteNotifyHelp;
import com.jaltelio.QDReader.comic.download.ComicDownloadManager;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.event.SyncEvent;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.codec.BytesEncoder;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.receiver.HeadSetReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.GameBrowserActivity;
import com.jaltelio.QDReader.ui.activity.LockScreenPlayActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.util.NotificationHelper;

import java.util.Date;

public class DailyWorksService extends Service {
    private static final String TAG = "DailyWorksService";
    private static final String COMMAND_HONGBAO_SMS = "COMMAND_HONGBAO_SMS";

    /**
     * Built with the deprecated Date(year, month, day) constructor, where the year counts from
     * 1900 and the month from zero. handleIntent compares the current time with it only while no
     * install time is stored.
     */
    Date cutoffDate = new Date(114, 0, 27);
    private static final String ACTION_HONGBAO_SMS = "com.jaltelio.QDReader.DailyWorksService.ACTION_HONGBAO_SMS";
    private static final String ACTION_ONE_HOUR = "com.jaltelio.QDReader.DailyWorksService.ACTION_ONE_HOUR";
    /**
     * Static, so every instance shares it. It is set false when a countdown starts, and true when
     * a countdown finishes or is replaced by a new one.
     */
    private static boolean countdownIdle = true;
    /**
     * Length of each countdown in milliseconds. With the 1000 ms tick in startHongbaoCountdown,
     * the broadcast seconds count down from about 60, and onFinish adds a final 0.
     */
    private static int countdownTotalMillis = 60000;
    private CountDownTimer countDownTimer;
    /**
     * Static copy of the phone passed to the latest countdown, readable anywhere through
     * getUserPhone. It stays null until a countdown has started.
     */
    private static String userPhone;
    /**
     * Created lazily by the first ActionTask that carries a non-hourly action, then reused for
     * later actions.
     */
    private RemoteNotifyHelp remoteNotifyHelper;
    private AlarmManager alarmManager;

    /**
     * The filter built in onCreate decides which actions arrive here. Each block tests the action
     * on its own, so one intent runs every block whose action matches.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // After login, copies the token into the WebView cookie store for two domains. It then
            // updates the comic downloader and the stored last user id, and starts a download
            // manager.
            if (intent.getAction().equalsIgnoreCase("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE")) {
                String cmfu = intent.getStringExtra("CmfuToken");
                final CookieManager manager = CookieManager.getInstance();
                manager.setAcceptCookie(true);
                try {
                    // If the stored cookie string already holds "cmfuToken" two or more times, all
                    // cookies are wiped before the new one is set. This keeps repeated logins from
                    // stacking token copies.
                    if (FormatUtils.countOccurrences(manager.getCookie("jaltelio.com"), "cmfuToken") >= 2) {
                        manager.removeAllCookie();
                    }

                    manager.setCookie("jaltelio.com", cmfu + "; domain=.jaltelio.com");
                    try {
                        // Sync pushes the in-memory cookies to storage. An IllegalStateException
                        // here is only logged; the setCookie call above stays in effect.
                        CookieSyncManager.createInstance(AppContext.getContext());
                        CookieSyncManager.getInstance().sync();
                    } catch (IllegalStateException e) {
                        Logger.exception(e);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }

                // Same steps for the second domain. A failure in the first domain's block is
                // caught there, so this block still runs.
                try {
                    if (FormatUtils.countOccurrences(manager.getCookie("qidianglobal.com"), "cmfuToken") >= 2) {
                        manager.removeAllCookie();
                    }

                    manager.setCookie("qidianglobal.com", cmfu + "; domain=.qidianglobal.com");
                    try {
                        CookieSyncManager.createInstance(AppContext.getContext());
                        CookieSyncManager.getInstance().sync();
                    } catch (IllegalStateException e) {
                        Logger.exception(e);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
                // The previous user id is read here before the next line overwrites it with the
                // current id, so onUserChanged receives the old user.
                ComicDownloadManager.getInstance().onUserChanged(102, PreferenceUtil.getString(AppContext.getContext(), "LAST_LOGIN_USER_ID"));
                PreferenceUtil.saveString(AppContext.getContext(), "LAST_LOGIN_USER_ID", String.valueOf(QDUserManager.getInstance().getUserId()));
                DownloadManager.getInstance(4).start();
            }

            if (intent.getAction().equalsIgnoreCase("com.jaltelio.QDReader.CLOUD_CONFIG_UPDATED")) {
                Logger.e(TAG, "云配置更新成功了");
                TaskManager.getInstance().handleAction(DailyWorksService.this, "com.jaltelio.QDReader.TaskSystem.LOAD_TASK_FORM_CLOUDCONFIG");
            }
            // Opens the game page in GameBrowserActivity. NEW_TASK is required because the start
            // comes from a receiver context rather than an activity.
            if (intent.getAction().equalsIgnoreCase("com.jaltelio.QDReader.ACTION_DOWNLOAD_GAME_TO_DETAIL")) {
                String url = intent.getStringExtra("url");
                intent.getStringExtra("name");
                Intent intent1 = new Intent();
                intent1.setClass(context, GameBrowserActivity.class);
                intent1.putExtra("Url", url);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }

            // A toast appears only when a "message" extra is present.
            if (intent.getAction().equalsIgnoreCase("com.jaltelio.QDReader.ACTION_DOWNLOAD_GAME_MESSAGE") && intent.hasExtra("message")) {
                String msg = intent.getStringExtra("message");
                QDToast.show(context, msg, 1);
            }
            // Exceptions from the player service or system calls below are printed and swallowed,
            // so this receiver does not crash the service.
            try {
                // 监听锁屏
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Logger.d(TAG, "screen off:");
                    // The lock-screen player is launched only while audio is actually playing.
                    if (AudioPlayerHolder.service != null && AudioPlayerHolder.service.isPlaying()) {
                        Intent lockscrenPlayAcrivity = new Intent(DailyWorksService.this, LockScreenPlayActivity.class);
                        lockscrenPlayAcrivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(lockscrenPlayAcrivity);
                    }
                }

                //监听开锁
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    // isKeyguardSecure needs API 16 or higher. NOTIFY_USER_PRESENT is rebroadcast
                    // only when the lock screen is secured.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        if (km.isKeyguardSecure()) {
                            context.sendBroadcast(new Intent("NOTIFY_USER_PRESENT"));
                        }
                    }

                }

                if (intent.getAction().equals("ACTION_UPDATE_PLAY_NOTIFICATION")) {
                    // Missing extras fall back to "play" false and "index" 0. The "current" song
                    // may be null.
                    boolean isPlay = intent.getBooleanExtra("play", false);
                    int recordType = intent.getIntExtra("index", 0);
                    SongInfo songInfo = intent.getParcelableExtra("current");
                    NotificationHelper.showPlayerNotification(DailyWorksService.this.getApplicationContext(), isPlay, songInfo, recordType);
                }

                if (intent.getAction().equals(AudioActions.ACTION_PLAY_STATE_CHANGED)) {
                    if (AudioPlayerHolder.service != null) {
                        int state = AudioPlayerHolder.service.getPlayState();
                        // States 1, 6 and 2 report the time elapsed since the stored start. Any
                        // state other than 1 to 6 stores now as the new start. States 3, 4 and 5
                        // leave the stored start as it is. For example, with a start stored at T
                        // and a change to state 1 at T+30000, the report carries 30000 ms.
                        if (state == 1 || state == 6 || state == 2) {
                            SongInfo songInfo = AudioPlayerHolder.service.getCurrentSong();
                            reportAudioPlayTime(songInfo);
                        } else if (state != 4 && state != 5 && state != 3) {
                            AudioBookHelper.setPlayTime(DailyWorksService.this.getApplicationContext(), System.currentTimeMillis());
                        }
                    }
                }
            } catch (Exception e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        }
    };

    /**
     * Runs one start action off the main thread. The hourly action performs the daily check and
     * re-arms its alarm. Every other non-empty action, including those TaskManager also receives,
     * goes to RemoteNotifyHelp.showRemoteNotify.
     */
    private class ActionTask implements Runnable {
        private String action;

        public ActionTask(String action) {
            this.action = action;
        }

        @Override
        public void run() {
            if (ACTION_ONE_HOUR.equals(action)) {
                runDailyTask();
                // Each firing replaces the repeating alarm with a new randomized interval, so the
                // period drifts between one hour and one hour plus five minutes.
                initOneHourAlarm();
            } else {
                if (remoteNotifyHelper == null) {
                    remoteNotifyHelper = new RemoteNotifyHelp(DailyWorksService.this);
                }
                remoteNotifyHelper.showRemoteNotify(action);
            }

        }
    }

    public static String getUserPhone() {
        return userPhone;
    }

    /**
     * Cancels any running timer first, so only one countdown broadcasts at a time. Each tick
     * broadcasts ACTION_HONGBAO_SMS with the risk log id, the phone and the remaining whole
     * seconds.
     */
    private void startHongbaoCountdown(final long riskLogId, final String phone) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countdownIdle = true;
        }
        userPhone = phone;
        countDownTimer = new CountDownTimer(countdownTotalMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                Intent intent = new Intent();
                intent.setAction(ACTION_HONGBAO_SMS);

                Bundle bundle = new Bundle();
                bundle.putLong("RiskLogID", riskLogId);
                bundle.putString("UserPhone", phone);
                // Integer division truncates, so 59999 ms remaining is sent as 59.
                bundle.putInt("Time", (int) (millisUntilFinished / 1000));
                Logger.e(String.valueOf(millisUntilFinished / 1000));
                intent.putExtras(bundle);
                DailyWorksService.this.sendBroadcast(intent);
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent();
                countdownIdle = true;
                intent.setAction(ACTION_HONGBAO_SMS);

                Bundle bundle = new Bundle();
                bundle.putLong("RiskLogID", riskLogId);
                bundle.putString("UserPhone", phone);
                bundle.putInt("Time", 0);
                intent.putExtras(bundle);
                DailyWorksService.this.sendBroadcast(intent);
            }
        };

        countdownIdle = false;
        countDownTimer.start();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a comma-separated record in this order: book id, id, the fixed value 2, song name,
     * elapsed ms, start ms and a service tag. A null song leaves the first three song fields
     * empty. For example, a start of 1000 and a current time of 31000 end the record with
     * "30000,1000,QDAudioPlayService". The record is encoded by BytesEncoder and posted.
     */
    private void reportAudioPlayTime(SongInfo songInfo) {
        long startTime = AudioBookHelper.getPlayTime(getApplicationContext());
        StringBuffer sb = new StringBuffer();
        sb.append((songInfo == null ? "" : songInfo.getBookId()) + ",");
        sb.append((songInfo == null ? "" : songInfo.getId()) + ",");
        sb.append("2" + ",");
        sb.append((songInfo == null ? "" : songInfo.getSongName()) + ",");
        sb.append((System.currentTimeMillis() - startTime) + ",");
        sb.append(startTime + ",");
        sb.append("QDAudioPlayService");
        String multiPart = BytesEncoder.encode(sb.toString().getBytes());
        String url = Urls.getStatisticsDailyReadingUrl();
        QDHttpClient mHttpClient = new QDHttpClient.Builder().build();
        ContentValues mContentValues = new ContentValues();
        mContentValues.put("multiPart", multiPart);
        // Both "uid" and "guid" carry the same GUID value.
        mContentValues.put("uid", QDUserManager.getInstance().getGUID());
        mContentValues.put("guid", QDUserManager.getInstance().getGUID());
        mContentValues.put("qimei", AppConfig.getDeviceUuid());
        // The result is only logged; a failed report is not retried.
        mHttpClient.enqueuePost(this.toString(), url, mContentValues, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp qdHttpResponse) {
                Logger.d("reportAudioPlayTime onSuccess");
            }

            @Override
            public void onFailure(QDHttpResp qdHttpResponse) {
                Logger.d("reportAudioPlayTime onError");
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate:");
        long timeStart = System.currentTimeMillis();
        AppContext.init(getApplication());
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Both registrations share one try. If the first throws, the headset receiver is never
        // registered, but onCreate continues.
        try {
            IntentFilter homeFilter = new IntentFilter();
            homeFilter.addAction("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE");
            homeFilter.addAction("com.jaltelio.QDReader.CLOUD_CONFIG_UPDATED");
            homeFilter.addAction("com.jaltelio.QDReader.ACTION_DOWNLOAD_GAME_TO_DETAIL");
            homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
            homeFilter.addAction(Intent.ACTION_USER_PRESENT);
            homeFilter.addAction("ACTION_UPDATE_PLAY_NOTIFICATION");
            homeFilter.addAction(AudioActions.ACTION_PLAY_STATE_CHANGED);
            homeFilter.addAction("com.jaltelio.QDReader.ACTION_DOWNLOAD_GAME_MESSAGE");
            // These actions come from the app itself and the system only, so from API 33 (where
            // the flag exists) the receiver is not exported to other apps.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(eventReceiver, homeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(eventReceiver, homeFilter);
            }
            headSetReceiver = new HeadSetReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.HEADSET_PLUG");
            filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            registerReceiver(headSetReceiver, filter);
        } catch (Exception ex) {
            Logger.exception(ex);
        }

        // Call-state listening, the alarm setup, the first task load and the first daily check run
        // on the thread pool, which keeps onCreate short. Its duration is logged below.
        ThreadPool.getInstance(1).submit(new Runnable() {
            @Override
            public void run() {
                try {
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                    // The first firing comes about 10 s from now. That firing runs an ActionTask,
                    // which replaces this alarm with initOneHourAlarm's jittered one.
                    scheduleRepeatingAlarm(ACTION_ONE_HOUR, DateUtils.HOUR_IN_MILLIS);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                // Loads tasks and runs the daily check once at creation, without waiting for the
                // alarm.
                TaskManager.getInstance().handleAction(DailyWorksService.this, "com.jaltelio.QDReader.TaskSystem.LOAD_TASK_FORM_CLOUDCONFIG");
                runDailyTask();
            }
        });

        long d = System.currentTimeMillis() - timeStart;
        Logger.d("ywdailyservice: time:" + d);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    /**
     * Turns call states into SyncEvents: idle posts 102, ringing and off-hook post 103. postEvent
     * catches bus failures.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // 电话挂机
                case TelephonyManager.CALL_STATE_IDLE:
                    postEvent(new SyncEvent(102));
                    break;
                // 电话响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int current = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
                    if (current >= 0) {
                        postEvent(new SyncEvent(103));
                    }
                    break;
                // 电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    postEvent(new SyncEvent(103));
                    break;
            }
        }
    };


    private HeadSetReceiver headSetReceiver;

    /**
     * The countdown and notification commands return early and skip the install-time and
     * TaskManager steps; the audio timer command falls through. A null intent, as on a sticky
     * restart, skips all action handling but still runs the install-time check.
     */
    private void handleIntent(Intent intent) {
        long timeStart = System.currentTimeMillis();
        // 红包短信倒计时
        if (intent != null) {
            String action = intent.getAction();
            // The countdown starts only when the intent carries extras. A missing RiskLogID reads
            // as 0 and a missing phone as null.
            if (!FormatUtils.isBlank(action) && COMMAND_HONGBAO_SMS.equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    long riskLogId = bundle.getLong("RiskLogID");
                    String userPhone = bundle.getString("UserPhone");

                    startHongbaoCountdown(riskLogId, userPhone);
                }
                return;
            }
        }

        if (intent != null) {
            String action = intent.getAction();
            if (action != null && "com.jaltelio.QDReader.SECOND_KILL_BOOK_NOTIFICATION".equals(action)) {
                String title = intent.getStringExtra("title");
                String text = intent.getStringExtra("content");
                // The notification id defaults to 0, so a later notification with the same id
                // replaces the earlier one. An sId of -1 means the link carries no query.
                showSecKillNotification(this, intent.getIntExtra("nId", 0), title, text,
                        intent.getIntExtra("sId", -1));
                return;
            }
        }

        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("ACTION_AUDIO_TIME_COUNT_DOWN")) {
                // Resets both timer settings to 0 and pauses playback if it is running. A
                // RemoteException from the player is printed and ignored.
                QDConfig.getInstance().SetSetting("SettingAudioStopTime", String.valueOf(0));
                QDConfig.getInstance().SetSetting("SettingAudioTimeType", String.valueOf(0));
                if (AudioPlayerHolder.service != null) {
                    try {
                        if (AudioPlayerHolder.service.isPlaying()) {
                            AudioPlayerHolder.service.setPlaying(false);
                        }
                    } catch (RemoteException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }

        String installTime = QDConfig.getInstance().GetSetting("SettingInstallTime", null);
        long now = System.currentTimeMillis();
        // On first run the operation check is marked "new" if unset. The install time is stored
        // only once the current time is past cutoffDate; otherwise the check is blanked and the
        // install time stays unset, so this block runs again on the next start.
        if (installTime == null) {
            if (QDConfig.getInstance().GetSetting("SettingOperationCheck", null) == null) {
                QDConfig.getInstance().SetSetting("SettingOperationCheck", "new");
            }
            if (now > cutoffDate.getTime()) {
                QDConfig.getInstance().SetSetting("SettingInstallTime", String.valueOf(now));
            } else {
                QDConfig.getInstance().SetSetting("SettingOperationCheck", "");
            }
        } else {
            Long.parseLong(installTime);
        }

        // Every non-null intent reaches TaskManager, even when its action is null. Only non-empty
        // actions also get an ActionTask.
        if (intent != null) {
            ThreadPool.getInstance(1).submit(new Runnable() {
                @Override
                public void run() {
                    TaskManager.getInstance().handleAction(DailyWorksService.this, intent.getAction());
                }
            });
            String action = intent.getAction();
            Logger.d(TAG, "onstart:" + action);
            if (!TextUtils.isEmpty(action)) {
                ThreadPool.getInstance(1).submit(new ActionTask(action));
                long d = System.currentTimeMillis() - timeStart;
                Logger.d("ywdailyservice: do start time:" + d);
            }

        }
    }

    /**
     * Cancels any matching alarm, then sets a repeating RTC alarm, which does not wake the device,
     * to fire 10 s from now. The PendingIntent uses request code 0 and the same component and
     * action, so it matches the one initOneHourAlarm creates, and each call replaces the other.
     */
    private void scheduleRepeatingAlarm(String action, long interval) {
        if (this == null) {
            return;
        }
        cancelAlarm("" + action);
        Intent intent1 = new Intent(this, DailyWorksService.class);
        intent1.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent1, 0);

        if (alarmManager != null) {
            try {
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 10000L, interval, pendingIntent);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

    }

    /**
     * Builds a PendingIntent identical to the scheduling ones so that AlarmManager.cancel matches
     * it. Any exception is logged and ignored.
     */
    private void cancelAlarm(String action) {
        try {
            Intent intent1 = new Intent(this, DailyWorksService.class);
            intent1.setAction(action);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent1, 0);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void initOneHourAlarm() {
        if (this == null) {
            return;
        }

        cancelAlarm(ACTION_ONE_HOUR);
        Intent intent1 = new Intent(this, DailyWorksService.class);
        intent1.setAction(ACTION_ONE_HOUR);
        PendingIntent pendingIntent1 = PendingIntent.getService(this, 0, intent1, 0);
        // One hour plus up to five random minutes. For example, a random value of 0.4 gives
        // 3600000 + 0.4 × 5 × 60000 = 3720000 ms, or 62 minutes. The same value serves as the
        // first delay and as the repeat period.
        long interval = (long) ((DateUtils.HOUR_IN_MILLIS + Math.random() * 5 * DateUtils.MINUTE_IN_MILLIS));
        long startTime = System.currentTimeMillis() + interval;
        Logger.d(TAG, "initOneHourAlarm:" + new Date(startTime).toLocaleString());
        try {
            alarmManager.setRepeating(AlarmManager.RTC, startTime, interval, pendingIntent1);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Both unregistrations share one try, so if the first throws the second is skipped. The
     * service then starts itself again with the cloud-config task action, which brings it back
     * after it is destroyed.
     */
    @Override
    public void onDestroy() {
        Logger.e("DailyWorksService onDestroy()");
        try {
            unregisterReceiver(eventReceiver);
            unregisterReceiver(headSetReceiver);
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        try {
            Intent intent = new Intent();
            intent.setClass(this, DailyWorksService.class);
            intent.setAction("com.jaltelio.QDReader.TaskSystem.LOAD_TASK_FORM_CLOUDCONFIG");
            startService(intent);
        } catch (Exception e) {
            Logger.exception(e);
        }
        super.onDestroy();
    }

    /**
     * On the first call, with no stored time, it saves now and tracks. After that it compares day,
     * month and year from the deprecated getters in local time, and tracks only when they differ
     * and the new time is saved. If the save fails, nothing is tracked and the next call tries
     * again. A time stored late one evening and a check just after midnight count as different
     * days.
     */
    private void runDailyTask() {
        Logger.d(TAG, "dayTask");
        String updateTime = QDConfig.getInstance().GetSetting("SettingCofUpdateTime", null);
        if (updateTime == null) {
            if (QDConfig.getInstance().SetSetting("SettingCofUpdateTime", System.currentTimeMillis() + "")) {
                UedasUidLoader.track(TAG, true, new IdNamePair(20162001, TAG), new IdNamePair(20162002, TAG), new IdNamePair(20162003,
                                AppConfig.getDeviceUuid()),
                        new IdNamePair(20162004, FormatUtils.formatTimeRemaining(System.currentTimeMillis())));

                AutoTracker.trackImpression(TAG, null, null, null, null, null, null);
            }
        } else {
            long updateTimeLong = Long.parseLong(updateTime);
            Date updateDate = new Date(updateTimeLong);
            Date nowDate = new Date(System.currentTimeMillis());
            Logger.d(TAG, "update:" + updateDate.getDate() + "  " + updateDate.getMonth() + "  " + updateDate.getYear());
            Logger.d(TAG, "now:" + nowDate.getDate() + "  " + nowDate.getMonth() + "  " + nowDate.getYear());
            // All three fields must match for the check to count as the same day. Comparing the
            // day of month alone would treat the same day in another month as unchanged.
            if (!(updateDate.getDate() == nowDate.getDate() && updateDate.getMonth() == nowDate.getMonth() && updateDate.getYear() == nowDate.getYear())) {
                if (QDConfig.getInstance().SetSetting("SettingCofUpdateTime", System.currentTimeMillis() + "")) {
                    Logger.d(TAG, "dayTask:save");
                    UedasUidLoader.track(TAG, true, new IdNamePair(20162001, TAG), new IdNamePair(20162002, TAG), new IdNamePair(20162003,
                                    AppConfig.getDeviceUuid()),
                            new IdNamePair(20162004, FormatUtils.formatTimeRemaining(System.currentTimeMillis())));

                    AutoTracker.trackImpression(TAG, null, null, null, null, null, null);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY asks the system to recreate the service after it is killed. A recreated
        // service receives a null intent, which handleIntent accepts.
        return START_STICKY;
    }

    /**
     * Opens MainGroupActivity on screen 2 with a deep link. A valid sId is embedded as a JSON-like
     * query; for example, sId 42 gives query={"sId":"42"}.
     */
    private void showSecKillNotification(Context context, int nId, String title, String text, int sId) {
        Intent intent = new Intent(context, MainGroupActivity.class);
        intent.putExtra("MainScreen", 2);
        if (sId != -1) {
            intent.setData(Uri.parse("QDReaderHant://app/openSecKill?query={\"sId\":\"" + sId + "\"}"));
        } else {
            intent.setData(Uri.parse("QDReaderHant://app/openSecKill"));
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with flags 0 reuses any existing PendingIntent whose intent matches,
        // keeping that one's extras. The data URI takes part in matching, so different sId values
        // get separate PendingIntents.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context);
        notificationCompat.setStyle((NotificationCompat.Style) null).setContentTitle(title)
                .setContentText(text).setContentIntent(pi)
                .setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon))
                .setAutoCancel(true)
                .setTicker(title);
        NotificationManager nM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nM.notify(nId, notificationCompat.build());
    }

    /**
     * Exceptions thrown while posting to the bus are logged here instead of reaching callers such
     * as the phone state listener.
     */
    protected void postEvent(BaseEvent event) {
        try {
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
