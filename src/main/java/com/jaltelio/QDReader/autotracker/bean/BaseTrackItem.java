/*
 * Base tracking record that stamps itself on construction. It records the current time and build
 * details, and also app config values when those can be read.
 */
package com.jaltelio.QDReader.autotracker.bean;

import android.os.Build;

import com.jaltelio.QDReader.core.config.AppConfig;

/**
 * Fields that every tracking record carries: when it was made, the device and app it came from,
 * the user, and the event name. The device and app fields are read when the record is made.
 */
public class BaseTrackItem {
    protected long logTime;
    protected String qimei;
    protected String imei;
    protected String brand;
    protected String model;
    protected String osVersion;
    protected String androidId;
    protected String googleAdId;
    protected int isMiuiPreinstallApp;
    protected String preinstallPhoneBrand;
    protected int networkType;
    protected String clientIp;
    protected String guid;
    protected String userId;
    protected String platform;
    protected String version;
    protected String loadSource;
    protected String updateSource;
    protected String pre;
    protected String event;

    /**
     * The Build fields are always read. The config reads share one try, so a failure partway keeps
     * whatever was read before it: guid and version stay set while networkType stays 0 if
     * getNetworkType throws.
     */
    public BaseTrackItem() {
        logTime = System.currentTimeMillis();
        brand = Build.BRAND;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        platform = "android";
        try {
            AppConfig config = AppConfig.getInstance();
            guid = AppConfig.getDeviceUuid();
            version = String.valueOf(config.getAppVersionCode());
            networkType = config.getNetworkType();
            loadSource = config.getSource();
        } catch (Exception e) {
            // Config not ready yet: the record goes out without the app fields.
        }
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
