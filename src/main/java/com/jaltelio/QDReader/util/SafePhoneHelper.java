/*
 * Makes one config request and turns the reply into a boolean for the caller's ConfigCallback,
 * showing a toast with the server's or the network's message whenever the answer is no. The
 * callback is called exactly once per request, on success or failure.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.api.ConfigApi;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;

import org.json.JSONObject;

/**
 * Asks the server whether the user's account has the bound phone that posting needs. The callback
 * gets true with the answer's data when the server allows it; otherwise the server's message is
 * shown and the callback gets false.
 */
public class SafePhoneHelper {

    public static void checkSafePhone(final Context context, final ConfigApi.ConfigCallback callback) {
        ConfigApi.fetchConfig(context, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                // Only a parsed body with Result 0 passes; the callback then gets the Data object,
                // which may be null.
                if (json != null && json.optInt("Result", -1) == 0) {
                    callback.onResult(true, json.optJSONObject("Data"));
                    return;
                }
                // With no parsed body the response's error message is shown, otherwise the body's
                // Message, skipped when empty; the callback gets the body, or null when there was
                // none.
                String message = json == null ? resp.getErrorMessage() : json.optString("Message");
                if (!TextUtils.isEmpty(message)) {
                    QDToast.show(context, message, false);
                }
                callback.onResult(false, json);
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                QDToast.show(context, resp.getErrorMessage(), false);
                callback.onResult(false, null);
            }
        });
    }

    /**
     * The same check before posting on a book (type 1), chapter (2) or role (3).
     */
    public static void checkSafePhoneOrCallback(Context context, int type, long id, ConfigApi.ConfigCallback callback) {
        checkSafePhone(context, callback);
    }
}
