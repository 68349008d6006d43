/*
 * Completes a login asynchronously: login stores the credentials, signals onStart, then queues the
 * validate request. The listener turns the answer into a token through saveUser and reports
 * exactly one onResult. QDLoginManager.login also calls saveUser, so both paths share the same
 * token format and result rules.
 */
package com.jaltelio.QDReader.component.user;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import org.json.JSONObject;

/**
 * Finishes a login: the account key and guid that the login module handed back are stored (the
 * request cookies carry them), then the app server is asked who that account is, and its answer
 * becomes the login token that QDUserManager reads.
 */
public class UserLogin {

    public static void login(String ywKey, long ywGuid, String extra, final QDLoginManager.LoginCallback callback) {
        // The credentials are stored before the request is sent and stay stored even when
        // validation fails, so a later QDLoginManager.login can retry with them.
        QDConfig.getInstance().SetSetting("SettingYWKey", ywKey);
        QDConfig.getInstance().SetSetting("SettingYWGuid", String.valueOf(ywGuid));
        if (callback != null) {
            callback.onStart();
        }
        new QDHttpClient.Builder().build().enqueueGet("UserLogin", Urls.getSelfLoginValidateUrl(), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                int result = saveUser(json);
                if (callback != null) {
                    // A body that is not JSON gives result -1 and the response's error message.
                    // Otherwise the message is the answer's Message field, or "" when it is
                    // absent.
                    callback.onResult(result, json == null ? resp.getErrorMessage() : json.optString("Message"));
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (callback != null) {
                    // An HTTP code of 0 is turned into -1 so that a failed request never reaches
                    // onResult as 0, which means success.
                    callback.onResult(resp.getCode() != 0 ? resp.getCode() : -1, resp.getErrorMessage());
                }
            }
        });
    }

    /**
     * Stores the user of a validate answer as the login token and returns the answer's Result; an
     * answer without a user signs nobody in.
     */
    static int saveUser(JSONObject json) {
        if (json == null) {
            return -1;
        }
        // A missing or non-numeric Result counts as -1.
        int result = json.optInt("Result", -1);
        JSONObject data = json.optJSONObject("Data");
        if (result == 0 && data != null && data.optLong("UserId") > 0) {
            // Eleven fields joined by "|", with the eighth left empty (the "||" after UserIp). The
            // order must match what UserTokenItem.ParseToken reads; for example, a token starts
            // "42|name|".
            String token = data.optLong("UserId") + "|" + data.optString("UserName") + "|" + data.optString("PtId")
                    + "|" + data.optLong("SndaId") + "|" + data.optInt("UserType") + "|" + data.optString("NickName")
                    + "|" + data.optString("UserIp") + "||" + data.optLong("HeadImage") + "|" + data.optLong("AuthorId")
                    + "|" + data.optString("AuthorName");
            QDConfig.getInstance().SetSetting("SettingUserToken", token);
        } else if (result == 0) {
            result = -1;
        }
        return result;
    }
}
