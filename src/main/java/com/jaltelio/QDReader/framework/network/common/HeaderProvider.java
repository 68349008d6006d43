/*
 * Callback that builds a header map from a request's URL, method and body.
 */
package com.jaltelio.QDReader.framework.network.common;

import java.util.Map;

import okhttp3.RequestBody;

public interface HeaderProvider {

    Map<String, String> buildHeaders(String url, String method, RequestBody body);

}
