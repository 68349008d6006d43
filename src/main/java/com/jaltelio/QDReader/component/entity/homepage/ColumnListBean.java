/*
 * Gson fills one column from its server keys. The column refers to books only by their ids and
 * holds no book details.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Gson model of one column on a home page.
 */
public class ColumnListBean {
    @SerializedName("ColumnId")
    private long columnId;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    /**
     * These counts are long here, unlike the int counts of the other beans.
     */
    @SerializedName("LikeCount")
    private long likeCount;
    @SerializedName("CommentCount")
    private long commentCount;
    /**
     * Gson builds a List of Long from the JSON numbers; the list is null when the key is missing.
     */
    @SerializedName("BookIds")
    private List<Long> bookIds;

    public long getColumnId() {
        return columnId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public List<Long> getBookIds() {
        return bookIds;
    }
}
