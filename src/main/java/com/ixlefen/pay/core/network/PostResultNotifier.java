/*
 * Runs on the main thread to deliver a POST's final outcome: onSuccess when valid, otherwise
 * onFailure, then drops the task from the pending list.
 */
package com.ixlefen.pay.core.network;

class PostResultNotifier implements Runnable
{
    final PostTask owner;
    final HttpResult result;
    
    PostResultNotifier(final PostTask owner, final HttpResult result) {
        this.owner = owner;
        this.result = result;
    }
    
    @Override
    public void run() {
        if (this.owner.listener != null) {
            if (this.result.isValid()) {
                this.owner.listener.onSuccess(this.result);
            }
            else {
                this.owner.listener.onFailure(this.result);
            }
            // Skipped after a cancel, since cancelTasks already removed the entry when it cleared
            // the listener.
            OkHttpRequester.cancelTasks(this.owner);
        }
    }
}
