/*
 * Turns OkHttp responses and I/O failures into QDHttpResp results. parseResponse reads a
 * successful text body off the main thread and records whether the response came from cache or
 * from the network. parseBitmap decodes an image body, and fromException maps a failure to a
 * negative error code, checking connectivity first. ErrorMessages turns such codes into message
 * strings.
 */
package com.jaltelio.QDReader.framework.network.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.io.IOException;
import java.io.InputStream;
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

public class ResponseParser {


    public static QDHttpResp parseResponse(Response response) {
        // Reading the body blocks on I/O, so a call on the main looper thread is rejected with a
        // RuntimeException before anything is read.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can not get http body in main thread");
        }

        String body = null;
        try {
            // An unsuccessful response keeps a null body, but its status code is still recorded
            // below.
            if (response.isSuccessful()) {
                body = response.body().string();
            }
        } catch(IOException e) {
            // A failed read leaves body null while the result still follows isSuccessful, so a
            // success can carry a null body.
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                // Closed in every case, including non-2xx responses whose body was never read,
                // which releases the underlying connection.
                response.body().close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // 0: unknown, 1: cache only, 2: network
        int source = 0;

        // Cache only means the response was served from the cache with no network response at all.
        if (response.cacheResponse() != null && response.networkResponse() == null) {
            source = 1;
        }

        // Any network response sets source to 2, including a conditional request checked against
        // the cache, where both responses exist.
        if (response.networkResponse() != null) {
            source = 2;
        }

        QDHttpResp qdHttpResp = new QDHttpResp(response.isSuccessful(), response.code(), source, body, 0);
        // Attaching the raw response lets callers still reach its headers and status details.
        qdHttpResp.setResponse(response);
        return qdHttpResp;
    }

    public static QDHttpResp parseBitmap(String url, Response response) {
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = response.body().byteStream();
            // decodeStream returns null for data it cannot decode, which gives a failed result
            // below rather than an exception.
            bitmap = BitmapFactory.decodeStream(inputStream);

            inputStream.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            // A read error is classified by fromException like any other I/O failure.
            return fromException(e);

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        // Success requires a decoded bitmap that has not been recycled; the HTTP status is not
        // checked, so a non-image error body fails here as a null bitmap.
        boolean isOk = ((bitmap != null) && (!bitmap.isRecycled()));
        QDHttpResp qdHttpResp = new QDHttpResp(isOk, bitmap, url);
        return qdHttpResp;
    }


    /**
     * Connectivity is checked before the exception type: when NetworkUtil reports no network,
     * every exception yields -10004. Otherwise socket subclasses are tested before
     * SocketException, so a ConnectException gives -20056 while a plain SocketException gives
     * -20060; moving the SocketException check up would merge them.
     */
    public static QDHttpResp fromException(IOException e) {

        if (!NetworkUtil.isAvailable()) {
            return new QDHttpResp(false, -10004);
        }

        if(e instanceof SSLHandshakeException) {
            return new QDHttpResp(false, -20052);
        } else if(e instanceof SSLKeyException) {
            return new QDHttpResp(false, -20053);
        } else if(e instanceof SSLPeerUnverifiedException) {
            return new QDHttpResp(false, -20054);
        } else if(e instanceof SSLProtocolException) {
            return new QDHttpResp(false, -20055);
        } else if (e instanceof SocketTimeoutException) {
            return new QDHttpResp(false, -10000);
        } else if (e instanceof UnknownHostException) {
            return new QDHttpResp(false, -10002);
        } else if (e instanceof ConnectException) {
            return new QDHttpResp(false, -20056);
        } else if (e instanceof BindException) {
            return new QDHttpResp(false, -20057);
        } else if (e instanceof NoRouteToHostException) {
            return new QDHttpResp(false, -20058);
        } else if (e instanceof PortUnreachableException) {
            return new QDHttpResp(false, -20059);
        } else if (e instanceof SocketException) {
            return new QDHttpResp(false, -20060);
        } else if (e instanceof HttpRetryException) {
            return new QDHttpResp(false, -20061);
        } else if (e instanceof ProtocolException) {
            return new QDHttpResp(false, -20062);
        } else {
            // Any other IOException, for example a FileNotFoundException, falls back to -20051.
            return new QDHttpResp(false, -20051);
        }

    }

}
