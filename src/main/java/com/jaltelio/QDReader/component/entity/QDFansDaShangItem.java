package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

/**
 * Reads gold and silver messages and amounts, a balance, a help URL and two names from one JSON
 * object. A null object leaves every string null and every number 0. Missing keys give empty
 * strings and 0, as the org.json opt methods return.
 */
public class QDFansDaShangItem {

    public String mGoldMessage;
    public String mSilverMessage;
    public long mBlance;
    public String mHelpUrl;
    public String mFirstFansMessaage;
    public String mVoteKingMessage;
    public int mGoldAmmount;
    public int mSilverAmmount;
    public String mFirstName;
    public String mVoteName;

    public QDFansDaShangItem(JSONObject json) {
        if (json != null) {
            mGoldMessage = json.optString("GoldMessage");
            mSilverMessage = json.optString("SilverMessage");
            mBlance = json.optLong("Balance", 0);
            mHelpUrl = json.optString("HelpUrl");
            mFirstFansMessaage = json.optString("FirstFansMessage");
            mVoteKingMessage = json.optString("VoteSetterMessage");
            mGoldAmmount = json.optInt("GoldAmount");
            mSilverAmmount = json.optInt("SilverAmount");
            mFirstName = json.optString("FirstFansName");
            mVoteName = json.optString("VoteSetterName");
        }
    }

}
