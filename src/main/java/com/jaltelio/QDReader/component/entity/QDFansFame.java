package com.jaltelio.QDReader.component.entity;

import android.text.TextUtils;

import com.jaltelio.QDReader.component.user.QDUserManager;

import org.json.JSONObject;

/**
 * Reads one fan entry from JSON: user id, nickname, amount, fame type and image URL. The json
 * argument is used without a null check, so passing null throws NullPointerException.
 */
public class QDFansFame {

    public long userId;
    public String nickName;
    public int fansCount;
    public int fansType;
    public String imageUrl;

    public QDFansFame(JSONObject json) {
        userId = json.optLong("UserId");
        nickName = json.optString("NickName");
        fansCount = json.optInt("Amount");
        fansType = json.optInt("FameType");
        imageUrl = json.optString("ImageUrl");
        // 当前登录用户使用本地的头像地址
        if (QDUserManager.getInstance().getUserId() == userId) {
            // An empty local head icon keeps the server's image URL.
            String myImageUrl = QDUserManager.getInstance().getUserHeadIcon();
            if (!TextUtils.isEmpty(myImageUrl)) {
                imageUrl = myImageUrl;
            }
        }
    }
}
