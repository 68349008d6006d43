/*
 * Holds one vote-log entry parsed from JSON, with an empty constructor for building one by hand.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class VoteLogItem {
    public int UserId;
    public String NickName;
    public String UserHeadIcon;
    public long Time;
    public String Msg;
    public String From;

    /**
     * Missing keys give 0 or "", and a null object throws.
     */
    public VoteLogItem(JSONObject json) {
        UserId = json.optInt("UserId");
        NickName = json.optString("NickName");
        UserHeadIcon = json.optString("UserHeadIcon");
        Time = json.optLong("Time");
        Msg = json.optString("Msg");
        From = json.optString("From");
    }

    public VoteLogItem() {
    }
}
