/*
 * For each call, asks the holder's current provider for headers computed from the url, method and
 * body, then sends a rebuilt request carrying them. With no holder, no provider, or a null or
 * empty map, the original request goes on unchanged.
 */
package com.jaltelio.QDReader.framework.network.common;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers that the holder's provider builds for each request's url, method and body.
 */
public class RequestParamsInterceptor implements Interceptor {

    private HeaderHolder holder;

    public RequestParamsInterceptor(HeaderHolder holder) {
        this.holder = holder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The provider is looked up on every call, so replacing it on the holder takes effect from
        // the next request.
        if (holder == null || holder.getHeaderProvider() == null) {
            return chain.proceed(request);
        }
        Map<String, String> headers = holder.getHeaderProvider().buildHeaders(request.url().toString(),
                request.method(), request.body());
        if (headers == null || headers.isEmpty()) {
            return chain.proceed(request);
        }
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                // header() replaces any value already set under the same name; entries whose key
                // or value is null are skipped.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
