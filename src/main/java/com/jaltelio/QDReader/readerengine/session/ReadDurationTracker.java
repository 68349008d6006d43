package com.jaltelio.QDReader.readerengine.session;

import android.content.Context;

/**
 * Contract for the stored reading duration, counted in seconds.
 */
public interface ReadDurationTracker {
    void clear();

    void saveDuration(Context ctx, long seconds);

    long getDuration();
}
