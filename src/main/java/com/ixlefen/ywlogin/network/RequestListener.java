/*
 * No-op callback base; callers override only what they need. The tasks run onPrepare and onPreview
 * on the worker thread and post onStart, onSuccess and onFailure to the main looper.
 */
package com.ixlefen.ywlogin.network;

@SuppressWarnings("unused")
public class RequestListener {

    /**
     * 请求开始时调用
     */
    public void onStart() {}

    /**
     * 请求发送前在工作线程中调用[在OnPreview/onSuccess/onFailure之前]
     */
    public void onPrepare() {}

    /**
     * 请求有内容时在工作线程中调用[在onSuccess之前]
     */
    public void onPreview(HttpResult result) {}

    /**
     * 请求成功后调用
     */
    public void onSuccess(HttpResult result) {}

    /**
     * 请求失败后调用
     */
    public void onFailure(HttpResult result) {}

}
