/*
 * OkHttp interceptor that, while logEnabled is set, logs a line before passing the request down
 * the chain and another line with status and elapsed time afterwards, then the body at BODY level.
 * Both switches are volatile, so a change made on another thread is seen by the calling threads on
 * their next request.
 */
package com.jaltelio.QDReader.framework.network.common;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its response while logging is switched on; at BODY level the response
 * text is logged too, read from a peeked copy so the response itself stays unread.
 */
public class QDHttpLogInterceptor implements Interceptor {

    public enum Level {
        BODY
    }

    private static final String TAG = "QDHttp";
    private static final long MAX_BODY = 64 * 1024;

    private volatile Level level;
    private volatile boolean logEnabled;

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With logging off the request is forwarded untouched and nothing is timed.
        if (!logEnabled) {
            return chain.proceed(request);
        }
        Logger.d(TAG, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Covers everything below this interceptor in the chain, network time included.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        Logger.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms)");
        if (level == Level.BODY && response.body() != null) {
            // peekBody copies at most 64 KiB without consuming the body, so the caller can still
            // read it in full; longer bodies appear cut short in the log. A null level logs no
            // body.
            Logger.d(TAG, response.peekBody(MAX_BODY).string());
        }
        return response;
    }
}
