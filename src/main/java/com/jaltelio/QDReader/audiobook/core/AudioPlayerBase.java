/*
 * Holds the state that every playback engine shares: one MediaPlayer created with a partial wake
 * lock and error and completion listeners, an integer play state that starts at 3, and the event
 * callback. Subclasses implement the controls. The base reports a dead media server as event 2
 * with the song, and hands completion to onPlaybackCompleted.
 */
package com.jaltelio.QDReader.audiobook.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.jaltelio.QDReader.audiobook.SongInfo;

public abstract class AudioPlayerBase {
	
	protected SongInfo songInfo;

	private final PlayerCallback callback;

	protected boolean prepared;

	protected int playState = 3;

	public final int sourceType;
	
	protected String sourcePath;
	
	protected Context context;
	
	protected MediaPlayer mediaPlayer;
	
	public AudioPlayerBase(Context context,SongInfo songInfo, PlayerCallback playerCallback, int sourceType) {
		this.songInfo = songInfo;
		this.callback = playerCallback;
		this.context = context;
		this.sourceType = sourceType;
		// Field initializers run before this constructor body, so both listeners are already
		// non-null when attached, and subclasses always receive a wired player.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnCompletionListener(completionListener);
	}

	/**
	 * 准备播放
	 */
	protected abstract boolean prepare();
	
	/**
	 * 播放
	 */
	protected abstract void play();
	
	/**
	 * 结束播放
	 */
	protected abstract void release();
	
	/**
	 * 跳转到指定时间
	 */
	protected abstract long seekTo(int seconds);
	
	protected abstract boolean isPlaying();

	protected abstract long getPosition();

	protected abstract long getDuration();

	protected abstract void pause();
	
	protected abstract void setPendingState();
	
	protected abstract void resume();

	protected abstract void setPlaying();
	

	/**
	 * Drops the event when no callback was given.
	 */
	protected final void notifyCallback(int what, int arg, Object obj) {
		if (callback != null) {
			callback.onEvent(what, arg, obj);
		}
	}
	/**
	 * 获得音频数据的缓冲百分比
	 * 
	 * @return 0~100%
	 */
	protected abstract int getBufferPercent();

	protected abstract long getBufferedPosition();

	protected abstract long getMaxProgress();

	protected abstract void onPlaybackCompleted(MediaPlayer mp);
	
	/**
	 * Sets both channels to the same value. Exceptions are ignored, including the one raised after
	 * a subclass has nulled mediaPlayer.
	 */
	protected void setVolume(float value){
		try {
			mediaPlayer.setVolume(value, value);
		} catch (Exception e) {
		}
	}
	protected void setPlayState(int state){
		playState = state;
	}
	
	protected int getPlayState(){
		return playState;
	}

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener(){

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false for other errors lets MediaPlayer go on to call its completion
			// listener, which reaches onPlaybackCompleted.
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				notifyCallback(2, 0,songInfo);
				return true;
			default:
				break;
			}
			return false;
		}
		
	};
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			onPlaybackCompleted(mp);
		}
	};


}
