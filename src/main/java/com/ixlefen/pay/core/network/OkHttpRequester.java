/*
 * Owns the shared HTTP machinery: one static OkHttpClient with a disk cache, a main-thread Handler
 * used by every notifier, and a static list of pending tasks. get and post wrap a call in a task,
 * record it in the list under a tag taken from the Context, and submit it to an executor. When a
 * result is delivered, the notifier calls cancelTasks, which cancels the task and drops its entry.
 */
package com.ixlefen.pay.core.network;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.ixlefen.pay.core.utils.StoragePaths;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpRequester implements Requester {
    public static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    public static OkHttpClient client;
    public static Handler mainHandler;
    private RequestConfig config;
    /**
     * Shared by all instances; entries are added in get and post and removed only through
     * cancelTasks.
     */
    private static ArrayList<RequestTag> pendingTasks;
    private static int timeoutMillis = 20000;

    static {
        OkHttpRequester.mainHandler = new Handler(Looper.getMainLooper());
        // 30720 * 1024 bytes is a 30 MiB cache in the directory from StoragePaths.
        OkHttpRequester.clientBuilder.cache(new Cache(new File(StoragePaths.getCacheDir()), 30720 * 1024));
        OkHttpRequester.clientBuilder.authenticator(new NullAuthenticator());
        // 20000 ms applies to both connecting and reading.
        OkHttpRequester.clientBuilder.connectTimeout(OkHttpRequester.timeoutMillis, TimeUnit.MILLISECONDS);
        OkHttpRequester.clientBuilder.readTimeout(OkHttpRequester.timeoutMillis, TimeUnit.MILLISECONDS);
        OkHttpRequester.client = OkHttpRequester.clientBuilder.build();
        OkHttpRequester.pendingTasks = new ArrayList<RequestTag>();
    }

    public OkHttpRequester(final RequestConfig config) {
        super();
        this.config = config;
    }

    /**
     * Iterates a copy so removing from pendingTasks inside the loop cannot throw
     * ConcurrentModificationException. Matching is by identity, so a task not in the list is a
     * no-op.
     */
    public static void cancelTasks(final Cancelable task) {
        final ArrayList<RequestTag> tasks = new ArrayList<RequestTag>();
        tasks.addAll(OkHttpRequester.pendingTasks);

        for (final RequestTag t : tasks) {
            if (t != null && t.task != null && t.task == task) {
                // Clears the task's listener, so any notifier posted later for it does nothing.
                t.task.cancel();
                OkHttpRequester.pendingTasks.remove(t);
            }
        }

        tasks.clear();
    }

    public static void applyHeaders(final Request.Builder builder, final RequestConfig config) {
        final String cookie = CookieManager2.getInstance().getCookie();
        if (cookie != null && cookie.length() > 0) {
            builder.addHeader("Cookie", cookie);
        }
        // Strips characters outside 0x1F–0x7F so the header value stays ASCII; this literal loses
        // nothing.
        final String userAgent = "Mozilla/mobile".replaceAll("[^\\x1F-\\x7F]", "");
        if (userAgent != null && userAgent.length() > 0) {
            // For example, background mode sends "Mozilla/mobile/Background=true".
            builder.addHeader("User-Agent", config.background ? (userAgent + "/Background=true") : userAgent);
        }
        else {
            builder.addHeader("User-Agent", config.background ? "Background=true" : "");
        }
    }

    @Override
    public void get(final Context context, final String url, final ResponseListener listener) {
        // The Context's toString becomes the tag, set on both the pending entry and the OkHttp
        // request.
        final String tag = context.toString();
        final GetTask gt = new GetTask(url, tag, listener, this.config);
        OkHttpRequester.pendingTasks.add(new RequestTag(this, tag, gt));
        // GETs always use the cached pool (type 0).
        ExecutorPool.getExecutor(0).submit(gt);
    }

    @Override
    public void post(final Context context, final String url, final ContentValues values, final ResponseListener listener) {
        final String tag = context.toString();
        final PostTask pt = new PostTask(url, values, tag, listener, this.config);
        OkHttpRequester.pendingTasks.add(new RequestTag(this, tag, pt));
        // POSTs use config.poolType, which stays 0, the cached pool, unless changed.
        ExecutorPool.getExecutor(this.config.poolType).submit(pt);
    }
}
