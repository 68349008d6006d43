/*
 * Times each request through the rest of the chain and records the URL, status code and buffered
 * body size in a string map. It passes that map to the holder's StatsListener and then returns the
 * response unchanged.
 */
package com.jaltelio.QDReader.framework.network.common;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 输出请求消耗时间的拦截器
 */
public class MetricsInterceptor implements Interceptor {

    MapListenerHolder holder;

    public MetricsInterceptor(MapListenerHolder holder) {
        this.holder = holder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Map<String, String> params = new HashMap<>();
        Request request = chain.request();
        chain.connection();
        // nanoTime is monotonic, so wall-clock changes do not skew the measure; for example,
        // 1,500,000,000 ns is stored as "1500".
        long t1 = System.nanoTime();
        Response response = null;
        try {
            // Exceptions propagate unchanged, so a failed call reports no stats.
            response = chain.proceed(request);

        } catch(Exception ex) {
            throw ex;
        }

        long t2 = System.nanoTime();
        params.put("millisecondsConsume", TimeUnit.NANOSECONDS.toMillis(t2 - t1) + "");
        if (request != null) {
            params.put("req_url", request.url() + "");
        }
        if (response == null) {
            params.put("return_code", "404");
            params.put("resp_size", "0");
        } else {
            ResponseBody body = response.body();
            if (body != null && body.source() != null) {
                BufferedSource source = body.source();

                // Buffers the whole body so that resp_size is its full byte count, while the body
                // stays readable for the caller.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                params.put("resp_size", buffer.size() + "");
            }
            params.put("return_code", response.code() + "");
        }

        // Every value is a string; when no listener is set, the map is discarded.
        if (holder != null && holder.getMapListener() != null) {
            holder.getMapListener().onStats(params);
        }

        return response;
    }

}
