package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

/**
 * Stand-in for the QQ wallet pay SDK (a payment SDK, not rebuilt): the part of its API object the
 * pay callback screen calls.
 */
public interface IOpenApi {
    /**
     * True when the intent carried a QQ wallet answer that went to the listener.
     */
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
