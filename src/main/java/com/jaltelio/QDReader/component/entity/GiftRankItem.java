/*
 * One gift-ranking entry with a user id, icon, name and rank, filled from JSON or through setters.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class GiftRankItem {
    private int UserId;
    private String ImageIcon;
    private String UserName;
    private int Rank;

    public GiftRankItem() {

    }

    /**
     * The object must not be null. Missing keys give 0 for the numbers and an empty string for the
     * texts, as the org.json opt methods return.
     */
    public GiftRankItem(JSONObject obj) {
        UserId = obj.optInt("UserId");
        ImageIcon = obj.optString("ImageIcon");
        UserName = obj.optString("UserName");
        Rank = obj.optInt("Rank");
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getImageIcon() {
        return ImageIcon;
    }

    public void setImageIcon(String imageIcon) {
        ImageIcon = imageIcon;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getRank() {
        return Rank;
    }

    public void setRank(int rank) {
        Rank = rank;
    }
}
