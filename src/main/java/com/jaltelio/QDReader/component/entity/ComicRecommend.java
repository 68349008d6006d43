/*
 * Holds one recommended comic read from JSON by key. The id stays a string even when it is sent as
 * a number, because optString converts it. pos, col and parentComicId are not read here and keep
 * their defaults.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class ComicRecommend
{
    public String comicId; //comic的id
    public int pos; //推荐位置
    public int weight; //权重
    public long readAll;
    public String comicName;
    public String author;
    public String intro;
    public String tag;
    public String col;
    public String parentComicId;
    public int sectionCount;
    public String subCategoryName;  //副标签

    public ComicRecommend(JSONObject jsonObject)
    {
        comicId = jsonObject.optString("CmId");
        weight = jsonObject.optInt("Weight");
        readAll = jsonObject.optLong("ReadAll");
        comicName = jsonObject.optString("ComicName");
        author = jsonObject.optString("Author");
        intro = jsonObject.optString("Intro");
        tag = jsonObject.optString("Tag");
        sectionCount = jsonObject.optInt("SectionCount");
        subCategoryName = jsonObject.optString("SubCategoryName");
    }

}
