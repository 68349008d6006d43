/*
 * A book row for the library listing that extends BookPartItem with three extra JSON fields.
 * Negative popularity values are hidden by the getter, which clamps them to 0.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class BookLibraryItem extends BookPartItem {
    private String orderExtra;
    private int popularityValues;//热血值
    private int playerCount;//玩家数量

    public BookLibraryItem(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            this.orderExtra = jsonObject.optString("ExtValues", "");
            this.popularityValues = jsonObject.optInt("Staticscore", 0);
            this.playerCount = jsonObject.optInt("ReadAll", 0);
        }
    }

    /**
     * Called from the BookPartItem constructor when the JSON is null, so the extra fields get
     * defaults there too.
     */
    @Override
    protected void defaultInit() {
        super.defaultInit();
        this.orderExtra = "";
        this.popularityValues = 0;
    }

    public String getOrderExtra() {
        return orderExtra;
    }

    public int getPopularityValues() {
        return Math.max(0, popularityValues);
    }

    public int getPlayerCount() {
        return playerCount;
    }
}
