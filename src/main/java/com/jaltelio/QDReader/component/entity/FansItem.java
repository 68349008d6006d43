/*
 * Builds one fan-ranking row from a JSON author object plus the list position given by the caller.
 * When the row belongs to the logged-in user, it swaps in that user's locally known portrait.
 */
package com.jaltelio.QDReader.component.entity;

import android.text.TextUtils;

import com.jaltelio.QDReader.component.user.QDUserManager;

import org.json.JSONObject;

public class FansItem {
    public int Amount;
    public int Rank;
    public String NickName;
    public long UserId;
    public String RealImageUrl;
    public String RankName;
    public int NumberLevel;
    public int Pos;

    public FansItem(JSONObject jAuthor, int pos) {
        if (jAuthor == null)
            return;
        Amount = jAuthor.optInt("Amount");
        Rank = jAuthor.optInt("Rank");
        NickName = jAuthor.optString("NickName");
        RankName = jAuthor.optString("RankName");
        RealImageUrl = jAuthor.optString("RealImageUrl");
        long id = jAuthor.optLong("UserId");
        NumberLevel = jAuthor.optInt("OrderId");
        // the logged-in user's own entry shows the locally known portrait
        if (QDUserManager.getInstance().getUserId() == id){
            String portrait = QDUserManager.getInstance().getUserHeadIcon();
            if (!TextUtils.isEmpty(portrait)){
                RealImageUrl = portrait;
            }
        }
        // UserId is read again here with a default of -1, so a missing key leaves the field at -1.
        // The portrait check above compared against optLong's default of 0.
        UserId = jAuthor.optLong("UserId", -1);
        Pos = pos;
    }
}
