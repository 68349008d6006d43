/*
 * Android Handler that forwards each delivered Message to a Callback it holds only weakly. It runs
 * on the given Looper, or with the one-argument constructor on the current thread's Looper. Once
 * the callback is collected, messages are dropped.
 */
package com.jaltelio.QDReader.framework.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class UiHandler extends Handler {
    public UiHandler(Callback callback) {
        callbackRef = new WeakReference<Callback>(callback);
    }

    public UiHandler(Looper looper, Callback callback) {
        super(looper);
        callbackRef = new WeakReference<Callback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    // The callback is held weakly so the handler does not keep it alive.
    private WeakReference<Callback> callbackRef;
}
