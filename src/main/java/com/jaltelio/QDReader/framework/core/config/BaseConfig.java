/*
 * Holds device and build facts in protected fields that a subclass fills by calling initDeviceInfo
 * and then reads through the getters. initDeviceInfo sets the build constants first, so model, OS
 * version, serial and maker are set even when there is no application context. The package version
 * and Android id need a context. It ends by calling refreshDeviceInfo for the screen size and
 * operator, and refreshDeviceInfo can be called again later on its own to update just those two.
 */
package com.jaltelio.QDReader.framework.core.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;

/**
 * Device and build facts that the app's config reads as its base: version, model, OS, screen,
 * operator and device ids, filled by initDeviceInfo from the running application.
 */
public abstract class BaseConfig {

    protected String imei;
    protected String defaultUuid;
    protected String defaultSource;
    protected String versionName;
    protected int buildNumber;
    protected String deviceModel;
    protected String osVersion;
    protected int screenWidth;
    protected int screenHeight;
    protected String networkOperator;
    protected String androidId;
    protected String serialNumber;
    protected String macAddress;
    protected String deviceFlag;
    protected String channelId;
    /**
     * Starts at 1 and is not changed by any method in this class.
     */
    protected int status = 1;

    /** reads the package, build, screen and telephony facts of the running application */
    protected void initDeviceInfo() {
        Context context = AppContext.getApplication();
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        serialNumber = Build.SERIAL;
        deviceFlag = Build.MANUFACTURER;
        // Without an application context the method stops here: version, Android id, screen size
        // and operator keep their defaults, null or 0.
        if (context == null) {
            return;
        }
        // A failed package lookup is only logged, leaving versionName null and buildNumber 0; the
        // Android id and the refresh still run.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            buildNumber = info.versionCode;
        } catch (Exception e) {
            Logger.exception(e);
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        refreshDeviceInfo();
    }

    /** re-reads the facts that can change while the app runs: screen size and network operator */
    public void refreshDeviceInfo() {
        Context context = AppContext.getApplication();
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width is always the shorter side and height the longer, so neither value depends on
        // orientation: a 1920x1080 landscape display gives width 1080 and height 1920.
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // networkOperator keeps its previous value when no telephony service is returned or
            // the call throws.
            if (manager != null) {
                networkOperator = manager.getNetworkOperator();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /** whether a local test configuration is present; the framework knows of none */
    public boolean hasLocalConfig() {
        return false;
    }

    public String getImei() {
        return imei;
    }

    public String getSource() {
        return defaultSource;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /** device details appended to the user agent: maker and model */
    protected String getExtraInfo() {
        // With maker M and model X this gives "M_X"; a null part appears as the text null.
        return deviceFlag + "_" + deviceModel;
    }
}
