/*
 * Drives the bound player service through AudioPlayerHolder in response to system broadcasts. When
 * audio output is about to become noisy, playback in state 0 is released. Releasing the headset
 * hook button pauses, resumes or stops, depending on the service's play state. Nothing happens
 * while no service is bound, and remote errors are swallowed.
 */
package com.jaltelio.QDReader.audiobook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.jaltelio.QDReader.audiobook.config.AudioFlags;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
	private static final String TAG = MediaButtonIntentReceiver.class.getSimpleName();
	private static long lastEventTime = 0;
	private static boolean ignoreMediaKeys = false;
	private static boolean debugEnabled = false;
	private boolean receiverRegistered = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        Log.i(TAG, intent.getPackage()+","+intentAction+","+intent.getDataString());
        // Read before the action check. It is null for broadcasts without a key event, such as the
        // noisy-audio one, which the later event != null test handles.
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
        	if (AudioPlayerHolder.service!=null) {
				try {
					if (AudioPlayerHolder.service.getPlayState() == 0){
						AudioPlayerHolder.service.release();
					}
				} catch (RemoteException e) {
					  com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
        	}
        } else if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
        	int action = event.getAction();
        	try {
				switch (action) {
		        case KeyEvent.ACTION_UP:
		        	if(AudioPlayerHolder.service != null){
		        		// States 4 and 5 count as playing here, so they also lead to
		        		// setPlaying(false), with the shared AudioFlags state reset to 0. States 1
		        		// and 6 resume, and any other state stops.
		        		if(AudioPlayerHolder.service.isPlaying() || AudioPlayerHolder.service.getPlayState() == 4 || AudioPlayerHolder.service.getPlayState() == 5){
		        			AudioPlayerHolder.service.setPlaying(false);
		        			AudioFlags.playState = 0;
		        		}else if(AudioPlayerHolder.service.getPlayState() == 1 || AudioPlayerHolder.service.getPlayState() == 6){
		        			AudioPlayerHolder.service.resume();
		        		}else{
		        			AudioPlayerHolder.service.stop();
		        		}
		        	}
		        	break;
				}
			} catch (RemoteException e) {
			}
        }
    }
}
