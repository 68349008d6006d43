/*
 * A process-wide singleton that writes response strings into the shared CacheManager store, keyed
 * by URL. Writes go straight through. Clearing takes a private lock, so one clear's contains check
 * and overwrite are not interleaved with another clear.
 */
package com.jaltelio.QDReader.core.network;

import android.text.TextUtils;

import com.jaltelio.QDReader.core.cache.CacheManager;
import com.jaltelio.QDReader.core.cache.CacheStore;
import com.jaltelio.QDReader.framework.core.log.Logger;

public class NetworkCache {
    private static NetworkCache instance;
    private final Object lock = new Object();

    public synchronized static NetworkCache getInstance() {
        if (instance == null) {
            instance = new NetworkCache();
        }

        return instance;
    }

    private NetworkCache() {
    }

    public void putCache(String url, String result) {
        CacheStore cacheStore = CacheManager.getInstance();
        cacheStore.put(url, result);
    }

    public void clearCache(String url) {
        Logger.d("clearCache:" + url);
        CacheStore cacheStore;
        synchronized (this.lock) {
            if (!TextUtils.isEmpty(url)) {
                cacheStore = CacheManager.getInstance();
                if (cacheStore.contains(url)) {
                    // Clearing overwrites the entry with an empty string instead of removing the
                    // key. Empty URLs and URLs not in the store are left alone.
                    cacheStore.put(url, "");
                }
            }

        }
    }
}
