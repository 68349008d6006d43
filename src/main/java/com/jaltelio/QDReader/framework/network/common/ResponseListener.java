/*
 * Callback that receives a response body as a string; BodyInterceptor calls it.
 */
package com.jaltelio.QDReader.framework.network.common;

public interface ResponseListener {

    void onResponse(String body);

}
