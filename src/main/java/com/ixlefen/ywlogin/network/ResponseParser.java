/*
 * Converts OkHttp outcomes into HttpResult values; the tasks call parseResponse when the call
 * returned and parseException when it threw an IOException. parseResponse reads and closes the
 * body off the main thread and records whether the response came from cache or network. For
 * network responses it also feeds the server clock offset to the current AuthState. parseException
 * maps each IOException subtype to its own negative code.
 */
package com.ixlefen.ywlogin.network;

import android.os.Looper;
import android.text.TextUtils;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixlefen.ywlogin.LoginLog;
import com.ixlefen.ywlogin.login.AuthState;
import com.ixlefen.ywlogin.login.LoginApi;

import okhttp3.Response;

public class ResponseParser {

    public static HttpResult parseResponse(Response response) {

        // Reading the body blocks, so the main thread is refused; the tasks' generic handler
        // catches this exception and turns it into code -20001.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can not get http body in main thread");
        }
        String body = null;
        try {
            // Only 2xx bodies are read. For other statuses the body stays null, so the result has
            // no content and goes to onFailure even if the server sent text.
            if (response.isSuccessful()) {
                body = response.body().string();
            } else {
                LoginLog.logError("请求失败 error=" + response.code());
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                response.body().close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        int cacheType = 0;
        // With no network part but a cache part, the type is 1. Any network part, including a
        // conditional request that revalidated a cached copy, gives 2, which is the only case that
        // updates the clock.
        if (response.cacheResponse() != null && response.networkResponse() == null) {
            cacheType = 1;
        }
        if (response.networkResponse() != null) {
            cacheType = 2;
        }
        if (cacheType == 2) {
            applyServerTime(response);
        }
        return new HttpResult(response.isSuccessful(), response.code(), cacheType, body, 0);
    }


    public static HttpResult parseException(IOException ex) {
        HttpResult netResult;
        // Order matters: ConnectException, BindException, NoRouteToHostException and
        // PortUnreachableException all extend SocketException, so they are tested first; a
        // ConnectException checked after SocketException would get -20060 instead of -20056.
        if (ex instanceof SSLHandshakeException) { //SSL握手错误
            netResult = new HttpResult(false, -20052);
        } else if (ex instanceof SSLKeyException) { //在SSL握手访问时，错误密钥
            netResult = new HttpResult(false, -20053);
        } else if (ex instanceof SSLPeerUnverifiedException) { //尝试对一个未验证的对等端执行操作时，将引发错误
            netResult = new HttpResult(false, -20054);
        } else if (ex instanceof SSLProtocolException) {  //有些数据为尽管通过了认证，但却不能被接受
            netResult = new HttpResult(false, -20055);
        } else if (ex instanceof SocketTimeoutException) {  //基础网络超时
            netResult = new HttpResult(false, -20000);
        } else if (ex instanceof UnknownHostException) {  //主机的IP地址无法确定
            netResult = new HttpResult(false, -20008);
        } else if (ex instanceof ConnectException) {  //有网络，但主机却崩溃
            netResult = new HttpResult(false, -20056);
        } else if (ex instanceof BindException) {  //本地地址或端口绑定失败
            netResult = new HttpResult(false, -20057);
        } else if (ex instanceof NoRouteToHostException) { //防火墙，阻止了IP地址的连接或是主机没有连接到网络
            netResult = new HttpResult(false, -20058);
        } else if (ex instanceof PortUnreachableException) {  //某个端口不可用
            netResult = new HttpResult(false, -20059);
        } else if (ex instanceof SocketException) {  //网络套接字错误
            netResult = new HttpResult(false, -20060);
        } else if (ex instanceof HttpRetryException) { // http请求需要重试但无法自动重试
            netResult = new HttpResult(false, -20061);
        } else if (ex instanceof ProtocolException) {  //协议错误引发的异常
            netResult = new HttpResult(false, -20062);
        } else {
            // Any other IOException gets -20051. ErrorMessages has text only for -20000 and -20008
            // among the codes built here and returns an empty string for the rest.
            netResult = new HttpResult(false, -20051);
        }
        return netResult;
    }

    /**
     * Derives the server clock offset from the Date header: if the header parses to 5,000 ms ahead
     * of the device clock, onTick receives 5000, and a device ahead of the server gives a negative
     * value. A missing or unparsable header leaves AuthState untouched.
     */
    private static void applyServerTime(Response response) {
        AuthState authState = LoginApi.getInstance().getAuthState();
        if (response == null || authState == null) return;
        // Date: Tue, 24 Feb 2015 05:46:33 GMT
        String dateString = response.header("Date", "");
        if (!TextUtils.isEmpty(dateString)) {
            // Locale.US and GMT are needed because the header uses English day and month names and
            // a GMT zone whatever the device settings are.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                long serverTime = dateFormat.parse(dateString).getTime();
                authState.onTick(serverTime - System.currentTimeMillis());
            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

}
