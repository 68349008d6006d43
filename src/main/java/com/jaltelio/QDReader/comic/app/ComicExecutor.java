/*
 * Lazily created process-wide pool of three threads that runs the reader's DownloadTask work.
 * Tasks beyond three wait in the pool's queue.
 */
package com.jaltelio.QDReader.comic.app;

import com.jaltelio.QDReader.comic.download.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The comic reader's background threads.
 */
public class ComicExecutor {

    private static ComicExecutor instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Synchronized so that concurrent first calls share one pool.
     */
    public static synchronized ComicExecutor getInstance() {
        if (instance == null) {
            instance = new ComicExecutor();
        }
        return instance;
    }

    public void execute(DownloadTask task) {
        executor.execute(task);
    }

    /**
     * The tag names the work in logs only.
     */
    public Future<?> submitTask(DownloadTask task, Object tag) {
        // Unlike execute, submit keeps a task's exception in the returned Future instead of
        // passing it to the thread.
        return executor.submit(task);
    }

    public static void runInBackground(DownloadTask task) {
        getInstance().execute(task);
    }
}
