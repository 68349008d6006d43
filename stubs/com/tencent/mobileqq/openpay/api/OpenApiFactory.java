package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the QQ wallet pay SDK's factory: no API object without an app id, and since there
 * is no QQ app here, no intent carries a payment answer (handleIntent answers false, unpaid).
 */
public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                return false;
            }
        };
    }
}
