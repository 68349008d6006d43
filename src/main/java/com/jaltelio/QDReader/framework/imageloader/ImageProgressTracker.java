/*
 * Reports per-URL download progress for images fetched through a shared OkHttp client. getClient
 * builds the client on first use with a network interceptor that wraps each response body in a
 * ProgressResponseBody tagged with the request URL string. Byte counts flow back to
 * progressListener, which looks up the DownloadProgressCallback registered under that exact string
 * and converts the counts to a percent. Progress read before a callback is registered is not
 * delivered.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageProgressTracker {
    private static OkHttpClient client;
    /**
     * Keyed by the full URL string; put replaces any earlier callback for the same URL, so only
     * the latest registration is notified.
     */
    private static Map<Object, Object> listeners =
            Collections.synchronizedMap(new HashMap<Object, Object>());

    public static OkHttpClient getClient() {
        if (client == null) {

            // Wraps every response body so download progress can be reported per URL
            client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request request = chain.request();
                            Response response = chain.proceed(request);

                            return response.newBuilder()
                                    .body(new ProgressResponseBody(request.url().toString(),
                                            progressListener, response.body()))
                                    .build();
                        }
                    }).build();
        }
        return client;
    }

    /**
     * Null or empty URLs are ignored; the key must equal request.url().toString(), the string the
     * interceptor passes down.
     */
    public static void addListener(String url, DownloadProgressCallback listener) {
        if (!TextUtils.isEmpty(url))
            listeners.put(url, listener);
    }

    public static void removeListener(String url) {
        if (!TextUtils.isEmpty(url))
            listeners.remove(url);
    }

    /**
     * Returns null for an empty key, an empty map or an unregistered URL; the cast holds because
     * addListener is the only writer to the map.
     */
    public static DownloadProgressCallback getListener(String key) {
        if (!TextUtils.isEmpty(key) && listeners != null && listeners.size() != 0) {
            DownloadProgressCallback downloadProgress = (DownloadProgressCallback) listeners.get(key);
            if (downloadProgress != null) {
                return downloadProgress;
            }
        }
        return null;
    }

    private static final ProgressResponseBody.ProgressListener progressListener = new ProgressResponseBody.ProgressListener() {
        @Override
        public void onProgress(String url, long current, long total) {
            DownloadProgressCallback progress = getListener(url);
            if (progress != null) {
                // Example: 512 of 2048 bytes gives 512f / 2048 * 100 = 25; only a percent of 100
                // or more counts as done, and the URL's callback is then removed, so later reads
                // report nothing unless it is registered again.
                int percent = (int) (current * 1.0f / total * 100);
                boolean done = percent >= 100 ;
                progress.onProgress(done, percent, current, total);
                if (done) removeListener(url);
            }
        }
    };
}
