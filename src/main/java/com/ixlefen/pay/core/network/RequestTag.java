/*
 * An entry in OkHttpRequester's pending list, pairing a task with its Context-derived tag and the
 * requester that queued it.
 */
package com.ixlefen.pay.core.network;

class RequestTag
{
    Cancelable task;
    String tag;
    final OkHttpRequester owner;
    
    public RequestTag(final OkHttpRequester owner, final String tag, final Cancelable task) {
        this.owner = owner;
        this.tag = tag;
        this.task = task;
    }
}
