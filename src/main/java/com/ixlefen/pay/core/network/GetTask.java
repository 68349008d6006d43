/*
 * Performs one GET on a worker thread and reports through the listener. onPrepare and onRawResult
 * run on the worker, while start and final callbacks are posted to the main thread. With
 * returnCacheFirst set, it first fetches accepting any staleness and posts that result. It stops
 * there if that answer actually came from the network, and otherwise makes a second fetch that
 * refuses stale copies. Cancelling clears the listener, which every later notification checks.
 */
package com.ixlefen.pay.core.network;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import com.ixlefen.pay.core.utils.PayLogger;

public class GetTask implements Cancelable, Runnable {
    private String tag;
    private String url;
    /**
     * Package-private so the notifiers can read it on the main thread; null means cancelled or
     * never set.
     */
    ResponseListener listener;
    private RequestConfig config;

    public GetTask(final String url, final String tag, final ResponseListener listener, final RequestConfig config) {
        super();
        this.listener = listener;
        this.url = url;
        this.tag = tag;
        this.config = config;
    }

    @Override
    public void run() {
        // Posted even without a listener, because StartNotifier checks the listener itself when it
        // runs.
        OkHttpRequester.mainHandler.post(new StartNotifier(this));
        if (this.listener != null) {
            this.listener.onPrepare();
        }

        if (this.config.returnCacheFirst) {
            // Integer.MAX_VALUE days of max-stale lets any cached copy be returned, however old.
            final HttpResult hr = this.fetch(this.tag, this.url, 2147483647);
            // A non-null networkResponse means the server was contacted, so the answer is current
            // and the second fetch is skipped.
            final boolean isNetworkResponse = hr.rawResponse != null && hr.rawResponse.networkResponse() != null;
            if (this.listener != null) {
                if (hr.isValid()) {
                    this.listener.onRawResult(hr);
                }
                OkHttpRequester.mainHandler.post(new CacheResultNotifier(this, hr, isNetworkResponse));
            }
            if (isNetworkResponse) {
                return;
            }
        }

        // A staleness of 0 refuses stale cached copies, so only a fresh cache entry or a network
        // answer is returned.
        final HttpResult hr = this.fetch(this.tag, this.url, 0);

        if (this.listener != null) {
            if (hr.isValid()) {
                this.listener.onRawResult(hr);
            }

            OkHttpRequester.mainHandler.post(new ResultNotifier(this, hr));
        }
    }

    @Override
    public void cancel() {
        // Only detaches the listener; an HTTP call already running still completes, but its
        // callbacks are dropped.
        this.listener = null;
    }

    /**
     * Builds the request with cache directives, headers and tag, then executes it synchronously on
     * the calling thread. Any Exception thrown inside the try becomes a failed HttpResult instead
     * of propagating.
     */
    public HttpResult fetch(final String tag, final String url, final int staleSec) {
        HttpResult hr = null;
        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        final CacheControl.Builder ccb = new CacheControl.Builder();

        if (!this.config.useCache) {
            // no-cache makes OkHttp revalidate with the server instead of serving a stored copy
            // directly.
            ccb.noCache();
        }
        if (this.config.cacheWriteDisabled) {
            // no-store stops the response from being written to the disk cache.
            ccb.noStore();
        }

        ccb.maxStale(staleSec, TimeUnit.DAYS);
        if (tag != null) {
            builder.tag(tag);
        }

        builder.cacheControl(ccb.build());
        OkHttpRequester.applyHeaders(builder, this.config);
        final Request request = builder.build();

        try {
            // Blocks until the response arrives, so this must run on a worker; parseResponse
            // throws on the main thread.
            final Response response = OkHttpRequester.client.newCall(request).execute();
            hr = ResponseParser.parseResponse(response);
            try {
                // Image responses are evicted from the cache and reported as a failure
                final MediaType mediaType = MediaType.parse(response.header("Content-Type", ""));
                if ("image".equals(mediaType.type())) {
                    // A failure of the reflective remove lands in the inner catch, which logs it
                    // and keeps the parsed result unchanged.
                    final Method m = OkHttpRequester.client.cache().getClass().getDeclaredMethod("remove", Request.class);
                    m.setAccessible(true);
                    m.invoke(OkHttpRequester.client.cache(), request);
                    hr = new HttpResult(false, -20069);
                }
            }
            catch (Exception e2) {
                PayLogger.logException(e2);
            }
        }
        catch (IOException e) {
            PayLogger.logException(e);
            // Turns the IOException into a specific negative code such as -20004 for offline.
            hr = ResponseParser.parseError(e);
        }
        catch (Exception e3) {
            PayLogger.logException(e3);
            // Other exceptions, such as the main-thread check in parseResponse, all become -20001.
            hr = new HttpResult(false, -20001);
        }

        return hr;
    }
}
