/*
 * Mutable slot for a CookieListener, passed to QDCookieJar when NetworkClient builds its client.
 */
package com.jaltelio.QDReader.framework.network.common;

public class CookieHolder {

    private CookieListener cookieListener;

    public void setCookieListener(CookieListener listener) {
        this.cookieListener = listener;
    }

    public CookieListener getCookieListener() {
        return cookieListener;
    }
}
