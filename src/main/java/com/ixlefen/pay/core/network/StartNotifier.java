/*
 * Calls onStart on the main thread unless the GET task was cancelled after this was posted.
 */
package com.ixlefen.pay.core.network;

class StartNotifier implements Runnable
{
    final GetTask owner;
    
    StartNotifier(final GetTask owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        if (this.owner.listener != null) {
            this.owner.listener.onStart();
        }
    }
}
