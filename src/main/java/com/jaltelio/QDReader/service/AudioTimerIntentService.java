/*
 * Schedules a delayed stop of audiobook playback. startTimer sends this service an intent carrying
 * a delay, onHandleIntent reads it, and scheduleStop posts a runnable that resets both audio timer
 * settings to 0 and pauses the player if it is playing. The last handler and runnable are kept in
 * static fields, so each new timer cancels the one posted before it, even when an earlier service
 * instance posted it.
 */
package com.jaltelio.QDReader.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;
import com.jaltelio.QDReader.core.config.QDConfig;

public class AudioTimerIntentService extends IntentService{
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the service,
     * not to the worker thread that runs onHandleIntent.
     */
    private Handler handler ;
    private static Handler pendingStopHandler;
    private static Runnable pendingStopRunnable;


    public AudioTimerIntentService() {
        super("AudioTimerIntentService");
        handler = new Handler();
    }
    public static void startTimer(Context context, long time) {
        Intent intent = new Intent(context, AudioTimerIntentService.class);
        intent.setAction("com.jaltelio.QDReader.service.action.audio.TIMER");
        intent.putExtra("com.jaltelio.QDReader.service.extra.time", time);
        context.startService(intent);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.jaltelio.QDReader.service.action.audio.TIMER".equals(action)) {
                // A missing extra reads as 0, which only cancels the pending stop.
                final long time = intent.getLongExtra("com.jaltelio.QDReader.service.extra.time", 0);
               scheduleStop(time);
            }
        }
    }
    private void scheduleStop(long delayMs) {
       if (pendingStopHandler != null && pendingStopRunnable != null) {
           pendingStopHandler.removeCallbacks(pendingStopRunnable);
       }
       pendingStopRunnable = new Runnable() {
            public void run() {
                QDConfig.getInstance().SetSetting("SettingAudioStopTime", String.valueOf(0));
                QDConfig.getInstance().SetSetting("SettingAudioTimeType", String.valueOf(0));
                if(AudioPlayerHolder.service != null){
                    try {
                        if(AudioPlayerHolder.service.isPlaying()){
                            AudioPlayerHolder.service.setPlaying(false);
                        }
                    } catch (RemoteException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        };
       pendingStopHandler = handler;
       // A zero or negative delay leaves nothing posted, so startTimer(context, 0) acts as a
       // cancel. A delay of 1800000 stops playback 30 minutes later.
       if (delayMs > 0) {
           handler.postDelayed(pendingStopRunnable, delayMs);
       }
    }
}
