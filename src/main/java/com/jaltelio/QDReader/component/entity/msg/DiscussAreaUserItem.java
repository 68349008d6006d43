/*
 * Holds one user's standing in a discussion area: user id, fans level and label, power type,
 * forbidden time and a can-talk flag. An item is filled from a MessageDiscuss or from a JSON
 * object. If the source is null, the constructors fall back to setDefaultFields. After that, the
 * setters or setFields can change it. Each static isX(int) check classifies a raw power type, and
 * the instance version applies the same check to mPowerType, so callers can test a bare value
 * without building an item.
 */
package com.jaltelio.QDReader.component.entity.msg;

import android.content.Context;

import org.json.JSONObject;

/**
 * 圈子显示的用户属性信息类
 */
public class DiscussAreaUserItem
{
    public static final int DEFAULT_FANS_LEVEL = 0;
    public static final int DEFAULT_FORBIDDEN_TIME = -1;                    // 默认禁言时间

    /**
     * 管理类用户
     */
    public static final int USER_POWER_TYPE_AUTHOR = 0;                    // 作者
    public static final int USER_POWER_TYPE_ADMIN = 1;                    // 管理员

    /**
     * 普通用户（包含黑白名单用户）
     */
    public static final int DEFAULT_POWER_TYPE = 2;
    /**
     * USER_POWER_TYPE_WHITELIST has the same value, 2, as DEFAULT_POWER_TYPE. So a user built from
     * null input, or from JSON without a PowerType key, makes isWhiteListUser return true.
     */
    public static final int USER_POWER_TYPE_WHITELIST = 2;                // 白名单用户
    public static final int USER_POWER_TYPE_BLACKLIST = 3;                    // 黑名单用户

    private Context mContext;
    /**
     * 该用户回复消息对应的 UserID
     */
    private long mUserId;
    /**
     * 该用户回复消息对应的粉丝等级
     */
    private int mFansLevel = DEFAULT_FANS_LEVEL;
    /**
     * 粉丝标签
     */
    private String mFansLabel;

    /**
     * 该用户所对应的权限
     */
    private int mPowerType = DEFAULT_POWER_TYPE;

    /**
     * 禁言时间
     */
    private long mForbiddenTime = DEFAULT_FORBIDDEN_TIME;

    /**
     * 此用户是否能发言
     */
    private boolean mCanTalk = false;

    /**
     * Copies from the MessageDiscuss: its FansType goes into mFansLevel and its FansLevel into
     * mFansLabel. A null source falls back to the defaults, and mUserId then stays at its Java
     * default of 0. mCanTalk starts false in both constructors.
     */
    public DiscussAreaUserItem(Context context, MessageDiscuss messDiscuss)
    {
        mContext = context;
        if (messDiscuss == null)
        {
            setDefaultFields();
        } else
        {
            mUserId = messDiscuss.UserId;
            mFansLevel = messDiscuss.FansType;
            mFansLabel = messDiscuss.FansLevel;
            mPowerType = messDiscuss.PowerType;
            mForbiddenTime = messDiscuss.ForbiddenTime;
        }
    }

    /**
     * Reads only the keys FansLevel, Fans, PowerType and ForbiddenExpiredTime, each falling back
     * to its default when absent; a missing Fans key gives an empty label. No user id is read from
     * the JSON, so mUserId stays 0 until setUserId is called.
     */
    public DiscussAreaUserItem(Context context, JSONObject userItem)
    {
        mContext = context;
        if (userItem == null)
        {
            setDefaultFields();
        } else
        {
            mFansLevel = userItem.optInt("FansLevel", DEFAULT_FANS_LEVEL);
            mFansLabel = userItem.optString("Fans", "");
            mPowerType = userItem.optInt("PowerType", DEFAULT_POWER_TYPE);
            mForbiddenTime = userItem.optLong("ForbiddenExpiredTime", DEFAULT_FORBIDDEN_TIME);
        }
    }

    /**
     * Resets the same four fields that both constructors read; mUserId and mCanTalk are left
     * untouched.
     */
    private void setDefaultFields()
    {
        mFansLevel = DEFAULT_FANS_LEVEL;
        mFansLabel = "";
        mPowerType = DEFAULT_POWER_TYPE;
        mForbiddenTime = DEFAULT_FORBIDDEN_TIME;
    }

    /**
     * 用户是否为作者或管理员
     *
     * @return true == 此用户为作者或管理员
     */
    public boolean isAdministrator()
    {
        return isAdministrator(mPowerType);
    }

    /**
     * Authors (0) and admins (1) both count here; whitelist/default users (2) and blacklist users
     * (3) do not.
     */
    public static boolean isAdministrator(int iPowerType)
    {
        return iPowerType == DiscussAreaUserItem.USER_POWER_TYPE_AUTHOR || iPowerType == DiscussAreaUserItem.USER_POWER_TYPE_ADMIN;
    }

    public boolean isAuthor()
    {
        return isAuthor(mPowerType);
    }

    public static boolean isAuthor(int iPowerType)
    {
        return iPowerType == DiscussAreaUserItem.USER_POWER_TYPE_AUTHOR;
    }

    /**
     * 用户是否是白名单用户
     *
     * @return true == 此用户为白名单用户
     */
    public boolean isWhiteListUser()
    {
        return isWhiteListUser(mPowerType);
    }

    public static boolean isWhiteListUser(int iPowerType)
    {
        return iPowerType == DiscussAreaUserItem.USER_POWER_TYPE_WHITELIST;
    }

    /**
     * 用户是否是黑名单用户
     *
     * @return true == 此用户在黑名单中
     */
    public boolean isBlackListUser()
    {
        return isBlackListUser(mPowerType);
    }

    public static boolean isBlackListUser(int iPowerType)
    {
        return iPowerType == DiscussAreaUserItem.USER_POWER_TYPE_BLACKLIST;
    }

    public int getFansLevel()
    {
        return mFansLevel;
    }

    public void setFansLevel(int fansLevel)
    {
        this.mFansLevel = fansLevel;
    }

    public String getFansLabel()
    {
        return mFansLabel;
    }

    public void setFansLabel(String fansLabel)
    {
        this.mFansLabel = fansLabel;
    }

    public int getPowerType()
    {
        return mPowerType;
    }

    public void setPowerType(int powerType)
    {
        this.mPowerType = powerType;
    }

    public long getForbiddenTime()
    {
        return mForbiddenTime;
    }

    public void setForbiddenTime(long forbiddenTime)
    {
        this.mForbiddenTime = forbiddenTime;
    }

    /**
     * Overwrites all four source-derived fields in one call through the individual setters. It
     * leaves mUserId and mCanTalk as they were.
     */
    public void setFields(int fansLevelId, String fansLabel, int powerType, long forbiddenExpiredTime)
    {
        setFansLevel(fansLevelId);
        setFansLabel(fansLabel);
        setPowerType(powerType);
        setForbiddenTime(forbiddenExpiredTime);
    }

    /**
     * mCanTalk is not derived from mPowerType or mForbiddenTime; it is false until setCanTalk is
     * called.
     */
    public boolean getCanTalk()
    {
        return mCanTalk;
    }

    public void setCanTalk(boolean mCanTalk)
    {
        this.mCanTalk = mCanTalk;
    }

    public long getUserId()
    {
        return mUserId;
    }

    public void setUserId(long userId)
    {
        this.mUserId = userId;
    }
}
