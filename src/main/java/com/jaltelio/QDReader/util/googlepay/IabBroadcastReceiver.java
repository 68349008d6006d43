/*
 * Turns any broadcast it is registered for into a call of the listener's start, so the listener
 * can query billing again.
 */
package com.jaltelio.QDReader.util.googlepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the store's purchases-updated broadcast and has the listener start over, so that
 * purchases made outside the app are picked up.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void start();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    /**
     * The intent's contents are not read; a null listener makes the receiver do nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.start();
        }
    }
}
