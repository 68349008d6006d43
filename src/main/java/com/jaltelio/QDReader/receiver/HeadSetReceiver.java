/*
 * Watches wired-headset plug broadcasts and Bluetooth headset connection changes. When either
 * reports a disconnection, it pauses the shared audio service held in AudioPlayerHolder if that
 * service is playing.
 */
package com.jaltelio.QDReader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.core.AudioPlayerHolder;

/**
 * Pauses audio playback when a wired headset is unplugged or a Bluetooth headset disconnects.
 */
public class HeadSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        boolean disconnected = false;
        if (action.equals("android.intent.action.HEADSET_PLUG")) {
            // state 0: unplugged, 1: plugged in
            disconnected = intent.hasExtra("state") && intent.getIntExtra("state", 0) == 0;
        } else if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
            // BluetoothProfile.STATE_DISCONNECTED
            disconnected = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1) == 0;
        }
        // A null service leaves nothing to pause, so the broadcast is ignored.
        if (disconnected && AudioPlayerHolder.service != null) {
            // Both calls cross a binder and can throw RemoteException. The failure is only logged
            // and playback is left as it is.
            try {
                if (AudioPlayerHolder.service.isPlaying()) {
                    AudioPlayerHolder.service.pause();
                }
            } catch (RemoteException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
