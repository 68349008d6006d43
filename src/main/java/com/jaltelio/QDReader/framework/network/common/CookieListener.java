/*
 * Callback that receives a list of OkHttp cookies.
 */
package com.jaltelio.QDReader.framework.network.common;

import java.util.List;

import okhttp3.Cookie;

public interface CookieListener {

    void onCookies(List<Cookie> cookies);

}
