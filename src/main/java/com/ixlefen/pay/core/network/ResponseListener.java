/*
 * Callback base with empty defaults. onPrepare and onRawResult run on the worker thread; onStart,
 * onSuccess and onFailure run on the main thread.
 */
package com.ixlefen.pay.core.network;

public class ResponseListener
{
    public void onPrepare() {
    }
    
    public void onStart() {
    }
    
    public void onSuccess(final HttpResult resultStruct) {
    }
    
    public void onFailure(final HttpResult resultStruct) {
    }
    
    public void onRawResult(final HttpResult resultStruct) {
    }
}
