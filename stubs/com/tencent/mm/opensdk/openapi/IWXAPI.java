package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the WeChat open SDK (a payment SDK, not rebuilt): the part of its API object the
 * pay callback screen calls.
 */
public interface IWXAPI {
    /**
     * True when the intent carried a WeChat answer that went to the handler.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
