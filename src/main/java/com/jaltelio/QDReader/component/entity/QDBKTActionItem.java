/*
 * Holds the display data of one action item read from a JSON object. mVersion is not read by the
 * constructor and stays 0 unless it is assigned directly.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class QDBKTActionItem {
    public int mShowNum;
    public String mPicUrl;
    public String mActionUrl;
    public int mType;
    public long mStartTime;
    public long mEndTime;
    public long mRemainTime;
    public int mPosition;
    public int mVersion;

    public QDBKTActionItem(){

    }

    /**
     * A null object leaves every field at its default, while missing keys give 0 or an empty
     * string.
     */
    public QDBKTActionItem(JSONObject js){
        if(js != null){
            mShowNum = js.optInt("showNum");
            mPicUrl = js.optString("picUrl");
            mActionUrl = js.optString("actionUrl");
            mType = js.optInt("type");
            mStartTime = js.optLong("startTime");
            mEndTime = js.optLong("endTime");
            // Reads the key "remaimingTime" exactly as spelled, so the JSON must use that spelling
            // for this value to be filled.
            mRemainTime = js.optLong("remaimingTime");
            mPosition = js.optInt("position");
        }
    }
}
