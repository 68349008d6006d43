/*
 * Runs audiobook playback as an Android service: clients drive it through the binder stub, start
 * intents, broadcast receivers and phone-call callbacks, and these paths feed a shared Playlist
 * (which song is current) and AudioPlayer (what is playing). Starting a song goes through
 * prepareAndPlay, which either plays a cached file directly or first asks BookApi for chapter info
 * and a file path, then broadcasts state to listeners. Many playlist and player steps hold the
 * lock object, and volume fades run as chains of Handler messages that end by pausing, skipping or
 * playing. A delayed stop message ends the service once it is neither playing, bound, nor waiting
 * to resume after a call, and saveState persists the play mode and song progress on pause, stop
 * and destroy.
 */
package com.jaltelio.QDReader.audiobook.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.IAudioPlayerService;
import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.config.AudioActions;
import com.jaltelio.QDReader.audiobook.config.AudioFlags;
import com.jaltelio.QDReader.audiobook.util.AudioBookHelper;
import com.jaltelio.QDReader.component.api.BookApi;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;

import java.io.File;

/**
 * Acts as the PlayerCallback handed to both the AudioPlayer and the Playlist, so completion, error
 * and state events from either arrive in onEvent.
 */
public class AudioPlayerService extends Service implements PlayerCallback {
    private final static Class[] foregroundSignature = new Class[]{int.class, Notification.class};
    /**
     * Starts at -1 so the first setPlayMode call in onCreate always differs from it and applies
     * that mode's playlist flags.
     */
    private int playMode = -1;
    private RemoteControlHelper remoteControl;
    private MediaSessionHelper mediaSession;

    //pause resume if have call
    private boolean resumeAfterCall = false;

    private BroadcastReceiver actionReceiver;
    private NotificationManager notificationManager;

    /**
     * Zeroed by resetSequence on play, skip, selection and every successful load.
     */
    private int sequenceCounter = 0;
    protected void resetSequence() {
        sequenceCounter = 0;
    }

    /**
     * Last id from onStartCommand; stopSelf(int) with it is ignored by Android if a newer start
     * request has arrived since.
     */
    private int startId = -1;

    /**
     * Guards playlist selection and player transitions shared by binder threads, handler messages,
     * the phone listener and broadcast receivers.
     */
    private final Object lock = new Object();

    /**
     * True between onBind or onRebind and onUnbind; it keeps the delayed self-stop from ending the
     * service while a client is connected.
     */
    private boolean isBound = false;
    private AudioPlayer player = null;
    //the playlist
    private Playlist playlist = null;

    /**
     * Null until registerMediaReceiver runs and reset to null after unregistering in onDestroy, so
     * registration and unregistration each happen once.
     */
    private BroadcastReceiver mediaReceiver = null;

    /**
     * Holds the extras bundle from the last setSongs call.
     */
    private Bundle extras = null;

