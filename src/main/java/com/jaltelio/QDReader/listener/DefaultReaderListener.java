/*
 * Keeps the last reading duration in one field: saveDuration overwrites it, getDuration reads it
 * and clear resets it. Audio lookups go through the shelf's current book, and playback opens
 * AudioPlayActivity.
 */
package com.jaltelio.QDReader.listener;

import android.app.Activity;
import android.content.Context;

import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.readerengine.session.ReadDurationTracker;
import com.jaltelio.QDReader.ui.activity.AudioPlayActivity;

/**
 * The app's side of the reader's ReadDurationTracker (registered by ReaderEngineHelper): keeps the
 * reading duration handed over by the reader, and links the open book to its audio book, which the
 * book's Adid names.
 */
public class DefaultReaderListener implements ReadDurationTracker {

    /**
     * Seconds as handed over; each save overwrites rather than adds, and the value lives only as
     * long as this object does.
     */
    private long duration;

    @Override
    public void clear() {
        duration = 0;
    }

    @Override
    public void saveDuration(Context ctx, long seconds) {
        duration = seconds;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getAudioId() {
        BookItem book = BookShelfManager.getInstance().getCurrentBook();
        // 0 when there is no current book.
        return book == null ? 0 : book.Adid;
    }

    @Override
    public void playAudio(Activity activity, long audioId) {
        AudioPlayActivity.start(activity, audioId, 0L);
    }
}
