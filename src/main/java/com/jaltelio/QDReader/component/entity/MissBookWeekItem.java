/*
 * Holds one book's summary fields, copied from a JSON object with opt getters, so absent keys
 * become 0 or an empty string. A null object leaves every field at its Java default, and any
 * exception is logged rather than thrown.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONObject;

public class MissBookWeekItem {
    public long BookId;
    public String BookName;//书名
    public String Author;//作者
    public String Description;//描述
    public String CategoryName;//分类
    public int WordsCount;//字数
    public String BookStatus;//状态
    public String PicUrl;
    public int CategoryId;   //分类id

    public MissBookWeekItem(JSONObject json) {
        // A failure partway through leaves the earlier fields set and the later ones at their
        // defaults.
        try {
            if (json != null) {
                BookId = json.optLong("BookId");
                BookName = json.optString("BookName");
                Author = json.optString("Author");
                Description = json.optString("Description");
                CategoryName = json.optString("CategoryName");
                WordsCount = json.optInt("WordsCount");
                BookStatus = json.optString("BookStatus");
                PicUrl = json.optString("PicUrl");
                CategoryId = json.optInt("CategoryId");
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }
}
