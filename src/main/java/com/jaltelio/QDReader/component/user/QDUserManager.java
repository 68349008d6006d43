/*
 * Reads the signed-in user from the settings store on every call: each getter parses the stored
 * token again, so nothing is cached and a login or logout shows at once. Per-user values, such as
 * the head icon path, the repaired flag and the sync times, live under keys that start with the
 * current user id and a dash. They therefore follow whichever user is signed in and fall back to
 * the "0-" keys when nobody is.
 */
package com.jaltelio.QDReader.component.user;

import com.jaltelio.QDReader.component.entity.UserTokenItem;
import com.jaltelio.QDReader.core.config.QDConfig;

/**
 * The signed-in user, read from the login token kept in the settings ("SettingUserToken", the
 * "|"-joined form that UserTokenItem.ParseToken reads). Without a token nobody is signed in and the
 * user id is 0. The bookshelf sync times are kept per user.
 */
public class QDUserManager {
    private static QDUserManager instance;

    private QDUserManager() {
    }

    public static synchronized QDUserManager getInstance() {
        if (instance == null) {
            instance = new QDUserManager();
        }
        return instance;
    }

    /**
     * The parsed token of the signed-in user, or null when nobody is signed in.
     */
    public UserTokenItem getCurrentUser() {
        // A NumberFormatException from ParseToken becomes null; any other exception reaches the
        // caller.
        try {
            return UserTokenItem.ParseToken(QDConfig.getInstance().GetSetting("SettingUserToken", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isLogin() {
        UserTokenItem user = getCurrentUser();
        // A parsed token whose UserId is 0 or negative still counts as signed out.
        return user != null && user.UserId > 0;
    }

    public long getUserId() {
        UserTokenItem user = getCurrentUser();
        // Returns the parsed id as it is, so it can be non-positive even though isLogin is false.
        return user == null ? 0 : user.UserId;
    }

    public String getUserName() {
        UserTokenItem user = getCurrentUser();
        return user == null ? "" : user.UserName;
    }

    /**
     * The raw token string; "" when nobody is signed in.
     */
    public String getUserToken() {
        return QDConfig.getInstance().GetSetting("SettingUserToken", "");
    }

    /**
     * The account guid of the login ("SettingYWGuid"); 0 when nobody is signed in.
     */
    public long getGUID() {
        try {
            // Guid text that is not a number reads as 0 instead of throwing.
            return Long.parseLong(QDConfig.getInstance().GetSetting("SettingYWGuid", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getUserHeadIcon() {
        // For user 42 the key is "42-SettingUserHeadIcon"; when nobody is signed in it is
        // "0-SettingUserHeadIcon".
        return QDConfig.getInstance().GetSetting(getUserId() + "-SettingUserHeadIcon", "");
    }

    public void setClipImagePath(String path) {
        // Writes the same per-user key that getUserHeadIcon reads.
        QDConfig.getInstance().SetSetting(getUserId() + "-SettingUserHeadIcon", path);
    }

    public long getLastSyncTime() {
        return getTime("SettingLastSyncTime");
    }

    /**
     * Only this setter passes back SetSetting's success flag; the other time setters drop it.
     */
    public boolean setLastSyncTime(long time) {
        return setTime("SettingLastSyncTime", time);
    }

    public long getLastUpdateTime() {
        return getTime("SettingLastUpdateTime");
    }

    public void setLastUpdateTime(long time) {
        setTime("SettingLastUpdateTime", time);
    }

    public long getLastChapterTime() {
        return getTime("SettingLastChapterTime");
    }

    public void setLastChapterTime(long time) {
        setTime("SettingLastChapterTime", time);
    }

    public long getLastRefreshBaseInfoTime() {
        return getTime("SettingLastRefreshBaseInfoTime");
    }

    public void setLastRefreshBaseInfoTime(long time) {
        setTime("SettingLastRefreshBaseInfoTime", time);
    }

    public long getLastRefreshUpdateInfoTime() {
        return getTime("SettingLastRefreshUpdateInfoTime");
    }

    public void setLastRefreshUpdateInfoTime(long time) {
        setTime("SettingLastRefreshUpdateInfoTime", time);
    }

    public boolean isBookInfoRepaired() {
        // Only the exact text "1" counts as repaired; a missing key reads as "0".
        return "1".equals(QDConfig.getInstance().GetSetting(getUserId() + "-SettingBookInfoRepaired", "0"));
    }

    public void setBookInfoRepaired(boolean repaired) {
        QDConfig.getInstance().SetSetting(getUserId() + "-SettingBookInfoRepaired", repaired ? "1" : "0");
    }

    /**
     * After the shelf database is upgraded every sync starts again from the beginning.
     */
    public void onShelfUpgraded() {
        // Resets only the current user's keys; other users keep their times.
        setLastSyncTime(0);
        setLastUpdateTime(0);
        setLastChapterTime(0);
        setLastRefreshBaseInfoTime(0);
        setLastRefreshUpdateInfoTime(0);
    }

    /**
     * For user 42 and SettingLastSyncTime the key read is "42-SettingLastSyncTime"; a missing or
     * non-numeric value gives 0.
     */
    private long getTime(String key) {
        try {
            return Long.parseLong(QDConfig.getInstance().GetSetting(getUserId() + "-" + key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean setTime(String key, long time) {
        // Stores the time as decimal text, so 1500 becomes "1500". Returns false when the database
        // write fails.
        return QDConfig.getInstance().SetSetting(getUserId() + "-" + key, String.valueOf(time));
    }
}
