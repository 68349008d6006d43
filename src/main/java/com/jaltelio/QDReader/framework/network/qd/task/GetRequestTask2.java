/*
 * Runs a GET request for a task on the calling thread and reports the outcome to its callback.
 * Some callbacks are called directly and others are posted to the client's handler. When caching
 * is enabled, run first accepts a cached copy of any age. If that copy came without a network
 * exchange, it is delivered and a second request that accepts no stale data follows, so the
 * callback can hear twice. getWithCache builds and executes each request and turns the response or
 * exception into a QDHttpResp.
 */
package com.jaltelio.QDReader.framework.network.qd.task;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.network.NetworkClient;
import com.jaltelio.QDReader.framework.network.support.RequestOptions;
import com.jaltelio.QDReader.framework.network.parser.ResponseParser;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequestTask2 extends BaseRequestTask {
    public GetRequestTask2(NetworkClient client, RequestOptions config) {
        super(client, config);
    }

    public GetRequestTask2(NetworkClient client, String target, String url, ResponseListener listener, RequestOptions config) {
        super(client, target, url, listener, config);
    }

    @Override
    public void run() {

        // onStart is posted to the client's handler while onPrepare below runs on this thread, so
        // onPrepare can run before onStart.
        this.client.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onStart();
            }
        });
        if (callback != null)
            callback.onPrepare();

        QDHttpResp resp = null;
        boolean networkCallback = true;
        if (config.cacheEnabled) {
            // Integer.MAX_VALUE days of max-stale lets OkHttp answer from any cached entry,
            // however old.
            resp = getWithCache(target, url, Integer.MAX_VALUE);
            // True only when the response involved the network; a pure cache hit, or a failure
            // with no Response, leaves it false and lets run go on to the fresh request below.
            networkCallback = resp.getResponse() != null && resp.getResponse().networkResponse() != null;

            if (callback != null) {
                // onResponse runs on this worker thread and only for a successful result; failures
                // reach the callback only through onFailure on the handler.
                if (resp.isSuccess())
                    callback.onResponse(resp);

                final boolean finalNetworkCallback = networkCallback;
                final QDHttpResp finalResp = resp;
                this.client.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (finalResp.isSuccess())
                                callback.onSuccess(finalResp);
                            else {
                                // A failure with no network response is not reported here, because
                                // the fresh request below reports its own outcome.
                                if (finalNetworkCallback)
                                    callback.onFailure(finalResp);
                            }
                            // The task is cancelled here only when no second request follows;
                            // otherwise the second request's posted block cancels it.
                            if (finalNetworkCallback)
                                QDHttpClient.cancelByTask(GetRequestTask2.this);
                        }
                    }
                });
            }
            if (networkCallback)
                return;
        }


        // Zero max-stale rejects stale cache entries; whenever a callback is set, this outcome is
        // reported, success or failure, and the task is then cancelled.
        resp = getWithCache(target, url, 0);
        if (callback != null) {
            if (resp.isSuccess())
                callback.onResponse(resp);
            final QDHttpResp finalResp1 = resp;
            this.client.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (finalResp1.isSuccess())
                            callback.onSuccess(finalResp1);
                        else {
                            callback.onFailure(finalResp1);
                        }
                        QDHttpClient.cancelByTask(GetRequestTask2.this);
                    }
                }
            });
        }
    }

    public QDHttpResp getWithCache(String tag, String url, int stale) {
        QDHttpResp resp;
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        CacheControl.Builder cacheControl = new CacheControl.Builder();
        // With followRedirects off the request carries no-cache, and with forceNetwork on it
        // carries no-store; both are applied independently of stale.
        if (!config.followRedirects)
            cacheControl.noCache();
        if (config.forceNetwork)
            cacheControl.noStore();
        // stale is counted in days: 0 means no stale entry may answer.
        cacheControl.maxStale(stale, TimeUnit.DAYS);
        if (tag != null)
            builder.tag(tag);
        builder.cacheControl(cacheControl.build());

        Request request = builder.build();
        try {
            Call call = client.getClient().newCall(request);
            Response response = call.execute();
            // The listener sees the raw Response, together with the callback, before it is parsed.
            if (listener != null)
                listener.onResponse(response, callback);
            resp = ResponseParser.parseResponse(response);
            try {
                // An image response is evicted from the HTTP cache and reported as an error
                MediaType contentType = MediaType.parse(response.header("Content-Type", ""));
                // Only the top-level type is compared, so image/png and image/jpeg both match.
                if (contentType != null && "image".equals(contentType.type())) {
                    Cache cache = client.getClient().cache();
                    Class CacheClass = cache.getClass();
                    // Cache.remove is not public, so it is reached by reflection; if that fails,
                    // the inner catch logs it and resp keeps the parsed result.
                    Method method = CacheClass.getDeclaredMethod("remove", Request.class);
                    method.setAccessible(true);
                    method.invoke(cache, request);
                    // The image body is dropped and replaced by a failed result with code -10014,
                    // even though the request itself completed.
                    resp = new QDHttpResp(false, -10014);
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            resp = ResponseParser.fromException(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            resp = new QDHttpResp(false, -10001);
        }
        return resp;
    }
}
