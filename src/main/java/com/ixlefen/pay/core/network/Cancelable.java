/*
 * Lets a queued request be told to stop delivering its callbacks.
 */
package com.ixlefen.pay.core.network;

public interface Cancelable
{
    void cancel();
}
