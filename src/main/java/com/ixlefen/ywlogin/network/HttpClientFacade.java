/*
 * Forwards synchronous get and post calls to an OkHttpRequester it creates, so the caller's thread
 * blocks until the HttpResult returns.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;

public class HttpClientFacade {

    private HttpRequester requester;

    public HttpClientFacade() {
        requester = new OkHttpRequester();
    }

    public HttpResult get(String url) {
        return requester.get(url);
    }

    public HttpResult post(String url, ContentValues params) {
        return requester.post(url, params);
    }

}
