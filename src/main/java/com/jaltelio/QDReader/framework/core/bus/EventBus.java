/*
 * Otto bus built with ThreadEnforcer.ANY, so posting from a pool thread is not rejected; post then
 * forwards such events to the main looper. send and getDefault are aliases.
 */
package com.jaltelio.QDReader.framework.core.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's single event bus. Events may be posted from any thread; subscribers always receive
 * them on the main thread.
 */
public class EventBus extends Bus {
    private static EventBus instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected EventBus() {
        super(ThreadEnforcer.ANY);
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public static EventBus getDefault() {
        return getInstance();
    }

    @Override
    public void post(final Object event) {
        // On the main thread the event is delivered at once; from any other thread it is queued
        // and delivered after post has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // EventBus.super reaches Bus.post; a plain super here would refer to the
                    // Runnable's superclass.
                    EventBus.super.post(event);
                }
            });
        }
    }

    public void send(Object event) {
        post(event);
    }
}
