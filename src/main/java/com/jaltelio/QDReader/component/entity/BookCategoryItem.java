/*
 * Holds one book category entry: category and optional sub-category ids and names, a picture URL,
 * a total count and a page id. It can be filled in two ways that read the same seven keys. Gson
 * uses the @SerializedName annotations together with the no-argument constructor, and the
 * JSONObject constructor reads the keys itself. getImageUrl/setImageUrl and getPicUrl/setPicUrl
 * all work on the single imageUrl field.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class BookCategoryItem {
    @SerializedName(value = "SubCategoryId")
    private long subCategoryId;
    @SerializedName(value = "ImageUrl")
    private String imageUrl;
    @SerializedName(value = "CategoryId")
    private long categoryId;
    @SerializedName(value = "CategoryName")
    private String categoryName;
    @SerializedName(value = "TotalCount")
    private long totalCount;
    @SerializedName(value = "PageId")
    private long pageId;
    @SerializedName(value = "SubCategoryName")
    private String subCategoryName;

    public BookCategoryItem() {
    }

    /**
     * Needs a non-null object. A missing key gives 0 for the long fields and an empty string for
     * the text fields instead of throwing, so a partial response still yields an item.
     */
    public BookCategoryItem(JSONObject jsonObject) {
        categoryId = jsonObject.optLong("CategoryId");
        categoryName = jsonObject.optString("CategoryName");
        imageUrl = jsonObject.optString("ImageUrl");
        totalCount = jsonObject.optLong("TotalCount");
        pageId = jsonObject.optLong("PageId");
        subCategoryId = jsonObject.optLong("SubCategoryId");
        subCategoryName = jsonObject.optString("SubCategoryName");
    }

    public long getSubCategoryId() {
        return subCategoryId;
    }

    /**
     * Stores into subCategoryId despite the parameter name; the category id itself is changed only
     * by setCategoryId.
     */
    public void setSubCategoryId(long categoryId) {
        this.subCategoryId = categoryId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Alias of getImageUrl, so setPicUrl and setImageUrl overwrite each other's value.
     */
    public String getPicUrl() {
        return imageUrl;
    }

    public void setPicUrl(String picUrl) {
        this.imageUrl = picUrl;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    /**
     * There is no setter, so the sub-category name comes only from parsing.
     */
    public String getSubCategoryName() {
        return subCategoryName;
    }
}
