/*
 * Defines a result callback type and issues the cached phone-binding check request.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

public class ConfigApi {
    public interface ConfigCallback {
        void onResult(boolean notNull, JSONObject json);
    }

    /**
     * 检测是否需要手机号绑定信息
     * @param context - 请求标识
     * @param listener - {@link ResponseListener}
     */
    public static void fetchConfig(Context context, ResponseListener listener) {
        QDHttpClient client = new QDHttpClient.Builder().setCacheEnabled(true).build();
        // Uses enqueuePlain rather than the GET or POST helpers; the listener receives the raw
        // response.
        client.enqueuePlain(context.toString(), Urls.getCheckSafePhoneUrl(), listener);
    }
}
