/*
 * Keeps a server-delivered JSON configuration cached on disk and in memory, and answers typed
 * lookups against it. loadConfig reads the cache file and keeps only its "Data" object in config.
 * updateIfNeeded posts the user's gender and local labels to the cloud config URL asynchronously,
 * while syncConfig does the same post blocking on the calling thread. After an accepted
 * asynchronous response, the body is written to the cache file and reloaded. Derived values are
 * then copied into QDConfig settings, URL tables and the check-in API before a broadcast goes out.
 * Getters read only the in-memory config, so their answers change only after a reload.
 */
package com.jaltelio.QDReader.component.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.api.CheckInApi;
import com.jaltelio.QDReader.component.api.RequestTimeHelper;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.QDBKTActionItem;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.PackageHelper;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfig {

    /**
     * Holds the "Data" object of the last cache file that parsed. A parsed file without "Data"
     * sets it to null, while a missing or unparsable file leaves the previous value in place.
     */
    JSONObject config;

    /**
     * Receives true only after a fresh response has been stored and reloaded; skipped, rejected
     * and failed requests report false.
     */
    public interface ResultCallback {
        void onResult(boolean sync);
    }

    private static CloudConfig instance;

    private CloudConfig() {
        loadConfig();
    }

    /**
     * The constructor reads the cache file, so the first call performs disk I/O and later calls
     * reuse that one instance and its loaded config.
     */
    public static CloudConfig getInstance() {
        if (instance == null) {
            instance = new CloudConfig();
        }
        return instance;
    }

    /**
     * A missing file and a parse failure both leave config untouched, so a previously loaded
     * configuration survives a bad cache file.
     */
    private void loadConfig() {
        File confFile = new File(StoragePaths.getCloudConfigPath());
        if (confFile.exists()) {
            String conStr = FileUtil.readText(confFile);
            try {
                JSONObject obj = new JSONObject(conStr);
                config = obj.optJSONObject("Data");
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        }
    }

    /**
     * RequestTimeHelper decides whether the refresh interval has elapsed. That answer becomes the
     * syncRequest flag, so a due request goes out even when the app version is unchanged.
     */
    public void update(final Context context, final ResultCallback callback) {
        boolean due = RequestTimeHelper.isConfRequestDue();
        updateIfNeeded(context, due, callback);
    }

    /**
     * A request goes out when syncRequest is true or the stored version code differs from the
     * installed one. For example, saved "120" and installed 121 stores "121" and posts even with
     * syncRequest false; the next call with false then reports false at once. The new version code
     * is saved before the request, so a failed post after an upgrade is not resent by the version
     * check, only by a later true syncRequest.
     */
    public void updateIfNeeded(final Context context, boolean syncRequest, final ResultCallback callback) {
        // Integer.valueOf throws NumberFormatException if the stored value is not a decimal
        // number.
        final int savedVerCode = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingVersionCode", "0"));
        int newVerCode = PackageHelper.getVersionCode(context);
        if (savedVerCode == newVerCode) {
            if (!syncRequest) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
        } else {
            QDConfig.getInstance().SetSetting("SettingVersionCode", String.valueOf(newVerCode));
        }

        ContentValues values = new ContentValues();
        // Site type "0" is sent as "m"; any other stored value, including "1", is sent as "f".
        int gender = "0".equals(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0")) ? 0 : 1;
        values.put("gender", gender == 0 ? "m" : "f");
        // Labels come from the same site type plus the game-user timestamp, e.g. "100" or
        // "101,104".
        String labels = buildLocalLabels();
        values.put("localLabels", labels);
        final QDHttpClient client = new QDHttpClient.Builder().build();
        // With a null context the method returns here without calling the callback, since the
        // context is used both for the request call and for the broadcast.
        if (context == null) {
            return;
        }

        client.enqueuePost(context.toString(), Urls.getCloudConfigUrl(), values, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                if (resp.isSuccess()) {
                    try {
                        // A body whose "Result" is non-zero is rejected before anything is
                        // written; a body that fails to parse is logged and rejected the same way.
                        JSONObject riskObj = new JSONObject(resp.getData());
                        int result = riskObj.optInt("Result");
                        if (result != 0) {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            return;
                        }
                    } catch (Exception ex) {
                        Logger.exception(ex);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        return;
                    }
                    // The whole body, including the "Result" wrapper, is written; loadConfig then
                    // extracts only "Data" from it.
                    File confFile = new File(StoragePaths.getCloudConfigPath());
                    FileUtil.writeText(confFile, resp.getData());
                    loadConfig();
                    // The callback fires before the QDConfig copies, URL reload and check-in
                    // update below. A listener reading those settings at this moment may still see
                    // the previous values, though CloudConfig getters already see the new config.
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    // The request time is stamped only on this accepted path, so rejected or
                    // failed responses leave the next update due.
                    RequestTimeHelper.setConfRequestTimeNow();
                    // These settings are stored as decimal strings. For example, a "HongBaoOnOff"
                    // of 1 becomes "1", and a missing key stores "0".
                    QDConfig.getInstance().putSetting("SettingHttpLogType", "" + getHttpLogType());
                    QDConfig.getInstance().putSetting("SettingHasHongBao", "" + getHongBaoSwitch());
                    syncRechargeSdkSetting();
                    Urls.loadCloudUrls();
                    applyCheckInConfig();

                    // Sent last, after the config is reloaded and every derived setting is
                    // written, so receivers of this action see the applied configuration.
                    Intent intent = new Intent();
                    intent.setAction("com.jaltelio.QDReader.CLOUD_CONFIG_UPDATED");
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Posts the same parameters as updateIfNeeded but on the calling thread. It stores any body
     * the client reports as successful without checking its "Result" field. It stamps the request
     * time but updates none of the derived QDConfig settings, URLs or check-in state, and sends no
     * broadcast. An empty URL skips everything.
     */
    public void syncConfig() {
        String url = Urls.getCloudConfigUrl();
        if (!TextUtils.isEmpty(url)) {
            ContentValues values = new ContentValues();
            int gender = "0".equals(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0")) ? 0 : 1;
            values.put("gender", gender == 0 ? "m" : "f");
            String labels = buildLocalLabels();
            values.put("localLabels", labels);
            final QDHttpClient client = new QDHttpClient.Builder().build();
            QDHttpResp resp = client.executePost(url, values);
            if (resp != null && resp.isSuccess()) {
                File confFile = new File(StoragePaths.getCloudConfigPath());
                FileUtil.writeText(confFile, resp.getData());
                loadConfig();

                RequestTimeHelper.setConfRequestTimeNow();
            }
        }
    }

    /**
     * A missing "IsCheckIn" key passes "" through optString.
     */
    private void applyCheckInConfig() {
        if (config != null) {
            CheckInApi.getInstance().setTodayCheckIn(config.optString("IsCheckIn"));
        }
    }

    public boolean isDisabled() {
        if (config == null) {
            return false;
        }
        return false;
    }

    /**
     * A "CloudSetting" value that is not an object makes getJSONObject throw. The exception is
     * logged and null is returned, as for a missing section or key.
     */
    public String getCloudSetting(String key) {
        String result = null;
        try {
            if (config != null && config.has("CloudSetting")) {
                JSONObject settingsObj = config.getJSONObject("CloudSetting");
                if (settingsObj != null && settingsObj.has(key)) {
                    result = settingsObj.getString(key);
                }
            }
        } catch (JSONException e) {
            Logger.exception(e);
        }
        return result;
    }

    public JSONObject getRawConfig() {
        return config == null ? null : config;
    }

    /**
     * Also null when the key holds something other than an array.
     */
    public JSONArray getLocalNotifyV2() {
        if (config != null && config.has("ClientLocalNotify2")) {
            return config.optJSONArray("ClientLocalNotify2");
        }
        return null;
    }

    private int getHongBaoSwitch() {
        if (config == null) {
            return 0;
        }
        return config.optInt("HongBaoOnOff", 0);
    }

    /**
     * Mirrors "EnableRechargeSDK" into SettingEnableRechargeSDK as text, e.g. 1 becomes "1", and 0
     * is stored when the key is absent.
     */
    private void syncRechargeSdkSetting() {
        int val = getEnableRechargeSdk();
        QDConfig.getInstance().putSetting("SettingEnableRechargeSDK", String.valueOf(val));
    }

    private int getEnableRechargeSdk() {
        if (config == null) {
            return 0;
        }
        return config.optInt("EnableRechargeSDK", 0);
    }

    public JSONObject getAcsSelfLoginInfo() {
        if (config != null && config.has("AcsSelfLoginInfo")) {
            return config.optJSONObject("AcsSelfLoginInfo");
        }
        return null;
    }

    /**
     * Reads the nested "Net" then "Urls" objects; null if either level is missing or not an
     * object.
     */
    public JSONObject getNetUrls() {
        JSONObject net = null;
        if (config != null) {
            JSONObject obj = config.optJSONObject("Net");
            if (obj != null) {
                net = obj.optJSONObject("Urls");
            }
        }
        return net;
    }

    /**
     * Reads "Feedback" under "Net"; 0 when the section or key is missing.
     */
    private int getHttpLogType() {
        int logType = 0;
        if (config != null) {
            JSONObject obj = config.optJSONObject("Net");
            if (obj != null) {
                logType = obj.optInt("Feedback", 0);
            }
        }
        return logType;
    }

    /**
     * With no config loaded, the call on null throws, which is caught and logged. The result is
     * then null, just as when the key is missing.
     */
    public JSONArray getLocalNotify() {
        try {
            return config.optJSONArray("ClientLocalNotify");
        } catch (Exception e) {
            Logger.exception(e);
        }
        return null;
    }

    /**
     * Returns "" when nothing is loaded but null when the "HongBao" object or its action URL is
     * absent, so callers must handle both.
     */
    public String getHongBaoHelpUrl() {
        if (config == null) {
            return "";
        }

        String result = null;
        JSONObject obj = config.optJSONObject("HongBao");
        if (obj != null) {
            result = obj.optString("HongBaoHelpActionUrl", null);
        }

        return result;
    }

    public JSONObject getActivityIcon() {
        if (config != null) {
            return config.optJSONObject("ActivityIcon");
        }
        return null;
    }

    /**
     * Inner class; every field stays null when getExternalAppConfig finds no matching entry.
     */
    public class AppItem {
        public String Key;
        public String AppId;
        public String AppKey;
        public String AppSecret;
    }

    /**
     * Never returns null. The loop does not stop at a match, so with two entries keyed "x" the
     * second one's values win. A null or empty key never matches, because empty entry keys are
     * rejected.
     */
    public AppItem getExternalAppConfig(String key) {
        AppItem result = new AppItem();
        try {
            if (config != null && config.has("App")) {
                JSONArray settingsArray = config.optJSONArray("App");
                for (int i = 0; i < settingsArray.length(); i++) {
                    JSONObject setObj = settingsArray.optJSONObject(i);
                    String curKey = (setObj == null) ? null : setObj.optString("Key");
                    if (!TextUtils.isEmpty(curKey) && curKey.equals(key)) {
                        result.AppId = setObj.optString("AppId");
                        result.AppKey = setObj.optString("AppKey");
                        result.AppSecret = setObj.optString("AppSecret");
                        result.Key = curKey;
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return result;
    }

    /**
     * Only the integer 1 enables the policy; 0, a missing key or any other number disables it.
     */
    public boolean isFreeReadDayPloyEnabled() {
        if (config == null) {
            return false;
        }

        boolean endb = false;
        JSONObject obj = config.optJSONObject("EnablePloyList");
        if (obj != null) {
            endb = obj.optInt("FreeReadDayPloy20160108", 0) == 1 ? true : false;
        }
        return endb;
    }

    /**
     * Picks the first "Data" entry with StartTime < now < EndTime (strict, compared in epoch
     * milliseconds) and a non-zero ShowNum. For instance, StartTime 1000, EndTime 2000, now 1500
     * and ShowNum 3 qualifies, while now equal to 2000 does not. When the array exists but no
     * entry qualifies, an empty QDBKTActionItem is returned rather than null.
     */
    public QDBKTActionItem getActivityPopup() {
        if (config == null) {
            return null;
        }

        if (!config.has("ActivityPopup")) {
            return null;
        }

        // A present "ActivityPopup" key whose value is not an object makes optJSONObject return
        // null, which is treated as absent popup data.
        JSONObject popupObj = config.optJSONObject("ActivityPopup");
        if (popupObj == null) {
            return null;
        }
        JSONArray array = popupObj.optJSONArray("Data");
        long currentTime = System.currentTimeMillis();
        QDBKTActionItem actionItem = null;
        if (array != null) {
            actionItem = new QDBKTActionItem();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                long startTime = object.optLong("StartTime");
                long endTime = object.optLong("EndTime");
                if (startTime < currentTime && currentTime < endTime && object.optInt("ShowNum") != 0) {
                    actionItem.mPicUrl = object.optString("PicUrl");
                    actionItem.mActionUrl = object.optString("ActionUrl");
                    actionItem.mStartTime = object.optLong("StartTime");
                    actionItem.mEndTime = object.optLong("EndTime");
                    actionItem.mShowNum = object.optInt("ShowNum");
                    actionItem.mPosition = object.optInt("Location");
                    break;
                }
            }
        }
        return actionItem;
    }

    /**
     * Like the other Enable flags below, only the integer value 1 turns the feature on; a missing
     * config or key means off.
     */
    public boolean isPresentEnabled() {
        return config != null && (config.optInt("EnablePresent", 0) == 1);
    }

    public boolean isSubscriptionAwardEnabled() {
        return config != null && (config.optInt("EnableSubscriptionAward", 0) == 1);
    }

    public boolean isInvitationEnabled() {
        return config != null && (config.optInt("EnableInvitation", 0) == 1);
    }

    public boolean isNewUserRechargeEnabled() {
        return config != null && (config.optInt("EnableNewUserRecharge", 0) == 1);
    }

    public boolean isReadAwardEnabled() {
        return config != null && (config.optInt("EnableReadAward", 0) == 1);
    }

    public boolean isBatchDiscountEnabled() {
        return config != null && (config.optInt("EnableBatchDiscount", 0) == 1);
    }

    /**
     * Once SettingHasSwitchReview is "1", this returns at once. If the user's chapter-comment
     * setting is already 1, that flag is set and the cloud value is never applied again. Otherwise
     * a cloudReviewSwitch of 1 copies "ReviewSwitch" into the user setting without setting the
     * flag, so later calls may overwrite it again.
     */
    public void initReviewSwitch(int cloudReviewSwitch) {

        String settingHasSwitchReview = QDConfig.getInstance().GetSetting("SettingHasSwitchReview", "0");
        if ("1".equals(settingHasSwitchReview)) {
            return;
        }

        Logger.e("CloudConfig", "读取本章说本地默认开关状态");
        int localChapterCommentSwitchStatus = QDReaderUserSetting.getInstance().getShowChapterComment();
        if (localChapterCommentSwitchStatus == 1) {
            Logger.e("CloudConfig", "原本章说开关:开启");
            QDConfig.getInstance().SetSetting("SettingHasSwitchReview", "1");
        } else {
            Logger.e("CloudConfig", "原本章说开关:关闭");

            if (cloudReviewSwitch == 1) {
                QDReaderUserSetting.getInstance().setShowChapterComment(getReviewSwitch());
            }
        }
    }

    /**
     * The AppConfig switch overrides the cloud value; optBoolean accepts true or the string
     * "true".
     */
    public boolean isFreeReadingUser() {
        if (AppConfig.isFreeReadingDisabled()) {
            return false;
        }
        return config != null && config.optBoolean("IsFreeReadingUser", false);
    }

    public boolean isFreshmanLimitFree() {
        if (AppConfig.isFreeReadingDisabled()) {
            return false;
        }

        return config != null && config.optBoolean("IsFreshmanLimitFree", false);
    }

    /**
     * Same key and same gate as isFreeReadingUser, so both return the same answer for a given
     * config.
     */
    public boolean isFreeReadingUserCheck() {
        if (AppConfig.isFreeReadingDisabled()) {
            return false;
        }
        return config != null && config.optBoolean("IsFreeReadingUser", false);
    }

    public int getReviewSwitch() {
        return (config == null) ? 0 : config.optInt("ReviewSwitch");
    }
    public int getQQImeiGender(){
        return (config == null) ? 0 : config.optInt("QQImeiGender", 0);
    }

    // true when the label was set within the last 7 days
    private boolean isPotentialGameUser() {
        // The default "0" makes the difference the whole current epoch time, far above 604800000
        // ms, so the label stays off until a timestamp is stored. A non-numeric stored value
        // throws NumberFormatException.
        long time = Long.parseLong(QDConfig.getInstance().GetSetting("SettingLocalLabelPotentialGameUser", "0"));
        long currentTime = System.currentTimeMillis();
        return currentTime - time <= 7 * 24 * 60 * 60 * 1000L;
    }

    /**
     * Site type "0" gives 100 and anything else 101, then ",104" is appended for a recent
     * game-user label. For example, type "1" with the label gives "101,104".
     */
    private String buildLocalLabels() {
        String gender = QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0");
        StringBuilder result = new StringBuilder();
        result.append("0".equals(gender) ? 100 : 101);
        if (isPotentialGameUser()) {
            result.append(",").append(104);
        }
        return result.toString();
    }

    public JSONArray getWebTools() {
        if (config != null && config.has("WebTools")) {
            return config.optJSONArray("WebTools");
        }

        return null;
    }
    /**
     * Reads "AutoTrackerVer" under "CloudSetting"; 0 when the section or key is missing.
     */
    public int getAutoTrackerVer() {
        if (config != null && config.has("CloudSetting")) {
            JSONObject autoTrackerObj = config.optJSONObject("CloudSetting");
            if (autoTrackerObj != null) {
                return autoTrackerObj.optInt("AutoTrackerVer");
            }
        }
        return 0;
    }

    /**
     * Returns "" through optString when the section exists without the key, but null when the
     * section is missing.
     */
    public String getAutoTrackerUrl() {
        if (config != null && config.has("CloudSetting")) {
            JSONObject autoTrackerObj = config.optJSONObject("CloudSetting");
            if (autoTrackerObj != null) {
                return autoTrackerObj.optString("AutoTrackerUrl");
            }
        }
        return null;
    }

}
