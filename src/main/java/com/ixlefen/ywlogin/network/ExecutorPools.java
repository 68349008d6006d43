/*
 * Hands out one of four lazily created, process-wide executors chosen by an integer type. Every
 * getter runs under the same lock, builds its pool on first use and replaces it if it has been
 * shut down. A caller that shuts down a returned executor therefore gets a fresh one on the next
 * request rather than a pool that rejects tasks.
 */
package com.ixlefen.ywlogin.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorPools {

    private static ExecutorService fixedPool;
    private static ExecutorService cachedPool;
    private static ExecutorService singleThreadPool;
    private static ExecutorService secondaryFixedPool;

    /**
     * The one monitor guarding all four pool fields, so two concurrent first calls cannot create
     * two instances of the same pool.
     */
    private static Object lock = new Object();

    private static ExecutorService getFixedPool() {
        synchronized (lock) {
            if (fixedPool == null || fixedPool.isShutdown()) {
                fixedPool = Executors.newFixedThreadPool(3);
            }
            return fixedPool;
        }
    }

    private static ExecutorService getCachedPool() {
        synchronized (lock) {
            if (cachedPool == null || cachedPool.isShutdown()) {
                cachedPool = Executors.newCachedThreadPool();
            }
            return cachedPool;
        }
    }

    private static ExecutorService getSingleThreadPool() {
        synchronized (lock) {
            if (singleThreadPool == null || singleThreadPool.isShutdown()) {
                singleThreadPool = Executors.newSingleThreadExecutor();
            }
            return singleThreadPool;
        }
    }

    private static ExecutorService getSecondaryFixedPool() {
        synchronized (lock) {
            if (secondaryFixedPool == null || secondaryFixedPool.isShutdown()) {
                secondaryFixedPool = Executors.newFixedThreadPool(3);
            }
            return secondaryFixedPool;
        }
    }
    
    
    // 0:缓存线程池 1:固定线程池 3:第二个固定线程池 其他:单线程池
    public static ExecutorService getExecutor(int type) {
        // Types 0, 1 and 3 are matched exactly; 2, negatives and every other value fall through to
        // the single-thread pool.
        if (type == 0) {
            return getCachedPool();
        } else if (type == 1) {
            return getFixedPool();
        } else if(type == 3)
        {
            return getSecondaryFixedPool();
        }
        else {
            return getSingleThreadPool();
        }
    }
    
}
