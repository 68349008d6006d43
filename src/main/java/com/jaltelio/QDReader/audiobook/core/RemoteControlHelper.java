/*
 * Requests and abandons audio focus for the music stream on behalf of a player service. One
 * listener reacts to focus changes by pausing or resuming that service. The same listener object
 * is passed to both the request and the abandon call, so the abandon matches the earlier request.
 */
package com.jaltelio.QDReader.audiobook.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;

import com.jaltelio.QDReader.audiobook.IAudioPlayerService;

public class RemoteControlHelper {
	private AudioManager audioManager;
	private IAudioPlayerService playerService;
	private boolean pausedByFocus;

	public RemoteControlHelper(Context context,IAudioPlayerService service) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.playerService = service;
	}

	public boolean requestFocus() {
		try {
			// Returns true only when the result equals 1, AUDIOFOCUS_REQUEST_GRANTED. Below API 8
			// or on an exception, it returns false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				return 1 == audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
 		} catch (Exception e) {
		}
 		return false;
	}
	
	public boolean abandonFocus() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				return 1 == audioManager.abandonAudioFocus(focusListener);
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 接收所有权获取和失去的通知
	 * 
	 */
	private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@TargetApi(8)
		@Override
		public void onAudioFocusChange(int focusChange) {
			// AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and other changes match no case and are ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				switch (focusChange) {
				// A loss pauses playback and notes whether it was playing; the gain resumes only if
				// the loss paused it and it is not already playing, then clears the flag so it resumes once.
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					try {
						// This is assigned on every loss, so a second loss while already paused
						// clears a flag set by the first one, and the next gain then does not
						// resume.
						pausedByFocus = playerService != null && playerService.isPlaying();
						if (pausedByFocus)
							playerService.pause();
					} catch (Exception e) {
					}
					break;
				case AudioManager.AUDIOFOCUS_GAIN:
					try {
						if (playerService != null) {
							try {
								if (!playerService.isPlaying() && pausedByFocus) {
									pausedByFocus = false;
									playerService.resume();
								}
							} catch (RemoteException e) {
								com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							}
						}
					} catch (Exception e) {
					}
					break;
				}
		}
	};

}
