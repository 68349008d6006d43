/*
 * Performs one form-encoded POST on a worker thread. It posts a start notice, calls onPrepare and
 * fetches once, refusing stale cached copies. It then hands a valid result to onRawResult on the
 * worker and posts the final outcome to the main thread. Cancelling clears the listener, which
 * every later step and notifier checks.
 */
package com.ixlefen.pay.core.network;

import android.content.ContentValues;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import com.ixlefen.pay.core.utils.PayLogger;

public class PostTask implements Cancelable, Runnable {
    private String tag;
    private String url;
    private ContentValues values;
    ResponseListener listener;
    private RequestConfig config;

    public PostTask(final String url, final ContentValues values, final String tag, final ResponseListener listener, final RequestConfig config) {
        super();
        this.listener = listener;
        this.url = url;
        this.tag = tag;
        this.values = values;
        this.config = config;
    }

    @Override
    public void run() {
        if (this.listener != null) {
            OkHttpRequester.mainHandler.post(new PostStartNotifier(this));
        }

        // Checked again because cancel can clear the listener from another thread after the first
        // check.
        if (this.listener != null) {
            this.listener.onPrepare();
        }

        // A staleness of 0 refuses stale cached copies.
        final HttpResult hr = this.fetch(this.tag, this.url, this.values, 0);

        if (this.listener != null) {
            if (hr.isValid()) {
                this.listener.onRawResult(hr);
            }

            OkHttpRequester.mainHandler.post(new PostResultNotifier(this, hr));
        }
    }

    @Override
    public void cancel() {
        this.listener = null;
    }

    /**
     * Builds the request with cache directives, form body and headers, then executes it
     * synchronously. Any Exception inside the try becomes a failed HttpResult.
     */
    public HttpResult fetch(final String tag, final String url, final ContentValues values, final int staleSec) {
        HttpResult hr = null;
        final Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (tag != null) {
            builder.tag(tag);
        }

        final CacheControl.Builder ccb = new CacheControl.Builder();

        if (!this.config.useCache) {
            ccb.noCache();
        }
        if (this.config.cacheWriteDisabled) {
            ccb.noStore();
        }

        ccb.maxStale(staleSec, TimeUnit.DAYS);
        builder.cacheControl(ccb.build());

        final FormBody.Builder BodyBuilder = new FormBody.Builder();

        // Null values send an empty form body.
        if (values != null) {
            for (String key : values.keySet()) {
                // addEncoded treats keys and values as already URL-encoded, so callers must encode
                // reserved characters themselves.
                BodyBuilder.addEncoded(key, values.getAsString(key));
            }
        }

        builder.post(BodyBuilder.build());
        OkHttpRequester.applyHeaders(builder, this.config);
        final Request request = builder.build();

        try {
            // Blocks the calling thread; parseResponse refuses to run on the main thread.
            final Response response = OkHttpRequester.client.newCall(request).execute();
            hr = ResponseParser.parseResponse(response);
        }
        catch (IOException e) {
            PayLogger.logException(e);
            hr = ResponseParser.parseError(e);
        }
        catch (Exception e2) {
            PayLogger.logException(e2);
            // Non-IO exceptions, such as the main-thread check in parseResponse, become -20001.
            hr = new HttpResult(false, -20001);
        }

        return hr;
    }
}
