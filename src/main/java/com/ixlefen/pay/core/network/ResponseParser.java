/*
 * Turns OkHttp outcomes into HttpResult. parseResponse reads and closes the body of a completed
 * response and derives its source and code. parseError maps a failed call's IOException to a
 * negative code. Reading the body blocks, so parseResponse refuses to run on the main thread.
 */
package com.ixlefen.pay.core.network;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import okhttp3.Response;

import com.ixlefen.pay.core.utils.AppState;
import com.ixlefen.pay.core.utils.PayLogger;

public class ResponseParser {
    public static HttpResult parseResponse(final Response response) {
        // Callers in fetch catch this as a generic Exception and report -20001.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can not get http body in main thread");
        }
        String body = null;
        try {
            // The body is read only for 2xx responses; for others it stays null, so the result is
            // never valid.
            if (response.isSuccessful()) {
                try {
                    body = response.body().string();
                }
                catch (IOException e2) {
                    PayLogger.logException(e2);
                }
            }
        }
        finally {
            // Closing in finally releases the connection even when the read fails or is skipped.
            try {
                response.body().close();
            }
            catch (Exception e3) {
                PayLogger.logException(e3);
            }
        }
        // 1: served from cache only, 2: network response present, 0: neither
        final int source = (response.cacheResponse() != null && response.networkResponse() == null) ? 1 : ((response.networkResponse() != null) ? 2 : 0);
        String loginFailedHeader = "";
        if (response != null) {
            loginFailedHeader = response.header("login-failed");
        }
        int code;
        // Example: a 401 whose login-failed header is "1" becomes -20030, while any other 401
        // keeps code 401.
        if (response.code() == 401 && ("LoginFailed".equals(response.message()) || "1".equals(loginFailedHeader))) {
            code = -20030;
        }
        else {
            code = response.code();
        }
        // success mirrors isSuccessful, so a 500 gives success false with code 500.
        final HttpResult hr = new HttpResult(response.isSuccessful(), code, source, body, 0L);
        // Kept so GetTask can inspect networkResponse; its body is already closed here.
        hr.rawResponse = response;
        return hr;
    }
    
    public static HttpResult parseError(final IOException e) {
        HttpResult hr;
        // Connectivity is checked first, so any IOException while offline becomes -20004
        // regardless of type.
        if (!NetworkUtils.isNetworkAvailable(AppState.getApplication())) {
            hr = new HttpResult(false, -20004);
        }
        else if (e instanceof SSLHandshakeException) {
            hr = new HttpResult(false, -20052);
        }
        else if (e instanceof SSLKeyException) {
            hr = new HttpResult(false, -20053);
        }
        else if (e instanceof SSLPeerUnverifiedException) {
            hr = new HttpResult(false, -20054);
        }
        else if (e instanceof SSLProtocolException) {
            hr = new HttpResult(false, -20055);
        }
        else if (e instanceof SocketTimeoutException) {
            hr = new HttpResult(false, -20000);
        }
        else if (e instanceof UnknownHostException) {
            hr = new HttpResult(false, -20008);
        }
        else if (e instanceof ConnectException) {
            hr = new HttpResult(false, -20056);
        }
        else if (e instanceof BindException) {
            hr = new HttpResult(false, -20057);
        }
        else if (e instanceof NoRouteToHostException) {
            hr = new HttpResult(false, -20058);
        }
        else if (e instanceof PortUnreachableException) {
            hr = new HttpResult(false, -20059);
        }
        else if (e instanceof SocketException) {
            hr = new HttpResult(false, -20060);
        }
        else if (e instanceof HttpRetryException) {
            hr = new HttpResult(false, -20061);
        }
        else if (e instanceof ProtocolException) {
            hr = new HttpResult(false, -20062);
        }
        else {
            // Anything unmatched, such as a plain IOException, becomes -20051.
            hr = new HttpResult(false, -20051);
        }
        return hr;
    }
}
