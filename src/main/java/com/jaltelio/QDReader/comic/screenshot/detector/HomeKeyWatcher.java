/*
 * Reports home-key presses to one listener by watching the system broadcast that closes system
 * dialogs. start registers the receiver on the given context and stop removes it. Both are guarded
 * by a flag, so repeated calls are harmless. The listener can be set or changed at any time, and
 * broadcasts that arrive while none is set are ignored.
 */
package com.jaltelio.QDReader.comic.screenshot.detector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the user presses or holds the home key while it is started.
 */
public class HomeKeyWatcher {

    public interface HomeKeyListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private HomeKeyListener listener;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The broadcast's "reason" extra tells the cases apart: "homekey" means a press and
            // "recentapps" means a long press. Any other reason, or a missing one, is ignored.
            String reason = intent.getStringExtra("reason");
            if (listener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                listener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!started) {
            // The same context must be used for stop, since it unregisters from this context.
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            started = true;
        }
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }
}
