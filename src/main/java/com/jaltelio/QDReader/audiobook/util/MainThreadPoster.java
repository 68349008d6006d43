/*
 * Runs work off the main thread through a lazily built shared pool, or inline when the caller is
 * already off it.
 */
package com.jaltelio.QDReader.audiobook.util;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainThreadPoster {
    private static ExecutorService getPool() {
        return PoolHolder.executor;
    }

    public static final void executeTask(Runnable runnable) {
        getPool().execute(runnable);
    }

    /**
     * 在主线程调用时交给线程池执行，否则在当前线程执行
     */
    public static void runOffMainThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            executeTask(runnable);
        } else {
            runnable.run();
        }
    }

    private static class PoolHolder {
        /**
         * The SynchronousQueue holds no tasks, so once all 64 threads are busy, execute throws
         * RejectedExecutionException. Threads above the core count end after 2 idle seconds.
         */
        private static ExecutorService executor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(), 64, 2L, TimeUnit.SECONDS, new SynchronousQueue<>());
    }
}
