/*
 * Builds a centered column of a title and previous, play and next buttons in code, and flags its
 * window to show over the lock screen. One receiver listens for player-state and chapter
 * broadcasts, which refresh the title and play label, and for user-present broadcasts, which close
 * the screen. All playback goes through the static AudioPlayerHolder.service. If that service is
 * null, or has no current song, the activity finishes. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.config.AudioActions;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;

/**
 * Player shown over the lock screen while an audio book plays (DailyWorksService starts it when
 * the screen goes off): the current chapter with previous, play/pause and next. It closes when the
 * user unlocks or playback ends.
 */
public class LockScreenPlayActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private Button previousButton;
    private Button playButton;
    private Button nextButton;

    /**
     * One receiver serves both jobs: the two user-present actions finish the screen, and every
     * other registered action refreshes the song.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("NOTIFY_USER_PRESENT".equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                finish();
            } else {
                updateSong();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the keyguard without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        titleView = new TextView(this);
        previousButton = new Button(this);
        playButton = new Button(this);
        nextButton = new Button(this);
        // The play button has no text here; updateSong gives it its label.
        previousButton.setText("|<");
        nextButton.setText(">|");
        content.addView(titleView);
        content.addView(previousButton);
        content.addView(playButton);
        content.addView(nextButton);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        setContentView(content);

        IntentFilter filter = new IntentFilter(AudioActions.ACTION_PLAYER_STATE);
        filter.addAction(AudioActions.ACTION_CHAPTER_CHANGED);
        filter.addAction("NOTIFY_USER_PRESENT");
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiverSafely(receiver, filter);
        // Initial fill; if nothing is playing the activity finishes right away.
        updateSong();
    }

    private void updateSong() {
        try {
            // Calls to the service can throw RemoteException. It is caught below and printed, and
            // the views keep their previous text.
            SongInfo song = AudioPlayerHolder.service == null ? null : AudioPlayerHolder.service.getCurrentSong();
            if (song == null) {
                finish();
                return;
            }
            titleView.setText(song.getSongName());
            // Shows "||" while playing and ">" while paused.
            playButton.setText(AudioPlayerHolder.service.isPlaying() ? "||" : ">");
        } catch (RemoteException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View view) {
        if (AudioPlayerHolder.service == null) {
            finish();
            return;
        }
        try {
            // Only the three buttons have this listener, so the last branch handles the play
            // button: it pauses when playing and resumes otherwise.
            if (view == previousButton) {
                AudioPlayerHolder.service.previous();
            } else if (view == nextButton) {
                AudioPlayerHolder.service.next();
            } else if (AudioPlayerHolder.service.isPlaying()) {
                AudioPlayerHolder.service.pause();
            } else {
                AudioPlayerHolder.service.resume();
            }
        } catch (RemoteException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Refreshes right after the command, even when the command threw. A player broadcast may
        // refresh the screen again after that.
        updateSong();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiverSafely(receiver);
        super.onDestroy();
    }
}
