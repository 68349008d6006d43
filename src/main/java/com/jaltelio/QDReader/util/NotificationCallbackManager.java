/*
 * Process-wide singleton holding one pending prompt callback: setCallback stores it before the
 * settings screen opens, and onResult hands it the result and clears it.
 */
package com.jaltelio.QDReader.util;

/**
 * Holds the callback of the enable-notifications prompt while the notification settings screen is
 * open, and hands it the result when that screen returns.
 */
public class NotificationCallbackManager {

    public interface DialogCallback {
        void onResult(boolean enabled, boolean cancelled);
    }

    private static NotificationCallbackManager instance;

    private DialogCallback callback;

    public static synchronized NotificationCallbackManager getInstance() {
        if (instance == null) {
            instance = new NotificationCallbackManager();
        }
        return instance;
    }

    public void setCallback(DialogCallback callback) {
        // A second setCallback replaces the first without notifying it.
        this.callback = callback;
    }

    /**
     * Delivers the result once and drops the callback.
     */
    public void onResult(boolean enabled) {
        // The field is cleared before the call, so a callback that registers a new one keeps it,
        // and a repeated onResult reaches nothing; cancelled is always false here.
        DialogCallback current = callback;
        callback = null;
        if (current != null) {
            current.onResult(enabled, false);
        }
    }
}
