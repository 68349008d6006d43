/*
 * Acts as the OkHttp cookie jar. Requests never get cookies from it, and each non-empty cookie
 * list from a response is handed to the CookieHolder's listener. A holder or listener that is
 * absent makes responses' cookies go nowhere.
 */
package com.jaltelio.QDReader.framework.network.qd.cookie;

import com.jaltelio.QDReader.framework.network.common.CookieHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 将响应中的Cookie交给处理器保存，请求时不附带Cookie
 */
public class QDCookieJar implements CookieJar {

	private CookieHolder store;
	
	public QDCookieJar(CookieHolder handler){
		store = handler;
	}
	
	@Override
	public List<Cookie> loadForRequest(HttpUrl url) {
		// A new empty list every time, so no request carries cookies from this jar.
		return new ArrayList<Cookie>();
	}

	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		// Null or empty lists are ignored, as are a null holder and a holder without a listener.
		if (cookies != null && cookies.size() > 0) {
			if (store != null) {
				if (store.getCookieListener() != null) {
					store.getCookieListener().onCookies(cookies);
				}
			}
		}		
	}
}
