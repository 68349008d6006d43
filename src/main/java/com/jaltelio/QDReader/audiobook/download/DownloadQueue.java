/*
 * Runs download requests on worker threads fed by a priority queue. add stamps each request with
 * an increasing id and keeps it in a set of live requests until finish removes it. Each worker
 * takes the next request and uses the request's own downloader or the shared DefaultDownloader. It
 * then turns the outcome into one call to finish, which tells the request's listener of success or
 * of an error code. Cancelling goes through the live set, so it reaches waiting and running
 * requests alike.
 */
package com.jaltelio.QDReader.audiobook.download;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs download requests on a fixed number of worker threads, higher priority first and otherwise
 * in the order they were added.
 */
public class DownloadQueue {

    public static final int ERROR_FILE = 1001;
    public static final int ERROR_HTTP = 1002;
    public static final int ERROR_NETWORK = 1003;
    public static final int ERROR_CANCELLED = 1008;

    private static final String TAG = "DownloadQueue";
    private static boolean debug;

    /**
     * Ordered by DownloadRequest.compareTo, so take always yields the highest priority and, within
     * that priority, the earliest added.
     */
    private final PriorityBlockingQueue<DownloadRequest> queue = new PriorityBlockingQueue<>();
    /**
     * Every request added and not yet finished, whether waiting or running. It is guarded by its
     * own lock because add, cancel and the workers reach it from different threads.
     */
    private final Set<DownloadRequest> current = new HashSet<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final Downloader defaultDownloader = new DefaultDownloader();
    private final Thread[] workers;

    protected DownloadQueue(int threadPoolSize) {
        workers = new Thread[threadPoolSize];
    }

    public static DownloadQueue create(int threadPoolSize) {
        DownloadQueue downloadQueue = new DownloadQueue(threadPoolSize);
        downloadQueue.start();
        return downloadQueue;
    }

    public static void setDebug(boolean debug) {
        DownloadQueue.debug = debug;
    }

    /**
     * Starts the worker threads that are not running yet.
     */
    public synchronized void start() {
        for (int i = 0; i < workers.length; i++) {
            // A slot is refilled when it is empty or its thread has died, so calling start again
            // restores the full pool.
            if (workers[i] == null || !workers[i].isAlive()) {
                workers[i] = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, TAG + "-" + i);
                workers[i].start();
            }
        }
    }

    public int add(DownloadRequest request) {
        // Ids start at 1. The same number becomes the request's sequence, which breaks ties
        // between equal priorities.
        int id = sequence.incrementAndGet();
        request.setId(id, id);
        // The request joins the live set before the queue, so a worker cannot finish and remove it
        // before it has been added.
        synchronized (current) {
            current.add(request);
        }
        queue.add(request);
        return id;
    }

    public boolean cancel(int id) {
        // Iterates a copy because cancel may call finish, which removes entries from the live set.
        for (DownloadRequest request : snapshot()) {
            if (request.getId() == id) {
                cancel(request);
                return true;
            }
        }
        return false;
    }

    public void cancelAll() {
        for (DownloadRequest request : snapshot()) {
            cancel(request);
        }
    }

    private List<DownloadRequest> snapshot() {
        synchronized (current) {
            return new ArrayList<>(current);
        }
    }

    /**
     * A waiting request is taken off the queue and told at once; a running one stops at its next
     * read and is told by its worker.
     */
    private void cancel(DownloadRequest request) {
        request.cancel();
        // remove succeeds only while the request still waits. In that case no worker will ever
        // take it, so the failure is reported here, on the caller's thread. For a running request
        // the flag alone leads the worker to report ERROR_CANCELLED.
        if (queue.remove(request)) {
            finish(request, ERROR_CANCELLED, "cancelled");
        }
    }

    private void work() {
        while (true) {
            DownloadRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            Downloader downloader = request.getDownloader() != null ? request.getDownloader() : defaultDownloader;
            if (debug) {
                Log.d(TAG, "start " + request.getId() + " " + request.getUri());
            }
            try {
                // Catches a request that was cancelled after take had already removed it from the
                // queue, so it is stopped without downloading.
                if (request.isCancelled()) {
                    throw new Downloader.DownloadException(ERROR_CANCELLED, "cancelled");
                }
                downloader.download(request);
                // Checked again because a downloader may return normally even though cancel came
                // during the transfer.
                if (request.isCancelled()) {
                    throw new Downloader.DownloadException(ERROR_CANCELLED, "cancelled");
                }
                finish(request, 0, null);
            } catch (Downloader.DownloadException e) {
                // A cancelled request reports ERROR_CANCELLED whatever the downloader threw, for
                // example a network error caused by stopping.
                finish(request, request.isCancelled() ? ERROR_CANCELLED : e.code, e.getMessage());
            } catch (RuntimeException e) {
                // Unchecked exceptions from a downloader end the request as ERROR_FILE instead of
                // ending the worker thread.
                finish(request, ERROR_FILE, e.toString());
            }
        }
    }

    private void finish(DownloadRequest request, int errorCode, String errorMsg) {
        synchronized (current) {
            current.remove(request);
        }
        if (debug) {
            Log.d(TAG, "finish " + request.getId() + " code " + errorCode);
        }
        DownloadStatusListener listener = request.getDownloadListener();
        if (listener == null) {
            return;
        }
        // 0 is the success code; every ERROR_* constant is nonzero.
        if (errorCode == 0) {
            listener.onComplete(request);
        } else {
            listener.onFailure(request, errorCode, errorMsg);
        }
    }
}
