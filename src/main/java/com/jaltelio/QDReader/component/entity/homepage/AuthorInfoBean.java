/*
 * Holds an author's profile as Gson fills it from the JSON keys named in each @SerializedName, not
 * from the field names. Counts and ids are kept as longs. The two follow flags are stored as ints
 * and exposed as booleans: canBeChased and isChased compare them with 1, and their setters write
 * back 1 or 0.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;

public class AuthorInfoBean {
    @SerializedName("AuthorId")
    private long authorId;
    @SerializedName("AuthorLevelName")
    private String authorLevelName;
    @SerializedName("AuthorName")
    private String authorName;
    /**
     * Raw flag from "CanBeFollowed", read only through canBeChased(). Any value other than 1, such
     * as 0 or 2, counts as not followable.
     */
    @SerializedName("CanBeFollowed")
    protected int canBeChased;
    /**
     * Filled from "FollowCount" despite the field name, and read and written as a plain long with
     * no conversion.
     */
    @SerializedName("FollowCount")
    protected long chasedCount;
    @SerializedName("Description")
    private String description;
    @SerializedName("FansCount")
    private long fansCount;
    @SerializedName("HeadImage")
    private String headImage;
    @SerializedName("FollowStat")
    protected int isChased;
    @SerializedName("TotalWordsCount")
    private long totalWordsCount;
    @SerializedName("WriteDays")
    private long writeDays;

    public long getAuthorId() {
        return this.authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public String getAuthorLevelName() {
        return this.authorLevelName;
    }

    public void setAuthorLevelName(String authorLevelName) {
        this.authorLevelName = authorLevelName;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFansCount() {
        return this.fansCount;
    }

    public void setFansCount(long fansCount) {
        this.fansCount = fansCount;
    }

    public String getHeadImage() {
        return this.headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public long getTotalWordsCount() {
        return this.totalWordsCount;
    }

    public void setTotalWordsCount(long totalWordsCount) {
        this.totalWordsCount = totalWordsCount;
    }

    public long getWriteDays() {
        return this.writeDays;
    }

    public void setWriteDays(long writeDays) {
        this.writeDays = writeDays;
    }

    public boolean canBeChased() {
        return this.canBeChased == 1;
    }

    /**
     * Writes only 1 or 0, so after a call the original server value, say 2, is replaced and cannot
     * be recovered.
     */
    public void setCanBeChased(boolean canBeChased) {
        this.canBeChased = canBeChased ? 1 : 0;
    }

    /**
     * Same rule as canBeChased: true only when the "FollowStat" value is exactly 1.
     */
    public boolean isChased() {
        return this.isChased == 1;
    }

    public void setChased(boolean chased) {
        this.isChased = chased ? 1 : 0;
    }

    public long getChasedCount() {
        return this.chasedCount;
    }

    public void setChasedCount(long chasedCount) {
        this.chasedCount = chasedCount;
    }
}
