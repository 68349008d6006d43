/*
 * Runs one GET on a worker thread and reports its lifecycle to a RequestListener, or serves a
 * blocking GET through executeGet. run() posts onStart to the main looper and calls onPrepare, and
 * onPreview when there is content, on the calling thread. It then posts onSuccess or onFailure and
 * unregisters itself through OkHttpRequester.cancelTask. Because onStart is posted rather than
 * called directly, it can arrive after onPrepare. cancel() clears the listener, which silences
 * every later callback.
 */
package com.ixlefen.ywlogin.network;

import java.io.IOException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixlefen.ywlogin.login.AuthState;
import com.ixlefen.ywlogin.login.LoginApi;

import okhttp3.Request;
import okhttp3.Response;

public class GetTask implements OkHttpRequester.Cancellable, Runnable {

    private String url;
    private RequestListener listener;

    public GetTask(String url) {
        this.url = url;
    }

    @Override
    public void cancel() {
        listener = null;
    }

    @Override
    public void run() {
        // 发送请求之前，通知监听者做好准备
        OkHttpRequester.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });

        if (listener != null) {
            listener.onPrepare();
        }

        HttpResult result = executeGet(url);

        if (listener != null) {
            // 请求完成后通知监听者
            if (result.hasContent()) {
                listener.onPreview(result);
            }
            OkHttpRequester.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again on the main thread because cancel may clear it
                    // between posting and running; when it is null here, cancelTask is not
                    // reached.
                    if (listener != null) {
                        if (result.hasContent()) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure(result);
                        }
                        OkHttpRequester.cancelTask(GetTask.this);
                    }
                }
            });
        }
    }

    /**
     * Adds the shared referer header and lets the current AuthState adjust the builder (false
     * marks a GET) before a synchronous call. IO failures become a typed code through
     * ResponseParser, and any other exception becomes -20001, so the result is never null.
     */
    public HttpResult executeGet(String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        OkHttpRequester.addRefererHeader(requestBuilder);
        AuthState authState = LoginApi.getInstance().getAuthState();
        if (authState != null) {
            authState.onRequestBuilt(false, requestBuilder, url, null);
        }
        Request request = requestBuilder.build();
        HttpResult result = null;
        try {
            Response response = OkHttpRequester.client.newCall(request).execute();
            result = ResponseParser.parseResponse(response);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            result = ResponseParser.parseException(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            result = new HttpResult(false, -20001);
        }
        return result;
    }

}
