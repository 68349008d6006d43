/*
 * Registers and unregisters the media button receiver component with AudioManager, using the
 * package name captured at construction. Both calls swallow exceptions and record the result in a
 * static flag shared by all instances.
 */
package com.jaltelio.QDReader.audiobook.core;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * 支援外部媒体按鈕控制的过程
 * 
 */
public class MediaSessionHelper  {
	public static MediaSessionHelper instance = null;
	private static String TAG = "MediaButtonHelper";
	private AudioManager audioManager;
	private final String packageName;
	private static boolean registered = false;

	public MediaSessionHelper(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		packageName = context.getPackageName();
	}

	public void register() {
		try {
			Log.d(TAG, "registerMediaButtonEventReceiver");
			// register and unregister build equal component names, so unregister targets the same
			// receiver that register added.
			ComponentName rec = new ComponentName(packageName, MediaButtonIntentReceiver.class.getName());
			audioManager.registerMediaButtonEventReceiver(rec);
			registered = true;
		} catch (Exception e) {
		}
	}
	
	public void unregister() {
		try {
			Log.d(TAG, "unregisterMediaButtonEventReceiver");
			ComponentName rec = new ComponentName(packageName, MediaButtonIntentReceiver.class.getName());
			audioManager.unregisterMediaButtonEventReceiver(rec);
			registered = false;
		} catch (Exception e) {
		}
	}

}
