/*
 * Public entry point for the pay SDK. init records the pay type and forwards the app's ids, device
 * id, source and extra parameters to PayManager, which stores them and selects the server
 * addresses. openPayDetail then opens YWPayDetailActivity with the caller's cookies, user guid and
 * the last stored pay channel. init must run first, because openPayDetail reads the Application
 * that PayManager.init stores.
 */
package com.ixlefen.pay;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixlefen.pay.core.PayManager;
import com.ixlefen.pay.core.utils.AppState;

import java.util.Map;

/**
 * The main entrance of web pay SDK
 * It provide api for developer to use
 */
public class IxlefenPayUser {

    /**
     * Adapter type from the last init call; it stays 0 until init runs.
     */
    static int payType = 0;

    /**
     * init sdk, need pass key parameters
     *
     * @param app      application context
     * @param _appId   id of each app
     * @param _areaId  area id of each app
     * @param _imei    device id sent as "imei"
     * @param _source  value sent as "source"
     * @param _payType adapter type of pay channel
     * @param _extra   extra parameters sent with each request
     */
    public static void init(Application app, int _appId, int _areaId, String _imei, String _source, int _payType, Map<String, String> _extra) {
        if (app == null) {
            throw new RuntimeException("app is null");
        }
        payType = _payType;

        PayManager.init(app, _appId, _areaId, _imei, _source, _extra);
    }

    /**
     * open PayDetailActivity
     *
     * @param _cookies
     * @param _userGuid
     */
    public static void openPayDetail(String _cookies, String _userGuid) {
        // Channel id kept in the private last_pay_channel preferences, or -1 when none was ever
        // stored.
        int channelId = AppState.getApplication().getSharedPreferences("last_pay_channel", Context.MODE_PRIVATE)
                .getInt("ChannelID", -1);
        Intent intent = new Intent(AppState.getApplication(), YWPayDetailActivity.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra("ywKey", _cookies);
        intent.putExtra("ywGuid", _userGuid);
        // The activity is started from the Application rather than an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        AppState.getApplication().startActivity(intent);
    }

}
