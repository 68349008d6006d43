/*
 * Implements the base player's hooks with a single MediaPlayer fed the path as given. prepare
 * loads the source synchronously. play and resume start the player and set state 0, pause sets
 * state 1, release sets state 2 and drops the player, and setPendingState sets state 6. The
 * buffering percent from the listener is scaled into a buffered position, and completion is
 * reported only while the song's err is non-negative.
 */
package com.jaltelio.QDReader.audiobook.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jaltelio.QDReader.audiobook.SongInfo;

/**
 * 直接播放方式: plays the song's path (a local file or a stream address) as it is, and follows
 * how much of a stream is buffered.
 */
public class DirectPlayer extends AudioPlayerBase {
    private final String path;
    private int bufferPercent;

    public DirectPlayer(Context context, SongInfo songInfo, String path, PlayerCallback playerCallback) {
        super(context, songInfo, playerCallback, 0);
        this.path = path;
        // The base constructor has already created mediaPlayer; the listener keeps the last
        // percent for getBufferPercent and getBufferedPosition.
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
    }

    @Override
    protected boolean prepare() {
        try {
            if (mediaPlayer != null) {
                // The reset lets prepare run again on a player that has been used before, such as
                // a retry after a failed load.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The prepare is synchronous, so it blocks the caller until the source is ready,
                // even for a stream.
                mediaPlayer.prepare();
                prepared = true;
            }
        } catch (Exception e) {
            // Any failure leaves prepared false; the exception is only printed, and the caller
            // sees false.
            prepared = false;
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // With no player, the result is whatever prepared already held, which is false after
        // release.
        return prepared;
    }

    @Override
    protected void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playState = 0;
        }
    }

    @Override
    protected void release() {
        // The state is set before the player is released, so isPlaying reports false afterwards.
        playState = 2;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
        // Without a player every other hook does nothing, so this object cannot be played again
        // after release.
        context = null;
    }

    @Override
    protected long seekTo(int seconds) {
        long rs = 0;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seconds);
            // The return value echoes the argument, or 0 when there is no player.
            rs = seconds;
        }
        return rs;
    }

    @Override
    protected boolean isPlaying() {
        // The answer comes from the stored state, not from MediaPlayer, so it reflects whichever
        // hook last set the state.
        return playState == 0;
    }

    @Override
    protected long getPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    protected long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    protected void pause() {
        // Pausing happens only after a successful prepare, and the state is changed through
        // setPlayState rather than by direct assignment.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            setPlayState(1);
        }
    }

    @Override
    protected void setPendingState() {
        if (mediaPlayer != null) {
            // The state changes only while a player exists.
            playState = 6;
        }
    }

    @Override
    protected void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playState = 0;
        }
    }

    @Override
    protected void setPlaying() {
        if (mediaPlayer != null) {
            playState = 0;
        }
    }

    @Override
    protected int getBufferPercent() {
        return bufferPercent;
    }

    @Override
    protected long getBufferedPosition() {
        // For example, a duration of 200000 at 25 percent gives 50000; multiplying before dividing
        // keeps integer precision.
        return getDuration() * bufferPercent / 100;
    }

    @Override
    protected long getMaxProgress() {
        return getDuration();
    }

    @Override
    protected void onPlaybackCompleted(MediaPlayer mp) {
        // A negative err suppresses the completion event, which PlayerCallback lists as 1.
        if (songInfo.getErr() >= 0) {
            notifyCallback(1, 0, null);
        }
    }
}
