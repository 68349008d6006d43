/*
 * Sends one form-encoded POST, either blocking through executePost or on a worker thread through
 * run(), which reports progress to a RequestListener. run() posts onStart to the main looper only
 * if a listener exists. It calls onPrepare, and onPreview for a result with content, on the worker
 * thread, then posts onSuccess or onFailure. Unlike GetTask, the posted block calls
 * OkHttpRequester.cancelTask even when the listener is null by then, and cancel() leaves the
 * listener in place.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;

import java.io.IOException;
import java.util.Map;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixlefen.ywlogin.login.AuthState;
import com.ixlefen.ywlogin.login.LoginApi;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class PostTask implements OkHttpRequester.Cancellable, Runnable {

    private RequestListener listener;
    private String url;
    private ContentValues params;

    @Override
    public void cancel() {

    }

    @Override
    public void run() {
        // 发送请求之前，通知监听者做好准备
        if (listener != null) {
            OkHttpRequester.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        }

        if (listener != null) {
            listener.onPrepare();
        }

        HttpResult result = executePost(url, params);
        if (listener != null) {
            // 请求完成后通知监听者
            if (result.hasContent()) {
                listener.onPreview(result);
            }

            OkHttpRequester.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        if (result.hasContent()) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailure(result);
                        }
                    }
                    OkHttpRequester.cancelTask(PostTask.this);
                }
            });
        }

    }

    public HttpResult executePost(String url, ContentValues params) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null) {
            // Each ContentValues entry becomes a form field, and a null value is sent as an empty
            // field rather than dropped. addEncoded treats keys and values as already
            // percent-encoded, so existing escapes are not encoded a second time.
            for (Map.Entry<String, Object> entry : params.valueSet()) {
                if (entry.getValue() != null) {
                    bodyBuilder.addEncoded(entry.getKey(), entry.getValue().toString());
                } else {
                    bodyBuilder.addEncoded(entry.getKey(), "");
                }
            }
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(bodyBuilder.build());
        OkHttpRequester.addRefererHeader(requestBuilder);
        AuthState authState = LoginApi.getInstance().getAuthState();
        if (authState != null) {
            // The true flag marks a POST, and AuthState receives the original params as well as
            // the builder, which already holds the form body and referer header.
            authState.onRequestBuilt(true, requestBuilder, url, params);
        }

        Request request = requestBuilder.build();
        HttpResult result = null;
        // Failures map as in GetTask: IO exceptions become a typed code through ResponseParser,
        // and anything else becomes -20001.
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
