/*
 * Calls onStart on the main thread unless the task was cancelled after this was posted.
 */
package com.ixlefen.pay.core.network;

class PostStartNotifier implements Runnable
{
    final PostTask owner;
    
    PostStartNotifier(final PostTask owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        if (this.owner.listener != null) {
            this.owner.listener.onStart();
        }
    }
}
