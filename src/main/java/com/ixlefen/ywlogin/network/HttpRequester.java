/*
 * Contract for blocking GET and form POST calls that return an HttpResult.
 */
package com.ixlefen.ywlogin.network;

import android.content.ContentValues;

public interface HttpRequester {

    HttpResult get(String url);

    HttpResult post(String url, ContentValues params);

}