    /**
     * Binder handed to every client in onBind; each method forwards to a service method, and play,
     * next and previous first reset the sequence counter. Some calls share one path: restart and
     * resume both call resume, getPlayedTime returns the same value as getPosition, and
     * setRepeatMode goes through setPlayMode.
     */
    private final IAudioPlayerService.Stub binder = new IAudioPlayerService.Stub() {
        @Override
        public boolean isPlaying() {
            return AudioPlayerService.this.isPlaying();
        }

        @Override
        public void stop() {
            AudioPlayerService.this.stopPlayer();
        }

        @Override
        public void pause() {
            AudioPlayerService.this.pause(false);
        }

        @Override
        public void setPlaying(boolean playing) {
            if (playing) {
                AudioPlayerService.this.resume();
            } else {
                AudioPlayerService.this.pause(false);
            }
        }

        @Override
        public void restart() {
            AudioPlayerService.this.resume();
        }

        @Override
        public void play() {
            AudioPlayerService.this.resetSequence();
            AudioPlayerService.this.playCurrent(false);
        }

        @Override
        public void next() {
            AudioPlayerService.this.resetSequence();
            AudioPlayerService.this.skip(true);
        }

        @Override
        public void previous() {
            AudioPlayerService.this.resetSequence();
            AudioPlayerService.this.skip(false);
        }

        @Override
        public void resume() throws RemoteException {
            AudioPlayerService.this.resume();
        }

        @Override
        public long getPosition() {
            return AudioPlayerService.this.getPosition();
        }

        @Override
        public long getDuration() {
            return AudioPlayerService.this.getDuration();
        }

        @Override
        public long seekTo(long msec) {
            return AudioPlayerService.this.seekTo(msec);
        }

        @Override
        public SongInfo getCurrentSong() {
            return AudioPlayerService.this.getCurrentSong();
        }

        @Override
        public void setSongs(SongInfo[] songs, Bundle extras) throws RemoteException {
            AudioPlayerService.this.setSongs(songs, extras, null);
        }

        @Override
        public void setSongs(SongInfo[] songs, Bundle extras, SongInfo selectedSong) throws RemoteException {
            AudioPlayerService.this.setSongs(songs, extras, selectedSong);
        }

        @Override
        public SongInfo[] getSongs() {
            return AudioPlayerService.this.getSongs();
        }

        @Override
        public void setPlayMode(int newmode) {
            AudioPlayerService.this.setPlayMode(newmode);
        }

        @Override
        public int getPlayMode() {
            return AudioPlayerService.this.getPlayMode();
        }

        @Override
        public int getRepeatMode() {
            return AudioPlayerService.this.getRepeatMode();
        }

        @Override
        public int getPlaylistIndex() {
            return AudioPlayerService.this.getSelectedPosition();
        }

        @Override
        public void playIndex(int position) {
            AudioPlayerService.this.playAt(position);
        }

        @Override
        public void insertSongs(SongInfo[] songs, int position) {
            AudioPlayerService.this.addSongs(songs, position);
        }

        public void removeSong(int position) {
            AudioPlayerService.this.removeSong(position);
        }

        public void removeSong(SongInfo song) {
            AudioPlayerService.this.removeSong(song);
        }

        @Override
        public int getPlayState() throws RemoteException {
            return AudioPlayerService.this.getPlayerState();
        }

        @Override
        public long getBufferedBytes() throws RemoteException {
            return AudioPlayerService.this.getBufferedLength();
        }

        @Override
        public long getTotalBytes() throws RemoteException {
            return AudioPlayerService.this.getFileLength();
        }

        public int getBufferPercent() throws RemoteException {
            return AudioPlayerService.this.getBufferPercent();
        }

        @Override
        public void release() {
            AudioPlayerService.this.stopAndExit();
        }

        public void pauseIfIdle() throws RemoteException {
            AudioPlayerService.this.pauseIfIdle();
        }

        @Override
        public SongInfo getPreviousSong() throws RemoteException {
            // Reads the playlist directly without taking the lock, unlike getCurrentSong.
            return AudioPlayerService.this.playlist.getPrevious();
        }

        @Override
        public SongInfo getNextSong() throws RemoteException {
            return AudioPlayerService.this.playlist.getNext();
        }

        @Override
        public int getSongCount() {
            return AudioPlayerService.this.getSongs().length;
        }

        @Override
        public void playSong(SongInfo songInfo) {
            // Looks up the song's position and hands it to playAt, so the same fade and
            // end-of-list handling apply as for playIndex.
            AudioPlayerService.this.playAt(AudioPlayerService.this.playlist.indexOf(songInfo));
        }

        @Override
        public void clearPlayList() {
            // Empties the playlist without stopping the player or broadcasting a refresh.
            AudioPlayerService.this.playlist.setSongs(null);
        }

        @Override
        public long getPlayedTime() {
            return AudioPlayerService.this.getPosition();
        }

        @Override
        public void setRepeatMode(int mode) {
            // The value goes to setPlayMode, so it changes playlist flags only when it is one of
            // the play mode codes 10 to 15; any other value is just recorded as playMode.
            AudioPlayerService.this.setPlayMode(mode);
        }

        // Accepts the call and returns without changing anything.
        @Override
        public void setSpeed(int speed) {
            // The players have no speed control; playback keeps its normal speed.
        }
    };


