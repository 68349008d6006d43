/*
 * Runs on the main thread to deliver the result of GetTask's cache-first fetch. A valid result
 * goes to onSuccess, and an invalid one goes to onFailure only if it came from the network. A
 * network result also ends the task's tracking.
 */
package com.ixlefen.pay.core.network;

class CacheResultNotifier implements Runnable
{
    final GetTask owner;
    final HttpResult result;
    final boolean fromNetwork;
    
    CacheResultNotifier(final GetTask owner, final HttpResult result, final boolean fromNetwork) {
        this.owner = owner;
        this.result = result;
        this.fromNetwork = fromNetwork;
    }
    
    @Override
    public void run() {
        if (this.owner.listener != null) {
            if (this.result.isValid()) {
                this.owner.listener.onSuccess(this.result);
            }
            else if (this.fromNetwork) {
                this.owner.listener.onFailure(this.result);
            }
            if (this.fromNetwork) {
                OkHttpRequester.cancelTasks(this.owner);
            }
        }
    }
}
