/*
 * Turns Android connectivity broadcasts into Observable notifications carrying one of three
 * states: none, Wi-Fi or mobile. The state is read once in the constructor and again on every
 * broadcast while the receiver is registered, between resume and pause. Observers hear only real
 * changes. NetworkObserver subclasses map each new state to a callback and also read the shared
 * mobileAllowed flag to split mobile into approved and not approved. release unregisters the
 * receiver and drops every observer.
 */
package com.jaltelio.QDReader.comic.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells its observers when the connection changes, while the reader is in the foreground.
 */
public class NetworkObservable extends Observable {

    public static final int STATE_NONE = 0;
    public static final int STATE_WIFI = 1;
    public static final int STATE_MOBILE = 2;

    private final Context context;
    /**
     * -1 matches no STATE_ constant; the constructor replaces it before any broadcast can arrive.
     */
    private int state = -1;
    private boolean registered;
    /**
     * Downloads over the mobile network were allowed by the user.
     */
    private boolean mobileAllowed;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            int newState = currentState();
            // The sticky broadcast on registering repeats the state that is already known.
            if (newState != state) {
                state = newState;
                // Observable.notifyObservers does nothing unless setChanged was called first, so
                // these two steps must stay together and in this order.
                setChanged();
                notifyObservers(state);
            }
        }
    };

    public NetworkObservable(Context context) {
        this.context = context;
        state = currentState();
    }

    private int currentState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a network that is absent or not connected both count
        // as STATE_NONE. Any connected type other than Wi-Fi counts as STATE_MOBILE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return STATE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? STATE_WIFI : STATE_MOBILE;
    }

    public boolean isMobileAllowed() {
        return mobileAllowed;
    }

    public void setMobileAllowed(boolean mobileAllowed) {
        this.mobileAllowed = mobileAllowed;
    }

    /**
     * The registered flag makes repeated resume calls register only once and lets pause skip
     * unregistering a receiver that is not registered. Android throws in that case.
     */
    public synchronized void resume() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public synchronized void pause() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * After release the object can be resumed again, but its observers must be added again.
     */
    public void release() {
        pause();
        deleteObservers();
    }

    /**
     * Turns a change into the call that fits it.
     */
    public abstract static class NetworkObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // Expects the Integer state that the receiver passes to notifyObservers.
            int state = (Integer) data;
            if (state == STATE_WIFI) {
                onConnected();
            } else if (state == STATE_MOBILE) {
                // The cast requires this observer to be added to a NetworkObservable. Its flag
                // decides whether a mobile connection was already approved by the user.
                if (((NetworkObservable) observable).isMobileAllowed()) {
                    onMobileAllowed();
                } else {
                    onMobileConnected();
                }
            }
            // Runs after every change, including STATE_NONE, which has no callback of its own, so
            // a lost connection reaches only this hook.
            onStateChanged();
        }

        protected abstract void onConnected();

        protected abstract void onMobileConnected();

        protected abstract void onMobileAllowed();

        protected void onStateChanged() {
        }
    }
}
