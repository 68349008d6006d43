/*
 * Wraps one playback engine at a time behind null checks, so callers can use any control before
 * load or after release without a crash. load releases the current engine, builds a decrypting or
 * direct engine that shares this object's callback, and prepares it. Every other method forwards
 * to that engine, or does nothing or returns 0, false or 3 when there is none. The offset given to
 * load is used only by getDuration.
 */
package com.jaltelio.QDReader.audiobook.core;

import android.content.Context;

import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.StoragePaths;

public class AudioPlayer{
	private AudioPlayerBase player = null;
	private final PlayerCallback callback;
	private int offsetSeconds;
	
	public AudioPlayer(PlayerCallback playerCallback) {
		this.callback = playerCallback;
	}
	
	/**
	 * The decrypting engine gets a path built from the audio directory, user id, book id and song
	 * id, while the direct engine uses the song's own file path. Any exception is logged and ends
	 * as a false result.
	 */
	public boolean load(Context context,SongInfo songInfo,boolean decrypt,int offsetSeconds){
		this.offsetSeconds = offsetSeconds;
		String path = StoragePaths.getAudioDirPath()+QDUserManager.getInstance().getUserId()+"/"+songInfo.getBookId();
		String audioBookFilePath = path+"/"+songInfo.getId();
		boolean prepare = false;
		try {
			if (player != null){
				player.release();
			}
			if(decrypt){
				player = new DecryptingPlayer(context,songInfo,audioBookFilePath,callback);
			}else{
				player = new DirectPlayer(context,songInfo,songInfo.getFilePath(),callback);
			}
			prepare = player.prepare();
		} catch (Exception e) {
			  com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return prepare;
	}
	
	public void release() {
		if (player != null){
			player.release();
			player = null;
		}
	}
	
	public void play(){
		if (player != null) {
			player.play();
		}
	}
	
	/**
	 * Unlike release, this keeps the released engine in player, so later calls still reach it.
	 */
	public void stop(){
		if(player!=null){
			player.release();
		}
	}
	
	public void markPending(){
		if(player !=  null){
			player.setPendingState();
		}
	}
	
	public void pause(){
		if(player != null){
			player.pause();
		}
	}
	
	public void markPlaying(){
		if(player !=  null){
			player.setPlaying();
		}
	}
	
	public void resume(){
		if(player != null){
			player.resume();
		}
	}
	
	public int getPlayState(){
		if(player != null){
			return player.getPlayState();
		}else{
			return 3;
		}
	}
	public boolean isPlaying(){
		return player != null ? player.isPlaying():false ;
	}
	
	/**
	 * Uses the offset when the engine's duration does not exceed it by at least one second. For
	 * example, with offsetSeconds 30 and an engine duration of 20000 ms, 31000 > 20000, so 30000
	 * is returned. With 60000 ms, the engine's value is returned.
	 */
	public long getDuration(){
		long duration = 0;
		if(player != null){
			long playerDuration = player.getDuration();
			if((offsetSeconds+1)*1000 > playerDuration){
				duration = offsetSeconds*1000;
			}else{
				duration =player.getDuration();
			}
		}
		return duration;
	}
	
	public  long getPosition(){
		return player != null ? player.getPosition() : 0;
	} 
	
	public int getBufferPercent(){
		return player != null ? player.getBufferPercent() : 0;
	}
	
	public long seekTo(int seconds){
		return player != null ? player.seekTo(seconds) : 0;
	}

	public long getBufferedPosition() {
		return player != null ? player.getBufferedPosition() : 0;
	}

	public long getMaxProgress() {
		return player != null ? player.getMaxProgress() : 0;
	}
	
	public void setVolume(float value){
		if (player != null) {
			player.setVolume(value);
		}
	}
}
