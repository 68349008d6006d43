/*
 * Hook that receives a raw OkHttp response together with a ResponseListener from the qd package.
 */
package com.jaltelio.QDReader.framework.network.common;

import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import okhttp3.Response;

public interface ResponseCallback {

    void onResponse(Response response, ResponseListener callback);

}
