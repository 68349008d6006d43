/*
 * Keeps one process-wide instance holding a downloading flag. start, cancel and stop all set the
 * flag to false, so isDownloading always returns false.
 */
package com.jaltelio.QDReader.component.tts;

/**
 * Download of the offline voice package of the speech engine. The engine in this build ships no
 * package source, so start() has nothing to fetch and no download is ever in progress.
 */
public class TTSDownloadManager {

    private static TTSDownloadManager instance;

    private boolean downloading;

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized TTSDownloadManager getInstance() {
        if (instance == null) {
            instance = new TTSDownloadManager();
        }
        return instance;
    }

    private TTSDownloadManager() {
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void start() {
        downloading = false;
    }

    public void cancel() {
        downloading = false;
    }

    public void stop() {
        downloading = false;
    }
}