    // on stop handler
    private Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                // Stops the service only when nothing plays, the player is not in state 6, no call
                // resumption is pending and no client is bound; otherwise the service stays until
                // the next scheduleStop. Exceptions from the player queries are swallowed so they
                // cannot escape the main looper.
                if ((!isPlaying() && getPlayerState() != 6) && (!resumeAfterCall && !isBound)) {
                    stopSelf(startId);
                }
            } catch (Exception ex) {

            }
        }
    };

    // resume after phone call
    // handle incoming phone calls
    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(final int state, final String incomingNumber) {
            // Tracks call state so playback pauses during calls and resumes after them only if a
            // call paused it.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: //Not in call: Play music
                    if (resumeAfterCall) {
                        // Restarts through startPlaying directly, without the lock or a fade-in.
                        startPlaying();
                        resumeAfterCall = false;
                    }

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    final AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
                    // 只在mgr.getStreamVolume(AudioManager.STREAM_RING)大于0时才执行操作
                    if (mgr.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                        // OR-ing in the old flag keeps it across a ring followed by pick-up:
                        // ringing pauses a playing song and sets true, then at off-hook isPlaying
                        // is false but the flag stays true. A song must still be current for it to
                        // be set.
                        resumeAfterCall = (isPlaying() || resumeAfterCall) && playlist.hasCurrent();


                        //pause playback
                        pauseNow(false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //A call is dialing, active or on hold
                    resumeAfterCall = (isPlaying() || resumeAfterCall) && playlist.hasCurrent();
                    //pause playback
                    pauseNow(false);
                    break;
                default:
                    break;
            }
        }
    };

    // debounce the start playback
    private boolean canStartPlayback = true;
    /**
     * Reopens the skip gate 500 ms after debouncedSkip closed it.
     */
    private final Handler debounceHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                canStartPlayback = true;
            } catch (Exception ex) {

            }
        }
    };

    /**
     * On create
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Restores the saved play mode, with 12 as the default: per setPlayMode that is no
        // play-once, no shuffle and no loop.
        setPlayMode(AudioBookHelper.getPlayMode(getApplicationContext(), 12));

        //set phone state observer
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // media receiver(SD card)
        registerMediaReceiver();

        //init the player
        if (player == null) {
            // The service passes itself as the callback, so player events reach onEvent.
            player = new AudioPlayer(this);
        }

        // The playlist already exists because the constructor builds it, and setPlayMode above has
        // already used it.
        playlist.setCallback(this);

        //init the broadcast receiver
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                Logger.d("lins", "action:" + action);
                // The type extra lets one action string carry a sub-command, which handleAction
                // checks alongside the action.
                final String type = intent.getStringExtra(AudioActions.EXTRA_TYPE);
                // Only when handleAction recognized nothing does the exit check here run.
                if (!handleAction(action, type)) {
                    if (AudioActions.ACTION_EXIT.equalsIgnoreCase(action)) {
                        AudioPlayerService.this.stopAndExit();
                    }
                }
            }
        };

        // Lists only the actions handleAction matches by action string.
        IntentFilter intentFilter = new IntentFilter();
        //our actions
        intentFilter.addAction(AudioActions.ACTION_EXIT); //stop and clear the player
        intentFilter.addAction(AudioActions.ACTION_PAUSE);
        intentFilter.addAction(AudioActions.ACTION_PLAY);
        intentFilter.addAction(AudioActions.ACTION_TOGGLE);
        intentFilter.addAction(AudioActions.ACTION_FADE_PAUSE);

        // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED limits these control
        // broadcasts to this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter);
        }
        // Helpers are created before they are registered; the stop is armed at once so an unused
        // service ends after a minute.
        initMediaSession();
        // init remote control
        initRemoteControl();
        // enable the controls
        registerMediaSession();
        //schedule the stop
        scheduleStop();
        //reset sequence
        resetSequence();

        // get the notification manager
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onEvent(final int event, final int errorCode, final Object arg) {
        switch (event) {
            case 1: {
                // song completed: stop if the stop timer is due, else go on
                long settingTime = Long.valueOf(QDConfig.getInstance().GetSetting("SettingAudioStopTime", "0"));

                if (settingTime > 0 && System.currentTimeMillis() >= settingTime) {
                    QDConfig.getInstance().SetSetting("SettingAudioStopTime", String.valueOf(0));
                    QDConfig.getInstance().SetSetting("SettingAudioTimeType", String.valueOf(0));
                } else {
                    advanceTrack();
                }
            }
            break;
            case 2:
                //error event
                if (errorCode == 1) {
                    //push an error
                    broadcastAction(AudioActions.ACTION_ERROR);
                } else if (errorCode == 2) {
                    // stop and release all the resources
                    stopPlayer();
                } else {
                    //other errors
                    advanceTrack();
                }

                break;
            case 4:
                broadcastAction(AudioActions.ACTION_STATE_CHANGED);
                break;
            case 8:
                if (getRepeatMode() == 0) {
                    stopPlayer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handle the started service by intent
     *
     * @param intent
     * @param flags
     * @param startId
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //keep the started ID
        this.startId = startId;
        //execute the action sended by the intent
        if (intent != null) {
            // With START_REDELIVER_INTENT the last intent is sent again if the process is killed,
            // so its action is replayed on restart.
            final String action = intent.getAction();
            final String type = intent.getStringExtra(AudioActions.EXTRA_TYPE);

            if (AudioActions.ACTION_TOGGLE.equals(action)
                    && intent.getBooleanExtra("fromService", false)) {
            }

            if (AudioActions.EXTRA_STOP.equals(type)
                    && intent.getBooleanExtra("fromService", false)) {
            }
            //handle the action
            handleAction(action, type);
        }

        //redeliver the intent if the service is killed
        return START_REDELIVER_INTENT;
    }

    /**
     * On destroy
     */
    @Override
    public void onDestroy() {
        // Exceptions from cleanup are caught so super.onDestroy always runs.
        try {
            //save the play mode and progress
            saveState();

            if (!isPlaying() && getPlayerState() == 6) {
            }

            stopPlayer();
            //disable remote controls
            unregisterMediaSession();
            // Always registered in onCreate, so this call has a receiver to remove.
            unregisterReceiver(actionReceiver);
            if (mediaReceiver != null) {
                unregisterReceiver(mediaReceiver);
                mediaReceiver = null;
            }
            unregisterRemoteControl();

        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        super.onDestroy();
    }

    //region playlist manager
    public AudioPlayerService() {
        super();
        // The playlist is built here rather than in onCreate because onCreate's setPlayMode writes
        // its flags.
        this.playlist = new Playlist();
    }

    public int getPlayMode() {
        return playMode;
    }

    /**
     * Get selected song position
     *
     * @return position in list
     */
    public int getSelectedPosition() {
        // Reads under the lock so the position agrees with a selection change in progress.
        synchronized (lock) {
            return playlist.getSelectedPosition();
        }
    }

    //endregion

    //region player manager
    private void resume() {
        // With fades enabled, state 6 only marks the player playing instead of starting it, any
        // other state starts playback, and then volume fades in from silence or an ongoing
        // fade-out turns around. With fades off it just starts playing.
        synchronized (lock) {
            if (AudioFlags.enabled) {
                if (getPlayerState() == 6) {
                    player.markPlaying();
                } else {
                    startPlaying();
                }
                fadeIn();
            } else {
                startPlaying();
            }
        }
    }

    private void startPlaying() {
        if (null != player) {
            // Updates the notification and requests audio focus before playback starts;
            // ACTION_PREPARED goes out only when a player exists, the state change always.
            sendPlayNotification(true);
            registerRemoteControl();
            player.play();
            broadcastAction(AudioActions.ACTION_PREPARED);
        }
        //set state
        broadcastAction(AudioActions.ACTION_STATE_CHANGED);
    }

    private void fadeIn() {
        startFadeIn();
    }

    /**
     * Pause the current playing
     */
    private void fadeOutPause(boolean isBackground) {
        // Marks the player pending and reports the state at once; the real pause happens through
        // pauseNow when the fade-out reaches its end with action code 0.
        if (!isBackground) {
            sendPlayNotification(false);
        }

        player.markPending();
        broadcastAction(AudioActions.ACTION_STATE_CHANGED);
        startFadeOut(0);
    }

    private void fadeOutAndPlay() {
        // Action code 2 makes the end of the fade run prepareAndPlay for the newly selected song.
        startFadeOut(2);
    }

    /**
     * Play the next track
     */
    public void advanceTrack() {
        // Used on song completion and on errors other than codes 1 and 2.
        synchronized (lock) {
            playNextTrack();
        }
    }

    private void stopAtEnd() {
        // Stops the player, then tells listeners the playlist has no more songs to play.
        stopPlayer();
        broadcastAction(AudioActions.ACTION_PLAYLIST_END);
    }

    //endregion

    //region broadcast helpers

    /**
     * Broadcast an action
     *
     * @param action
     */
    private void broadcastAction(final String action) {
        broadcastAction(action, null);
    }

    /**
     * Broadcast an action
     *
     * @param action
     * @param message error message
     */
    private void broadcastAction(final String action, final String message) {
        // Each broadcast carries the current song when there is one; EXTRA_INDEX holds the player
        // state, not a playlist position.
        final Intent intent = new Intent(action);
        if (playlist.hasCurrent()) {
            intent.putExtra(AudioActions.EXTRA_CURRENT, playlist.getCurrent());
        }
        intent.putExtra(AudioActions.EXTRA_INDEX, this.getPlayerState());
        if (message != null) {
            intent.putExtra(AudioActions.EXTRA_MESSAGE, message);
        }

        sendBroadcast(intent);
    }
    //endregion

    //region  playlist manager
    public void setSongs(SongInfo[] songs, Bundle extras, SongInfo currentSong) {
        // Replaces the list and selects the song equal to currentSong; with no match it selects 0,
        // or -1 in shuffle mode. Example: songs [a, b, c] with currentSong b selects 1;
        // currentSong null selects 0 when not shuffling. No playback starts here and the lock is
        // not taken.
        this.extras = extras;
        this.playlist.setSongs(songs);
        // check the index
        int currentIndex = -1;
        if (currentSong != null && songs != null) {
            for (int index = 0; index < songs.length; index++) {
                if (songs[index].equals(currentSong)) {
                    currentIndex = index;
                    break;
                }
            }
        }

        if (currentIndex == -1) {
            currentIndex = playlist.isShuffle() ? -1 : 0;
        }

        playlist.select(currentIndex);
    }

    //endregion

    //region  player functions
    private void playNextTrack() {
        // set the state
        playlist.step(true);


        if (playlist.hasCurrent()) {
            prepareAndPlay(3);
        } else {
            stopAtEnd();
        }
    }

    public int getPlayerState() {
        // Reports 2 when no player exists yet.
        return player != null ? player.getPlayState() : 2;
    }

    public SongInfo[] getSongs() {
        return playlist.getSongs();
    }

    public long getBufferedLength() {
        return player != null ? player.getBufferedPosition() : 0;
    }

    public long getFileLength() {
        return player != null ? player.getMaxProgress() : 0;
    }

    public void addSongs(SongInfo[] addSongs, int pos) {
        playlist.add(addSongs, pos);
    }

    /**
     * Flags change only when the mode differs. Codes 10 and 11 play once, 12 and 13 neither play
     * once nor loop, 14 and 15 loop, and the odd codes shuffle.
     */
    public void setPlayMode(int newmode) {
        if (playMode != newmode) {
            playMode = newmode;

            switch (newmode) {
                case 10:
                    playlist.setPlayOnce(true);
                    playlist.setShuffle(false);
                    playlist.setLoop(false);
                    break;
                case 11:
                    playlist.setPlayOnce(true);
                    playlist.setShuffle(true);
                    playlist.setLoop(false);
                    break;
                case 12:
                    playlist.setPlayOnce(false);
                    playlist.setShuffle(false);
                    playlist.setLoop(false);
                    break;
                case 13:
                    playlist.setPlayOnce(false);
                    playlist.setShuffle(true);
                    playlist.setLoop(false);
                    break;
                case 14:
                    playlist.setPlayOnce(false);
                    playlist.setShuffle(false);
                    playlist.setLoop(true);
                    break;
                case 15:
                    playlist.setPlayOnce(false);
                    playlist.setShuffle(true);
                    playlist.setLoop(true);
                    break;
            }
        }
    }

    public void playAt(int seek) {
        // Reset outside the lock, then selection and playback happen inside it.
        resetSequence();
        synchronized (lock) {
            playlist.select(seek);

            // While a fade runs or the player is in state 6, the request only changes the
            // selection and nothing is played. Otherwise a playing song with fades enabled fades
            // out before the new one loads, and in every other case the new one loads at once.
            if (!isFading() && getPlayerState() != 6) {
                if (playlist.hasCurrent()) {
                    if (isPlaying() && AudioFlags.enabled) {
                        fadeOutAndPlay();
                    } else {
                        prepareAndPlay(2);
                    }
                } else {
                    stopAtEnd();
                }
            }
        }
    }

    private void playCurrent(boolean play) {
        synchronized (lock) {
            // Loads and plays the selected song from the start, under the lock.
            prepareAndPlay(2);
        }
    }

    public int getRepeatMode() {
        // Repeat mode is 0 when no playlist exists, which makes onUnbind stop the service at once
        // and event 8 stop the player.
        return playlist != null ? playlist.getRepeatMode() : 0;

    }

    public SongInfo getCurrentSong() {
        synchronized (lock) {

            return playlist.getCurrent();
        }
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;

    }

    public long getPosition() {
        return player != null ? player.getPosition() : 0;
    }

    public int getBufferPercent() {
        return player != null ? player.getBufferPercent() : 0;
    }

    private long seekTo(long timeInMsec) {
        if (player != null) {
            // Clamps the target into the range from 0 to the duration before narrowing to int:
            // -500 becomes 0, and 90000 with a duration of 60000 becomes 60000.
            if (timeInMsec < 0) {
                timeInMsec = 0;
            }

            // set the time
            if (timeInMsec > player.getDuration()) {
                timeInMsec = player.getDuration();
            }

            int time = (int) timeInMsec;

            return player.seekTo(time);
        }

        return 0;
    }

    public void stopPlayer() {
        // saveState reads the position before player.stop runs. The broadcast message carries the
        // duration as text, the notification with id 1 is cleared, and the one-minute self-stop is
        // armed.
        saveState();
        long currentTime = player.getDuration();
        player.stop();
        broadcastAction(AudioActions.ACTION_STATE_CHANGED, "" + currentTime);

        notificationManager.cancel(1);
        scheduleStop();
    }

    private void scheduleStop() {
        // remove existing
        stopHandler.removeCallbacksAndMessages(null);

        final Message message = stopHandler.obtainMessage();
        stopHandler.sendMessageDelayed(message, 1 * 60000);
    }

    private void cancelScheduledStop() {
        // A reconnecting client cancels the pending stop so the service is not torn down under it.
        stopHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pauseNow(boolean isBackground) {
        // Pauses at once without a fade; background callers skip the notification update.
        player.pause();
        broadcastAction(AudioActions.ACTION_STATE_CHANGED);
        if (!isBackground) {
            sendPlayNotification(false);
        }
    }

    public void pauseIfIdle() {
        synchronized (lock) {
            // Only a player in state 0 is paused; any other state is left alone.
            if (getPlayerState() == 0) {
                pause(false);
            }
        }
    }

    public void pause(boolean backgroundPlay) {
        synchronized (lock) {
            // State 5 or disabled fades pause at once; otherwise volume fades out first. Progress
            // is saved either way.
            if (getPlayerState() == 5 || !AudioFlags.enabled) {
                pauseNow(backgroundPlay);
            } else {
                fadeOutPause(backgroundPlay);
            }

            saveState();
        }
    }

    public void skip(boolean backgroundPlay) {
        // Goes through the debounce gate, so rapid repeats within 500 ms are dropped.
        debouncedSkip(backgroundPlay);
    }

    public void startPlayback(boolean newSongInfo) {
        // true moves with playlist.next(), false with playlist.step(false); then the song plays or
        // the end of the list is reached.
        if (newSongInfo) {
            playlist.next();
        } else {
            playlist.step(false);
        }

        if (playlist.hasCurrent()) {
            prepareAndPlay(2);
        } else {
            stopAtEnd();
        }

        // Stores progress 0 for the song just selected, so its next start begins from the
        // beginning; this runs right after prepareAndPlay, which may still be waiting on chapter
        // info.
        SongInfo song = playlist.getCurrent();
        if (song != null)
            AudioBookHelper.saveSongProgress(song, 0);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, and the flag keeps the delayed stop from ending the
        // service.
        isBound = true;
        return binder;
    }

    //endregion

    // connections handler
    @Override
    public void onRebind(Intent intent) {
        cancelScheduledStop();
        isBound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind for later binds. When nothing plays, the
        // player is not in state 6 and no call resumption waits, a repeat mode above 0 gets the
        // delayed stop and mode 0 stops at once.
        isBound = false;

        if (!isPlaying() && getPlayerState() != 6 && !resumeAfterCall) {
            if (getRepeatMode() > 0) {
                // put the delayed stop
                scheduleStop();
            } else {
                stopSelf(startId);
            }
        }

        return true;
    }

    // media eject/mounted -----------------------------------------------------------------
    public void onMediaEjected(String path) {
        // Any eject stops playback; the path is not checked against the current song.
        stopPlayer();
    }

    // register mediaReceiver
    public void registerMediaReceiver() {
        // The null check keeps repeated calls from registering a second receiver. An eject stops
        // playback, and a mount sends ACTION_MEDIA_EJECT and ACTION_PLAYLIST_REFRESH to listeners.
        if (mediaReceiver == null) {
            mediaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                        String path = intent.getData().getPath();
                        onMediaEjected(path);
                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        broadcastAction(AudioActions.ACTION_MEDIA_EJECT);
                        broadcastAction(AudioActions.ACTION_PLAYLIST_REFRESH);
                    }
                }
            };

            //listen for media eject and mount broadcasts
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Media mount and eject broadcasts carry file URIs, so the filter needs the file
            // scheme for them to match.
            filter.addDataScheme("file");
            registerReceiver(mediaReceiver, filter);
        }
    }

    // region protected helper functions

    public void debouncedSkip(boolean backgroundPlay) {
        // debounce the request, only 1 request a 500ms
        if (canStartPlayback) {
            // Closes the gate for 500 ms; calls in that window are dropped, not queued. Taps at 0,
            // 200 and 600 ms run the first and third.
            canStartPlayback = false;
            debounceHandler.sendEmptyMessageDelayed(0, 500);
            // start the playback
            synchronized (lock) {
                startPlayback(backgroundPlay);
            }
        }
    }

    /**
     * Synchronized on the service instance, a different monitor from lock. Without a current song
     * it returns at once; otherwise it takes audio focus, stops the current audio and either loads
     * the cached file or fetches chapter info first. The finally block sends a playlist refresh on
     * every path.
     */
    private synchronized void prepareAndPlay(int reason) {
        try {
            if (!playlist.hasCurrent())
                return;
            registerRemoteControl();
            SongInfo song = playlist.getCurrent();
            // Stopping first keeps the old audio from overlapping the new load.
            player.stop();

            if (song != null) {
                // Cached audio lives at audio/<userId>/<bookId>/<songId>, which is the same layout
                // isSongCached checks.
                String songPath = StoragePaths.getAudioDirPath() + QDUserManager.getInstance().getUserId() + "/" + song.getBookId();

                songPath = songPath + "/" + song.getId();

                if (songPath != null) {
                    File songFile = new File(songPath);

                    // A missing file with no book item loads nothing and starts no playback.
                    if (!songFile.exists()) {
                        if (song.getBookItem() != null) {
                            final SongInfo finalSong = song;
                            int isAutoBuy = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingAudioBookAutoBuy", "0"));
                            // Chapter info arrives through the callback, so the result of loading
                            // is decided there, after this method has returned.
                            BookApi.requestChapterInfo(getApplicationContext(),
                                    song.getBookId(),
                                    song.getId(), isAutoBuy,
                                    new BookApi.ChapterInfoCallback() {
                                        @Override
                                        public void onChapterInfo(String filePath, int cost) {

                                            // The path is stored before the mobile-data check, so
                                            // the song carries it even when playback is refused.
                                            finalSong.setFilePath(filePath);
                                            // on mobile data without permission, only cached songs may play
                                            boolean covered;
                                            // Playback is refused only on a mobile network, with
                                            // the mobile-play setting at 0, for a song that is not
                                            // cached; on any other network covered is false.
                                            if (NetworkUtil.isMobileNetwork() && Integer.valueOf(QDConfig.getInstance().GetSetting("SettingMobilePlayAudio", "0")) == 0) {
                                                covered = !isSongCached(finalSong.getBookId(), finalSong.getId());
                                            } else {
                                                covered = false;
                                            }

                                            if (covered) {
                                                broadcastAction(AudioActions.ACTION_BUY_REQUIRED);
                                            } else {

                                                // false tells the player the file is not cached, and
                                                // cost comes from the chapter info; on success the
                                                // song's error flag clears and listeners are told it
                                                // is prepared.
                                                if (player.load(getApplicationContext(), finalSong, false, cost)) {
                                                    // reset the state
                                                    resetSequence();
                                                    player.play();

                                                    finalSong.setErr(0);
                                                    // push the prepared event
                                                    broadcastAction(AudioActions.ACTION_PREPARED);
                                                    sendPlayNotification(true);
                                                } else {
                                                    // send the error event
                                                    onEvent(2, 2, finalSong);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onInsufficientBalance(Bundle bundle) {
                                            // The server's bundle goes to listeners unchanged, and
                                            // the notification switches to not playing.
                                            Intent buyIntent = new Intent(AudioActions.ACTION_BUY_RESULT);
                                            buyIntent.putExtras(bundle);
                                            AudioPlayerService.this.sendBroadcast(buyIntent);

                                            sendPlayNotification(false);
                                        }

                                        @Override
                                        public void onMessage(String msg) {
                                            // The notification switches to not playing, and the
                                            // message goes out under the ACTION_ERROR_MESSAGE key.
                                            sendPlayNotification(false);

                                            Intent intent = new Intent(AudioActions.ACTION_ERROR);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("ACTION_ERROR_MESSAGE", msg);
                                            intent.putExtras(bundle);
                                            sendBroadcast(intent);
                                        }
                                    });
                        }

                    } else if (player.load(getApplicationContext(), song, true, 0)) {
                        Log.e("ting", "try play directly");
                        // reset the state
                        resetSequence();
                        player.play();
                        song.setErr(0);
                        // push the prepared event
                        broadcastAction(AudioActions.ACTION_PREPARED);
                        sendPlayNotification(true);
                    } else {
                        // send the error event
                        onEvent(2, 2, song);
                    }
                }

                // for audio book
                UedasUidLoader.track("qd_Z42", false,
                        new IdNamePair(20161017, String.valueOf(song.getBookId())),
                        new IdNamePair(20161018, String.valueOf(song.getId())));

                // With auto-buy set to 1, the song list is fetched through the holder's binder and
                // a purchase is submitted for the entry at the song's index, skipped when that
                // index is past the end of the list. Results are only logged.
                int isAutoBuy = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingAudioBookAutoBuy", "0"));
                if (isAutoBuy == 1 && AudioPlayerHolder.service != null) {
                    try {
                        SongInfo[] songInfos = AudioPlayerHolder.service.getSongs();
                        if (song.getIndex() < songInfos.length) {
                            BookApi.submitBuyChapters(getApplicationContext(),
                                    song.getBookId(),
                                    songInfos[song.getIndex()].getId() + "",
                                    3, new BookApi.BuyResultCallback() {
                                        @Override
                                        public void onBuyFailed(int errorCode, String errorMsg) {
                                            Logger.d("lins", errorMsg);
                                        }

                                        @Override
                                        public void onBuySucceeded(String msg) {
                                            Logger.d("lins", msg);
                                        }
                                    });
                        }

                    } catch (RemoteException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

        } finally {
            // Runs even after the early return or an exception, so listeners always reload the
            // playlist.
            broadcastAction(AudioActions.ACTION_PLAYLIST_REFRESH);
        }
    }
    //endregion

    //region handle actions

    /**
     * handle player actions
     *
     * 2.收到 UI Action: AudioActions.EXTRA_PAUSE
     * 3.收到 UI Action: AudioActions.EXTRA_PLAY
     * 4.收到 UI Action: AudioActions.EXTRA_TOGGLE
     * 5.收到 UI Action: AudioActions.EXTRA_FADE_PAUSE
     * 6.收到 UI Action: AudioActions.EXTRA_STOP
     * 7.收到 UI Action: AudioActions.ACTION_EXIT
     *
     * @param action
     * @param arg
     */
    private boolean handleAction(final String action, final String arg) {
        // Pause and play actions map to pause and resume.
        if (null != arg || null != action) {
            // A start intent matches by its type extra and a broadcast by its action string, and
            // either one picks the branch.
            if (AudioActions.EXTRA_PAUSE.equals(arg) || AudioActions.ACTION_PAUSE.equals(action)) {
                pause(false);
                return true;
            } else if (AudioActions.EXTRA_PLAY.equals(arg) || AudioActions.ACTION_PLAY.equals(action)) {
                resume();
                return true;
            } else if (AudioActions.EXTRA_TOGGLE.equals(arg) || AudioActions.ACTION_TOGGLE.equals(action)) {
                // A toggle pauses when playing; otherwise state 1 or 6 resumes in place and any
                // other state reloads the selected song through playCurrent.
                if (isPlaying()) {
                    pause(false);
                } else {
                    if (getPlayerState() == 1 || getPlayerState() == 6)//resume from play() ,don't prepare(),need perform play()
                        resume();
                    else
                        playCurrent(false);
                }
                return true;
            } else if (AudioActions.EXTRA_FADE_PAUSE.equals(arg) || AudioActions.ACTION_FADE_PAUSE.equals(action)) {
                // Pauses at once through pauseNow, with no volume fade and no saveState.
                pauseNow(false);
                return true;
            } else if (AudioActions.EXTRA_STOP.equals(arg)) {
                // Stop pauses, rewinds to 0 and clears the notification while the service keeps
                // running.
                this.pauseNow(false);
                seekTo(0);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
                return true;
            } else if (AudioActions.ACTION_EXIT.equalsIgnoreCase(action)) {
                stopAndExit();
                return true;
            }
        }

        // false tells the broadcast receiver nothing matched.
        return false;
    }
    //endregion

    //region stop and exit
    public void stopAndExit() {
        // stopPlayer saves state and arms the delayed stop, and stopSelf with the last start id
        // then ends the service.
        notificationManager.cancel(1);
        // stop the service
        stopPlayer();
        this.stopSelf(startId);
    }
    //endregion

    //region set state func

    private void saveState() {
        // The mode is always saved; progress is saved only when a song is current and a player
        // exists.
        AudioBookHelper.setPlayMode(getApplicationContext(), playMode);
        SongInfo song = getCurrentSong();
        if (song != null && player != null) {
            AudioBookHelper.saveSongProgress(song, player.getPosition());
        }
    }

    public void removeSong(SongInfo song) {
        // Uses indexOf, so removal by song follows the same path as removal by position.
        removeSong(playlist.indexOf(song));
    }

    public void removeSong(int position) {
        // Any successful removal stops playback, even of a song other than the current one, then
        // listeners reload the list.
        if (playlist.remove(position)) {
            stopPlayer();
            broadcastAction(AudioActions.ACTION_PLAYLIST_REFRESH);
        }
    }

    private boolean isFading() {
        // True during either direction of fade; playAt ignores new songs while it holds.
        return fadeState != FADE_NONE;
    }

    /**
     * Start the fade in
     */
    private void startFadeIn() {
        // From no fade the volume starts at silence; during a fade-out the direction reverses from
        // the current level; a fade-in already running is left alone.
        switch (fadeState) {
            case FADE_NONE:
                this.volume = 0;
                player.setVolume(volume);
                fadeState = FADE_IN;
                //start fading in
                fadeHandler.sendEmptyMessage(FADE_MSG_IN);
                break;
            case FADE_OUT: {
                fadeState = FADE_IN;
                fadeHandler.sendEmptyMessage(FADE_MSG_IN);
            }
            break;
        }
    }

    /**
     * Shared by startFadeIn, startFadeOut and fadeHandler; it returns to FADE_NONE only when a
     * fade completes.
     */
    private int fadeState = FADE_NONE;

    //fade in msg
    private final static int FADE_MSG_IN = 11;
    //fade out msg
    private final static int FADE_MSG_OUT = 12;

    //start fade in
    private final static int FADE_IN = 2;
    //no fade state
    private final static int FADE_NONE = 0;
    //start fade out
    private final static int FADE_OUT = 1;
    //used for fade
    private float volume = 1;
    //fade in / fade out
    private final Handler fadeHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Runs under the lock and moves volume by 0.15 every 100 ms. A fade-in goes 0, 0.15 …
            // 0.90, then jumps to 1; a fade-out goes 1, 0.85 … 0.10, then runs its action. Each
            // takes six steps plus a final message.
            synchronized (lock) {
                switch (msg.what) {
                    case FADE_MSG_IN:
                        //in sequence
                        if (fadeState == FADE_IN) {
                            // Clamping keeps a leftover value from the other direction inside the
                            // range this fade expects.
                            if (volume < 0.0f)
                                volume = 0.0f;

                            //we increase the volume
                            if (volume < 0.85f) {
                                //increase and update the player
                                volume += 0.15f;
                                //set the volume
                                player.setVolume(volume);
                                //repeat
                                fadeHandler.sendEmptyMessageDelayed(FADE_MSG_IN, 100);
                            } else {
                                //record complete state
                                if (fadeState == FADE_IN) {
                                    //reset fade state
                                    volume = 1;
                                    player.setVolume(volume);
                                    fadeState = FADE_NONE;
                                }
                            }
                        }
                        break;
                    case FADE_MSG_OUT:
                        if (fadeState == FADE_OUT) {
                            if (volume > 1.0f)
                                volume = 1.0f;

                            //we decrease the volume
                            if (volume > 0.15f) {
                                //decrease and update the player
                                volume -= 0.15f;
                                //set the volume
                                player.setVolume(volume);
                                //repeat
                                Message sendMsg = Message.obtain();
                                // The action code is copied into each repeated message so the last
                                // step still knows what to do.
                                sendMsg.what = msg.what;
                                sendMsg.arg1 = msg.arg1;
                                fadeHandler.sendMessageDelayed(sendMsg, 100);
                            } else {
                                //record complete state
                                if (fadeState == FADE_OUT) {
                                    //reset fade state
                                    volume = 1;
                                    //action
                                    if (msg.arg1 == 0) {
                                        // After the fade, 0 pauses, -1 runs debouncedSkip(true), 1
                                        // runs debouncedSkip(false) and 2 runs prepareAndPlay; the
                                        // fade state clears only after this action.
                                        pauseNow(false);
                                    } else if (msg.arg1 == -1) {
                                        debouncedSkip(true);
                                    } else if (msg.arg1 == 1) {
                                        debouncedSkip(false);
                                    } else if (msg.arg1 == 2) {
                                        prepareAndPlay(2);
                                    }

                                    //change player state
                                    fadeState = FADE_NONE;
                                }
                            }
                        }

                        break;
                }
            }
        }
    };

    //start the fade out
    //op 0 -> pause, -1 -> skip forward, 1 -> skip back, 2 -> play the selected song
    private void startFadeOut(final int state) {
        // From no fade it starts at full volume; during a fade-in it reverses from the current
        // level; a fade-out already running keeps its first action code and the new request is
        // ignored.
        switch (fadeState) {
            case FADE_NONE: {
                volume = 1;
                player.setVolume(volume);
                //set state
                fadeState = FADE_OUT;
                //start fading out
                final Message sendMsg = fadeHandler.obtainMessage(FADE_MSG_OUT);
                sendMsg.arg1 = state;
                fadeHandler.sendMessage(sendMsg);
            }
            break;
            case FADE_IN: {
                //set state
                fadeState = FADE_OUT;
                //start fading out
                final Message sendMsg = fadeHandler.obtainMessage(FADE_MSG_OUT);
                sendMsg.arg1 = state;
                fadeHandler.sendMessage(sendMsg);
            }
            break;
        }
    }

    private void initRemoteControl() {
        // From API 8 both helpers are created; otherwise they stay null and the register and
        // unregister helpers do nothing.
        if (Build.VERSION.SDK_INT >= 8) {
            // The helper gets the same binder clients use.
            this.remoteControl = new RemoteControlHelper(this.getApplicationContext(), binder);
        } else {
            remoteControl = null;
        }
    }

    private void initMediaSession() {
        if (Build.VERSION.SDK_INT >= 8) {
            this.mediaSession = new MediaSessionHelper(this.getApplicationContext());
        } else {
            mediaSession = null;
        }
    }

    private void registerMediaSession() {
        if (mediaSession != null) {
            mediaSession.register();
        }
    }

    private void unregisterMediaSession() {
        if (mediaSession != null) {
            mediaSession.unregister();
        }
    }

    private void registerRemoteControl() {
        if (remoteControl != null) {
            // Audio focus is requested before each play by startPlaying and prepareAndPlay.
            remoteControl.requestFocus();
        }
    }

    private void unregisterRemoteControl() {
        if (remoteControl != null) {
            remoteControl.abandonFocus();
        }
    }

    private void sendPlayNotification(boolean isPlay) {
        // Listeners get the play flag, plus the index and song when one is current.
        Intent intent = new Intent("ACTION_UPDATE_PLAY_NOTIFICATION");
        intent.putExtra("play", isPlay);
        if (getCurrentSong() != null) {
            intent.putExtra("index", getCurrentSong().getIndex());
            intent.putExtra("current", getCurrentSong());
        }
        sendBroadcast(intent);
    }

    private boolean isSongCached(long bookId, long songId) {
        // Uses the same audio/user/book/song path layout as prepareAndPlay.
        String songPath = StoragePaths.getAudioDirPath() + QDUserManager.getInstance().getUserId() + "/" + bookId;
        songPath += "/" + songId;

        File songFile = new File(songPath);
        return songFile.exists();
    }
}
