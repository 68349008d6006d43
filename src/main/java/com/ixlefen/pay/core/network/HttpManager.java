/*
 * Entry point callers use. It holds one RequestConfig and an OkHttpRequester built on it, so every
 * GET and POST from this manager shares those settings.
 */
package com.ixlefen.pay.core.network;

import android.content.ContentValues;
import android.content.Context;

public class HttpManager
{
    private RequestConfig config;
    private Requester requester;
    
    public HttpManager() {
        this.config = new RequestConfig(this);
        this.requester = new OkHttpRequester(this.config);
    }
    
    public void setCacheFirst(final boolean cacheFirst) {
        // Tasks read the shared config when they run, so this also affects requests already queued
        // but not yet started.
        this.config.returnCacheFirst = cacheFirst;
    }
    
    public void get(final Context context, final String url, final ResponseListener listener) {
        this.requester.get(context, url, listener);
    }
    
    public void post(final Context context, final String url, final ContentValues values, final ResponseListener listener) {
        this.requester.post(context, url, values, listener);
    }
}
