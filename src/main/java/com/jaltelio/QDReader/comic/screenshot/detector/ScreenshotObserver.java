/*
 * Logs new screenshots while the reader is open by observing the external image store. register
 * installs one ContentObserver whose callbacks run on the main thread. unregister removes it, and
 * only then can register install a new one. Detection matches the changed URI's text only; it does
 * not read the picture.
 */
package com.jaltelio.QDReader.comic.screenshot.detector;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.jaltelio.QDReader.comic.observer.NetworkObservable;
import com.jaltelio.QDReader.comic.util.DebugLog;

/**
 * Watches the picture store while the reader is open and notes a new screenshot in the log.
 */
public class ScreenshotObserver {

    private ContentObserver observer;

    /**
     * The network observable is taken for callers that share a screenshot later; it is not used to
     * watch.
     */
    public void register(Activity activity, NetworkObservable networkObservable) {
        // Registering twice without unregistering keeps the first observer.
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // A match is any changed URI whose lower-cased text contains "screenshot", and the
                // line is logged only when debug logging is on.
                if (uri != null && uri.toString().toLowerCase().contains("screenshot") && DebugLog.isEnabled()) {
                    DebugLog.info("ScreenshotObserver", DebugLog.LEVEL, "screenshot " + uri);
                }
            }
        };
        // The true argument also reports changes to URIs beneath the image collection, where
        // single pictures live.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void unregister(Activity activity) {
        if (observer != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
