/*
 * Hands out lazily created, process-wide executors chosen by an integer pool type. Each getter
 * creates its pool on first use, or again after it has been shut down. All getters hold one shared
 * lock, so concurrent callers never create two pools for the same slot. Types 1, 3 and 4 are
 * separate fixed pools of three threads each, and 0 is an unbounded cached pool. Any other value
 * gives the single-thread executor.
 */
package com.ixlefen.pay.core.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorPool
{
    private static ExecutorService singleExecutor;
    private static ExecutorService cachedExecutor;
    private static ExecutorService fixedExecutor;
    private static ExecutorService fixedExecutor2;
    private static ExecutorService fixedExecutor3;
    /**
     * Guards creation of all five executor fields.
     */
    private static Object lock;
    
    static {
        lock = new Object();
    }
    
    private static ExecutorService getFixedExecutor() {
        synchronized (ExecutorPool.lock) {
            // A shut-down pool is replaced rather than returned, because submitting to it would be
            // rejected.
            if (ExecutorPool.fixedExecutor == null || ExecutorPool.fixedExecutor.isShutdown()) {
                ExecutorPool.fixedExecutor = Executors.newFixedThreadPool(3);
            }
            return ExecutorPool.fixedExecutor;
        }
    }
    
    private static ExecutorService getCachedExecutor() {
        synchronized (ExecutorPool.lock) {
            if (ExecutorPool.cachedExecutor == null || ExecutorPool.cachedExecutor.isShutdown()) {
                ExecutorPool.cachedExecutor = Executors.newCachedThreadPool();
            }
            return ExecutorPool.cachedExecutor;
        }
    }
    
    private static ExecutorService getSingleExecutor() {
        synchronized (ExecutorPool.lock) {
            if (ExecutorPool.singleExecutor == null || ExecutorPool.singleExecutor.isShutdown()) {
                ExecutorPool.singleExecutor = Executors.newSingleThreadExecutor();
            }
            return ExecutorPool.singleExecutor;
        }
    }
    
    private static ExecutorService getFixedExecutor2() {
        synchronized (ExecutorPool.lock) {
            if (ExecutorPool.fixedExecutor2 == null || ExecutorPool.fixedExecutor2.isShutdown()) {
                ExecutorPool.fixedExecutor2 = Executors.newFixedThreadPool(3);
            }
            return ExecutorPool.fixedExecutor2;
        }
    }
    
    private static ExecutorService getFixedExecutor3() {
        synchronized (ExecutorPool.lock) {
            if (ExecutorPool.fixedExecutor3 == null || ExecutorPool.fixedExecutor3.isShutdown()) {
                ExecutorPool.fixedExecutor3 = Executors.newFixedThreadPool(3);
            }
            return ExecutorPool.fixedExecutor3;
        }
    }
    
    /**
     * Types 1, 3 and 4 never share threads, so work in one cannot starve another. For example,
     * poolType 2 or -1 falls through to the single-thread executor, where tasks run one at a time
     * in submission order.
     */
    public static ExecutorService getExecutor(final int poolType) {
        if (poolType == 0) {
            return getCachedExecutor();
        }
        if (poolType == 1) {
            return getFixedExecutor();
        }
        if (poolType == 3) {
            return getFixedExecutor2();
        }
        if (poolType == 4) {
            return getFixedExecutor3();
        }
        return getSingleExecutor();
    }
}
