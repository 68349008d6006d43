/*
 * Parses one tip or gift record attached to a book list from JSON. Every key is read with an opt
 * getter, so missing values default to 0 or "".
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class BookListTipInfoItem {
    public long recordId;
    public long time;
    public String name;
    public int price;// 收费
    public int truePrice;
    public String userImg;
    public int isGet;
    public String bookListName;// 书单名称
    public int flowerCount;// 鲜花数量


    /**
     * The JSON object must be non-null.
     */
    public BookListTipInfoItem(JSONObject jsonObject) {
        recordId = jsonObject.optLong("recordId");
        time = jsonObject.optLong("time");
        name = jsonObject.optString("name");
        price = jsonObject.optInt("price");
        truePrice = jsonObject.optInt("truePrice");
        userImg = jsonObject.optString("userImg");
        isGet = jsonObject.optInt("isGet");
        bookListName = jsonObject.optString("bookListName");
        // The JSON key is "flowerNum", not the field's name.
        flowerCount = jsonObject.optInt("flowerNum");

    }

}
