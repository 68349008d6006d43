/*
 * Plays a song from local storage, optionally running the whole source file through AudioCrypto
 * into a cache file first. prepare resets the MediaPlayer and recreates a file at the user/book
 * path. When the song needs it, prepare streams the source in 50 KB chunks with a per-song
 * signature into the cache file and then plays that file; otherwise it plays the source directly.
 * The controls update playState alongside the MediaPlayer, and release nulls the player so most
 * later calls do nothing.
 */
package com.jaltelio.QDReader.audiobook.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.util.AudioCrypto;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.StoragePaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地解密方式
 *
 */
public class DecryptingPlayer extends AudioPlayerBase{
    private final String sourcePath2;

	public DecryptingPlayer(Context context,SongInfo songInfo,String param,PlayerCallback playerCallback) {
		super(context,songInfo,playerCallback,1);
		// A null path falls back to the song's own file path.
		if(param == null){
			sourcePath2 = songInfo.getFilePath();
		}else{
			sourcePath2 = param;
		}
	}
	
	/**
	 * The whole file is local, so the buffered values are fixed at 100 of a maximum of 100.
	 */
	@Override
	protected long getBufferedPosition() {
		return 100;
	}

	@Override
	public boolean isPlaying() {
		return playState == 0;
	}

	@Override
	protected long getMaxProgress() {
		return 100;
	}

	@Override
	protected long getPosition() {
		return mediaPlayer != null ?  mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	protected long getDuration() {
		return mediaPlayer != null ?  mediaPlayer.getDuration() : 0;
	}

	@Override
	protected boolean prepare() {
		try {
			if(mediaPlayer != null){
				mediaPlayer.reset();
		        File f = new File(StoragePaths.getAudioDirPath()+QDUserManager.getInstance().getUserId()+"/"+songInfo.getBookId());
				if (f.exists()){
					f.delete();
				}
				try {
					f.createNewFile();
				} catch (IOException e) {
					return false;
				}
				BufferedOutputStream outputStream = null;
				BufferedInputStream inputStream = null;
				
				if (songInfo.mIsNeedDecrypt) { // 需要在播放前动态解密
					// State 4 and event 4 are raised before the copy, which runs on the calling
					// thread and blocks until the whole file is processed.
					setPlayState(4);
					notifyCallback(4, 0, null);
					inputStream = new BufferedInputStream(new FileInputStream(sourcePath2));
					outputStream = new BufferedOutputStream(new FileOutputStream(StoragePaths.getAudioDirPath()+"cache"));
					String signature = AudioCrypto.buildSignature(songInfo.getBookId(), songInfo.getId()); // 动态解密需要使用诗云文（每首音乐都有自己的独立诗云文）
					int length;
					byte[] buf = new byte[50 * 1024];
					while ((length = inputStream.read(buf)) != -1) {
						// Only the first length bytes are passed, so the last, shorter read does
						// not carry stale bytes from the previous chunk.
						byte[] pcmData = AudioCrypto.encryptSegment(buf, 0, length, signature);
						outputStream.write(pcmData);
					}
					// 写完整个缓存文件后再交给播放器
					outputStream.close();
					inputStream.close();
					mediaPlayer.setDataSource(StoragePaths.getAudioDirPath()+"cache");
				} else { // 不需要解密，直接播放
					mediaPlayer.setDataSource(sourcePath2);
				}
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
				prepared = true;
			}
		} catch (Exception e) {
			// Any failure, including one while reading or writing the cache, leaves prepared
			// false, and pause then ignores calls.
			prepared = false;
			 com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return prepared;
	}

	@Override
	protected void pause() {
		if(mediaPlayer != null && prepared){
			mediaPlayer.pause();
			setPlayState(1);			
		}
	}
	
	@Override
	protected void setPendingState() {
		if(mediaPlayer != null){
		    playState = 6;	
		}
	}

	@Override
	protected void play() {
		if(mediaPlayer !=  null){
			mediaPlayer.start();
		    playState = 0;		
		}
	}	
	
	@Override
	protected void setPlaying() {
		if(mediaPlayer !=  null){
			playState = 0;		
		}
	}

	@Override
	protected void resume() {
		if(mediaPlayer !=  null){
			mediaPlayer.start();
		    playState = 0;		
		}		
	}

	@Override
	protected void release() {
		playState = 2;
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
			prepared = false;
		}
		context = null;
	}

	/**
	 * Passes the argument to MediaPlayer.seekTo unchanged and returns it. Returns 0 once release
	 * has nulled mediaPlayer.
	 */
	@Override
	protected long seekTo(int seconds) {
		long rs = 0;
		if(mediaPlayer != null){
			mediaPlayer.seekTo(seconds);
			rs = seconds;
		}
		return rs;
	}

	@Override
	protected int getBufferPercent() {
		return 100;		
	}
	
	@Override
	protected void onPlaybackCompleted(MediaPlayer mp) {
		if (songInfo.getErr() >= 0){
			notifyCallback(1, 0,null);			
		}
	}

}
