/*
 * Owns process-wide static holders and a single shared NetworkClient, all created once when the
 * class is first initialized, so every subclass uses the same client. The client was built from
 * these same holder objects, so the holders returned by the static getters are the ones wired into
 * it. Callers set listeners or providers on those holders to configure requests.
 */
package com.jaltelio.QDReader.framework.network.common;

import com.jaltelio.QDReader.framework.network.NetworkClient;
import com.jaltelio.QDReader.framework.network.support.RequestOptions;

public abstract class NetworkBase {

    protected static HeaderHolder headerHolder;
    protected static CookieHolder cookieHolder;

    protected static ContentHolder contentHolder;
    protected static MapListenerHolder statsHolder;
    protected static RequestConfigHolder headerSupplier;
    protected static ResponseCallback responseCallback;

    protected static NetworkClient client;

    /**
     * Per-instance options, unlike the shared static state above.
     */
    protected RequestOptions options;

    static {
        // The null checks run during class initialization while the fields are still null, so each
        // holder is created once per class loading.
        if (headerHolder == null) {
            headerHolder = new HeaderHolder();
        }

        if (cookieHolder == null) {
            cookieHolder = new CookieHolder();
        }

        if (contentHolder == null) {
            contentHolder = new ContentHolder();
        }

        if (statsHolder == null) {
            statsHolder = new MapListenerHolder();
        }
        
        if (headerSupplier == null) {
            headerSupplier = new RequestConfigHolder();
        }

        // Built only after every holder exists, so none of them is passed in as null.
        if (client == null) {
            client = new NetworkClient.Builder()
                    .setHeaderSupplier(headerSupplier)
                    .setCookieHolder(cookieHolder)
                    .setHeaderHolder(headerHolder)
                    .setContentHolder(contentHolder)
                    .setMapListenerHolder(statsHolder)
                    .build();
        }
    }

    /**
     * Toggles the shared log interceptor, which affects every request that goes through the
     * client.
     */
    public static void setLogEnabled(boolean enabled) {
        if (client.getLogInterceptor() != null) {
            client.getLogInterceptor().setLogEnabled(enabled);
        }
    }
    /**
     * Kept in a single static field, so the most recent call applies to all subclasses.
     */
    public static void setResponseCallback(ResponseCallback callback) {
        responseCallback = callback;
    }

    public static HeaderHolder getHeaderHolder() {
        return headerHolder;
    }

    public static CookieHolder getCookieHolder() {
        return cookieHolder;
    }

    public static ContentHolder getContentHolder() {
        return contentHolder;
    }

    public static MapListenerHolder getStatsHolder() {
        return statsHolder;
    }

    public static NetworkClient getClient() {
        return client;
    }
}
