/*
 * Mutable settings shared by one HttpManager and all its tasks; the constructor sets defaults, and
 * tasks read the fields when they run.
 */
package com.ixlefen.pay.core.network;

class RequestConfig
{
    final HttpManager manager;
    boolean returnCacheFirst;
    boolean useCache;
    boolean background;
    /**
     * Not set in the constructor, so it stays 0 and POSTs use the cached pool.
     */
    int poolType;
    boolean retryEnabled;
    boolean logEnabled;
    boolean cacheWriteDisabled;
    
    RequestConfig(final HttpManager manager) {
        this.manager = manager;
        this.returnCacheFirst = false;
        this.useCache = true;
        this.background = false;
        this.retryEnabled = false;
        this.logEnabled = true;
        this.cacheWriteDisabled = false;
    }
}
