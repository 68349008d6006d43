/*
 * Builds one configured OkHttpClient from a set of holder objects and exposes it together with its
 * log interceptor and a handler made with the main looper. The nested Builder only collects the
 * holders, and the private constructor wires each holder into an interceptor or the cookie jar.
 * Application interceptors run in the order they are added: request parameters, body capture, host
 * switching, logging, then metrics. BodyInterceptor and MetricsInterceptor ask their holder for
 * its listener on each response, so their listeners can be set after the client is built.
 */
package com.jaltelio.QDReader.framework.network;

import android.os.Looper;

import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.storage.StoragePath;
import com.jaltelio.QDReader.framework.network.common.BodyInterceptor;
import com.jaltelio.QDReader.framework.network.common.CookieHolder;
import com.jaltelio.QDReader.framework.network.common.ContentHolder;
import com.jaltelio.QDReader.framework.network.common.HeaderHolder;
import com.jaltelio.QDReader.framework.network.common.HostSwitchInterceptor;
import com.jaltelio.QDReader.framework.network.common.MapListenerHolder;
import com.jaltelio.QDReader.framework.network.common.MetricsInterceptor;
import com.jaltelio.QDReader.framework.network.common.RequestConfigHolder;
import com.jaltelio.QDReader.framework.network.common.RequestParamsInterceptor;
import com.jaltelio.QDReader.framework.network.common.QDHttpLogInterceptor;
import com.jaltelio.QDReader.framework.network.qd.cookie.QDCookieJar;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class NetworkClient {
    /**
     * Shared by the connect, read and write timeouts: 20000 ms, so each phase gets up to 20
     * seconds.
     */
    private static int timeoutMillis = 20000;
    private OkHttpClient.Builder clientBuilder;
    private OkHttpClient client;
    private QDHttpLogInterceptor logInterceptor;
    /**
     * Created once for each client instance and returned by getHandler.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper(), null);


    private NetworkClient(Builder builder) {

        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .cache(new Cache(new File(StoragePath.getCachePath()), 30 * 1024 * 1024))
                .cookieJar(new QDCookieJar(builder.cookieHolder));

        clientBuilder.addInterceptor(new RequestParamsInterceptor(builder.headerHolder));
        clientBuilder.addInterceptor(new BodyInterceptor(builder.contentHolder));

        // HostSwitchInterceptor gets the RequestConfigHolder that the Builder stores under the
        // name headerSupplier.
        clientBuilder.addInterceptor(new HostSwitchInterceptor(builder.headerSupplier));


        // The field is still unset at this point in construction, so the logger is created here at
        // BODY level and stays reachable through getLogInterceptor, where NetworkBase toggles it.
        if (logInterceptor == null) {
            logInterceptor = new QDHttpLogInterceptor();
            logInterceptor.setLevel(QDHttpLogInterceptor.Level.BODY);
        }
        clientBuilder.addInterceptor(logInterceptor);

        // Added last, so it is the innermost application interceptor and its timing covers only
        // what runs below it.
        clientBuilder.addInterceptor(new MetricsInterceptor(builder.mapListenerHolder));

        client = clientBuilder.build();
    }


    public OkHttpClient getClient() {
        return client;
    }

    public QDHttpLogInterceptor getLogInterceptor() {
        return logInterceptor;
    }

    public UiHandler getHandler() {
        return mainHandler;
    }

    /**
     * Collects the holders; any setter that is never called passes null into the matching
     * interceptor or cookie jar.
     */
    public final static class Builder {

        private CookieHolder cookieHolder;
        private HeaderHolder headerHolder;
        private ContentHolder contentHolder;
        private RequestConfigHolder headerSupplier;

        private MapListenerHolder mapListenerHolder;

        public Builder() {

        }

        public Builder setCookieHolder(CookieHolder cookieHolder) {
            this.cookieHolder = cookieHolder;
            return this;
        }

        public Builder setHeaderHolder(HeaderHolder headerHolder) {
            this.headerHolder = headerHolder;
            return this;
        }

        public Builder setContentHolder(ContentHolder contentHolder) {
            this.contentHolder = contentHolder;
            return this;
        }

        public Builder setHeaderSupplier(RequestConfigHolder requestConfigHolder) {
            this.headerSupplier = requestConfigHolder;
            return this;
        }

        public Builder setMapListenerHolder(MapListenerHolder mapListenerHolder) {
            this.mapListenerHolder = mapListenerHolder;
            return this;
        }

        /**
         * Each call builds a new NetworkClient with its own OkHttpClient, cache and interceptor
         * instances.
         */
        public NetworkClient build() {
            return new NetworkClient(this);
        }
    }
}
