/*
 * Callback set for section downloads, fed by ComicDownloadManager from queueing through progress
 * to finish, failure and the end of the queue.
 */
package com.jaltelio.QDReader.comic.download;

import com.jaltelio.QDReader.comic.entity.ComicSection;

import java.util.HashMap;

/**
 * Told how section downloads go. Called on the download thread, except onSectionsAdded and
 * onSectionQueued, which come on the caller's thread.
 */
public interface ComicDownloadListener {

    /**
     * The sections now known to the downloader, by section id; loaded when they are the whole list
     * that the downloader holds for the comic.
     */
    void onSectionsAdded(HashMap<String, ComicSection> sections, boolean loaded);

    void onSectionQueued(ComicSection section, boolean onlyWifi);

    void onSectionStart(ComicSection section);

    /**
     * current and total are counts of pictures; percent is current * 100 / total, or 100 when the
     * section has none.
     */
    void onSectionProgress(ComicSection section, int percent, long current, long total);

    void onSectionFinished(ComicSection section, long size);

    /**
     * code is one of ComicDownloadManager.ERROR_*.
     */
    void onSectionFailed(ComicSection section, int code, String message);

    /**
     * Sent when no added section is left waiting or running, also after pauses.
     */
    void onAllFinished();
}
