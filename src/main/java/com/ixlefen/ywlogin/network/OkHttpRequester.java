/*
 * Holds the process-wide OkHttpClient used by GetTask and PostTask, plus the main-thread Handler
 * they use to deliver callbacks. The client is built once in the static initializer, so later
 * changes to clientBuilder do not reach client unless it is rebuilt. The instance methods run
 * requests synchronously on the caller's thread. cancelTask cancels and drops each registered
 * holder whose task matches.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class OkHttpRequester implements HttpRequester {

    private static int timeoutMillis = 20000;
    private static ArrayList<ListenerHolder> pendingTasks = new ArrayList<>();
    public static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static OkHttpClient client;

    static {
        // Returning null tells OkHttp not to answer an authentication challenge, so a 401 response
        // is handed back as is instead of being retried.
        clientBuilder.authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                return null;
            }
        });
        clientBuilder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        client = clientBuilder.build();
    }

    @Override
    public HttpResult get(String url) {
        GetTask task = new GetTask(url);
        return task.executeGet(url);
    }

    @Override
    public HttpResult post(String url, ContentValues params) {
        PostTask task = new PostTask();
        return task.executePost(url, params);
    }

    public static void addRefererHeader(Request.Builder builder) {
        if (builder != null) {
            builder.addHeader("referer", "http://android.novelsite.example");
        }
    }

    public static void cancelTask(Cancellable task) {
        // Loops over a copy so holders can be removed from pendingTasks inside the loop without a
        // ConcurrentModificationException; tasks are matched by reference.
        ArrayList<ListenerHolder> taskSnap = new ArrayList<>();
        taskSnap.addAll(pendingTasks);
        for (ListenerHolder holder : taskSnap) {
            if (holder.listener == task) {
                holder.listener.cancel();
                pendingTasks.remove(holder);
            }
        }
        taskSnap.clear();
    }

    public interface Cancellable {
        public void cancel();
    }

    private class ListenerHolder {
        Cancellable listener;
    }

}
