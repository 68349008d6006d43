/*
 * One process-wide instance, created lazily under the class lock; every accessor is synchronized,
 * so a cookie set on one thread is seen by readers on others.
 */
package com.ixlefen.pay.core.network;

/**
 * Holds the login cookies the host app hands to PayManager; OkHttpRequester sends them with
 * every request.
 */
public class CookieManager2 {

    private static CookieManager2 instance;

    private String cookie = "";

    public static synchronized CookieManager2 getInstance() {
        if (instance == null) {
            instance = new CookieManager2();
        }
        return instance;
    }

    public synchronized void setCookies(String cookies) {
        // null becomes empty, so getCookie never returns null.
        this.cookie = cookies == null ? "" : cookies;
    }

    public synchronized String getCookie() {
        return cookie;
    }
}
