/*
 * Dispatches by intent action. Cancel clears the playing flag, removes the notification and posts
 * the stop event. To-reader starts the app's launch activity. Play/pause and next chapter are
 * posted unchanged as the event argument. Unknown actions and a null intent do nothing.
 */
package com.jaltelio.QDReader.component.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.event.SyncEvent;

/**
 * Receives the buttons of the read-aloud notification. Closing it removes the notification and
 * posts SyncEvent 109, the stop event of TtsController; tapping it brings the app back to the
 * front. Play/pause and next chapter are posted as a BaseEvent whose argument is the action, for
 * the screen that drives playback.
 */
public class TTSReceiver extends BroadcastReceiver {

    public static final String ACTION_CANCEL = "ACTION_TTS_CANCEL_PLAY_NOTIFICATION";
    public static final String ACTION_NEXT_CHAPTER = "ACTION_TTS_NEXT_CHAPTER_NOTIFICATION";
    public static final String ACTION_PLAY_PAUSE = "ACTION_TTS_PLAY_PAUSE_NOTIFICATION";
    public static final String ACTION_TO_READER = "ACTION_TTS_TO_READER_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches no branch.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_CANCEL.equals(action)) {
            TtsNotificationHelper.isPlaying = false;
            TtsNotificationHelper.cancelNotification();
            BaseEvent.post(new SyncEvent(109), null);
        } else if (ACTION_TO_READER.equals(action)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and the tap is then ignored.
            if (launch != null) {
                // NEW_TASK is needed to start an activity from a receiver's context.
                // REORDER_TO_FRONT brings a running instance forward instead of stacking a new
                // one.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(launch);
            }
        } else if (ACTION_PLAY_PAUSE.equals(action) || ACTION_NEXT_CHAPTER.equals(action)) {
            // The action string is the only argument, so a receiver tells play/pause from next
            // chapter by comparing it with these constants.
            BaseEvent.post(new BaseEvent(), new Object[]{action});
        }
    }
}
