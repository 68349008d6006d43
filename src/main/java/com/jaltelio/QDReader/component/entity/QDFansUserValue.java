/*
 * Holds one user's fan-ranking values read from a JSON object, and swaps in the signed-in user's
 * stored head icon for the parsed image URL when one exists.
 */
package com.jaltelio.QDReader.component.entity;

import android.text.TextUtils;

import com.jaltelio.QDReader.component.user.QDUserManager;

import org.json.JSONObject;

public class QDFansUserValue
{
    public int Rank;
    public int FansRank;
    public String RankName;
    public int Amount;
    public int UpgradeExp;
    public String UpgradeName;
    public String UpgradeDesc;
    public String HeadImageUrl;
    public long UserId;

    public QDFansUserValue(JSONObject object)
    {
        // Missing keys don't throw: optInt gives 0 and optString gives an empty string, so absent
        // fields read as 0 or "".
        Rank = object.optInt("Rank");
        FansRank = object.optInt("FansRank");
        RankName = object.optString("RankName");
        Amount = object.optInt("Amount");
        UpgradeExp = object.optInt("UpgradeExp");
        UpgradeName = object.optString("UpgradeName");
        UpgradeDesc = object.optString("UpgradeDesc");        HeadImageUrl = object.optString("HeadImageUrl");
        // When a user is signed in and has a stored head icon, that icon replaces the parsed
        // HeadImageUrl; otherwise the server value stays.
        if (QDUserManager.getInstance().getUserId() != 0) {
            String mUserHead = QDUserManager.getInstance().getUserHeadIcon();
            if (!TextUtils.isEmpty(mUserHead)) {
                HeadImageUrl = mUserHead;
            }
        }
    }
}
