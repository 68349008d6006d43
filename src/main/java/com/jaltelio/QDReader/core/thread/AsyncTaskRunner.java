/*
 * Submits work to the pool from ThreadPool.getInstance(0) and uses one main-looper Handler to post
 * follow-up work back to the main thread.
 */
package com.jaltelio.QDReader.core.thread;

import android.os.Handler;
import android.os.Looper;

import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

/**
 * Runs work on the shared pool and hands results back to the main thread.
 */
public class AsyncTaskRunner {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        ThreadPool.getInstance(0).submit(task);
    }

    /** runs task on the pool, then callback on the main thread */
    public static void executeWithCallback(final Runnable task, final Runnable callback) {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                task.run();
                // If task throws, this line is not reached and the callback is never posted.
                if (callback != null) {
                    mainHandler.post(callback);
                }
            }
        });
    }

    public static void executeTask(final SimpleAsyncTask task) {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                // The argument given at construction is passed in, and the result, null included,
                // reaches onPostExecute on the main thread.
                final Object result = task.doInBackground(task.getArg());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }
}
