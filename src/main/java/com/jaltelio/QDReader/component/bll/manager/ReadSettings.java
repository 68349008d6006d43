/*
 * Holds process-wide reading flags and a sync time window in static fields, with getters, setters
 * and a reset that restores the defaults.
 */
package com.jaltelio.QDReader.component.bll.manager;

import com.jaltelio.QDReader.component.setting.CloudConfig;

public class ReadSettings {

    private static boolean enabled = false;
    /**
     * -1000 marks a sync start or end time that has not been set; reset restores it.
     */
    private static long syncStartTime = -1000;
    private static long syncEndTime = -1000;
    private static boolean cloudSyncEnabled = false;

    public static void reset() {
        enabled = false;
        syncEndTime = -1000l;
        syncStartTime = -1000l;
        cloudSyncEnabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        ReadSettings.enabled = enabled;
    }

    public static long getSyncStartTime() {
        return syncStartTime;
    }

    public static void setSyncStartTime(long syncStartTime) {
        ReadSettings.syncStartTime = syncStartTime;
    }

    public static long getSyncEndTime() {
        return syncEndTime;
    }

    public static void setSyncEndTime(long syncEndTime) {
        ReadSettings.syncEndTime = syncEndTime;
    }

    /**
     * True only when the local flag is set and CloudConfig also reports isPresentEnabled.
     */
    public static boolean isCloudSyncAvailable() {
        return cloudSyncEnabled && CloudConfig.getInstance().isPresentEnabled();
    }

    public static void setCloudSyncEnabled(boolean enabled) {
        cloudSyncEnabled = enabled;
    }

}
