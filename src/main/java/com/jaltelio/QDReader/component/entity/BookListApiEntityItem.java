/*
 * Copies a book-list record from JSON into public fields. Each field is read with an opt getter,
 * so any missing key becomes 0 for numbers or an empty string for text, rather than an error.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class BookListApiEntityItem {
    public long ownerId;
    public long id;
    public String bookListName;
    public String bookListDescription;
    public String ownerDescription;
    public int type;
    public int delFlag;
    public int checkFlag;
    public int showFlag;
    public long createTime;
    public long updateTime;
    public long showTime;
    public String label;

    public BookListApiEntityItem(JSONObject jsonObject) {
        // A null object leaves every field at its Java default: 0 for numbers and null for
        // strings.
        if (jsonObject == null) {
            return;
        }

        this.ownerId = jsonObject.optLong("ownerId");
        this.id = jsonObject.optLong("id");
        this.bookListName = jsonObject.optString("bookListName");
        this.bookListDescription = jsonObject.optString("bookListDescription");
        this.ownerDescription = jsonObject.optString("ownerDescription");
        this.type = jsonObject.optInt("type");
        this.delFlag = jsonObject.optInt("delFlag");
        this.checkFlag = jsonObject.optInt("checkFlag");
        this.showFlag = jsonObject.optInt("showFlag");
        this.createTime = jsonObject.optLong("createTime");
        this.updateTime = jsonObject.optLong("updateTime");
        this.showTime = jsonObject.optLong("showTime");
        this.label = jsonObject.optString("label");
    }
}
