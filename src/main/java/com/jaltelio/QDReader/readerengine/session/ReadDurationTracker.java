package com.jaltelio.QDReader.readerengine.session;

import android.app.Activity;
import android.content.Context;

/**
 * Contract for the stored reading duration, counted in seconds.
 */
public interface ReadDurationTracker {
    void clear();

    void saveDuration(Context ctx, long seconds);

    long getDuration();

    /**
     * Id of the audio book that goes with the book being read, 0 or less when there is none.
     */
    long getAudioId();

    void playAudio(Activity activity, long audioId);
}
