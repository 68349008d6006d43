/*
 * Parses one task-system entry from a JSONObject into private fields, each with its own default,
 * and exposes them through getters that never return null strings. Only the status can change
 * after construction.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class UserTaskSystemItem {
    /**
     * Named values for mStatus; the constructor defaults to STATUS_UNAVAILABLE when "FinishStatus"
     * is absent.
     */
    public static final int STATUS_UNAVAILABLE = 0;
    public static final int STATUS_AVAILABLE = 1;


    private long mRecordId;
    private String mName;
    private String mAwards;
    private String mIconUrl;
    private int mType;
    private int mTarget;
    private int mStatus;

    public UserTaskSystemItem(JSONObject json) {
        // With a null object every field stays at the Java default, so mRecordId is 0 and mType 0
        // instead of the -1 and 2 used for missing keys, and the strings are null.
        if (json != null) {
            mRecordId = json.optLong("RecordId", -1);
            mName = json.optString("TaskName", "");
            mAwards = json.optString("AwardDescription", "");
            mIconUrl = json.optString("ImgUrl", "");
            mType = json.optInt("TaskType", 2);
            mTarget = json.optInt("Target", 0);
            mStatus = json.optInt("FinishStatus", 0);
        }
    }

    public long getRecordId() {
        return mRecordId;
    }


    /**
     * The null check covers the null-JSON case, so callers always get "" rather than null.
     */
    public String getName() {
        return mName == null ? "" : mName;
    }

    public String getAwards() {
        return mAwards == null ? "" : mAwards;
    }

    public String getIconUrl() {
        return mIconUrl == null ? "" : mIconUrl;
    }

    public int getType() {
        return mType;
    }

    public int getTarget() {
        return mTarget;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

}
