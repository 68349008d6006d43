/*
 * Hands out shared executors by an integer type, creating each one lazily on first request. Each
 * of the seven executors sits in its own static field. Its getter checks and assigns that field
 * while holding the single lock object, so concurrent first requests get the same instance. An
 * executor found shut down is replaced by a fresh one on the next request. getInstance is the only
 * public entry and picks the getter from the type.
 */
package com.jaltelio.QDReader.framework.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    /**
     * Three threads; returned for type 1.
     */
    private static ExecutorService fixedPool;

    /**
     * Grows without a fixed thread limit; returned for type 0.
     */
    private static ExecutorService cachedPool;
    /**
     * Fallback for every type not matched in getInstance.
     */
    private static ExecutorService singlePool;

    private static ExecutorService secondFixedPool;
    private static ExecutorService thirdFixedPool;

    /**
     * The only pool with two threads; returned for type 5.
     */
    private static ExecutorService pairPool;
    private static ExecutorService fourthFixedPool;
    /**
     * One lock guards all seven fields, so creating any pool briefly blocks requests for the
     * others.
     */
    private static Object lock = new Object();

    private static ExecutorService getFixedThreadPool() {
        synchronized (lock) {
            // Callers that kept a reference to a pool shut down elsewhere still hold the old
            // executor; only a new getInstance call gets the replacement.
            if (fixedPool == null || fixedPool.isShutdown()) {
                fixedPool = Executors.newFixedThreadPool(3);
            }
            return fixedPool;
        }
    }

    private static ExecutorService getCachedThreadPool() {
        synchronized (lock) {
            if (cachedPool == null || cachedPool.isShutdown()) {
                cachedPool = Executors.newCachedThreadPool();
            }
            return cachedPool;
        }
    }

    private static ExecutorService getSingleThreadPool() {
        synchronized (lock) {
            if (singlePool == null || singlePool.isShutdown()) {
                singlePool = Executors.newSingleThreadExecutor();
            }
            return singlePool;
        }
    }


    private static ExecutorService getSecondFixedPool() {
        synchronized (lock) {
            if (secondFixedPool == null || secondFixedPool.isShutdown()) {
                secondFixedPool = Executors.newFixedThreadPool(3);
            }
            return secondFixedPool;
        }
    }

    private static ExecutorService getThirdFixedPool() {
        synchronized (lock) {
            if (thirdFixedPool == null || thirdFixedPool.isShutdown()) {
                thirdFixedPool = Executors.newFixedThreadPool(3);
            }
            return thirdFixedPool;
        }
    }

    private static ExecutorService getPairFixedPool() {
        synchronized (lock) {
            if (pairPool == null || pairPool.isShutdown()) {
                pairPool = Executors.newFixedThreadPool(2);
            }
            return pairPool;
        }
    }

    private static ExecutorService getFourthFixedPool() {
        synchronized (lock) {
            if (fourthFixedPool == null || fourthFixedPool.isShutdown()) {
                fourthFixedPool = Executors.newFixedThreadPool(3);
            }
            return fourthFixedPool;
        }
    }

    // Any type other than 0, 1, 3, 4, 5 and 6 gets the single-thread pool.
    public static ExecutorService getInstance(int type) {
        // Example: Logger's getInstance(4) falls through the 0, 1 and 3 tests and returns
        // thirdFixedPool.
        return type == 0 ? getCachedThreadPool() : (type == 1 ? getFixedThreadPool() : (
                type == 3 ? getSecondFixedPool() : (
                        type == 4 ? getThirdFixedPool() : (
                                type == 5 ? getPairFixedPool() : (
                                        type == 6 ? getFourthFixedPool() : getSingleThreadPool())))));
    }
}
