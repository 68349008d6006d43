/*
 * Holds one DownloadQueue shared by the whole process, created and started the first time it is
 * asked for.
 */
package com.jaltelio.QDReader.audiobook.download;

/**
 * The app-wide download queue for audio chapters.
 */
public class DownloadManager extends DownloadQueue {

    private static DownloadManager instance;

    private DownloadManager(int threadPoolSize) {
        super(threadPoolSize);
    }

    /**
     * The size is used only by the first call, which creates and starts the queue.
     */
    public static synchronized DownloadManager getInstance(int threadPoolSize) {
        // Synchronized so that two first callers cannot both build and start a queue; the sizes
        // passed by later calls are ignored.
        if (instance == null) {
            instance = new DownloadManager(threadPoolSize);
            instance.start();
        }
        return instance;
    }
}
