/*
 * Holds a user's profile as Gson reads it from the keys in each @SerializedName. Three server ints
 * are exposed as booleans by comparing with 1 (IsColumnMaster, CanBeFollowed, FollowStat), while
 * privacyStat and userType stay raw ints. getDescription is the one accessor with side effects: it
 * rewrites the stored description in place each time it runs.
 */
package com.jaltelio.QDReader.component.entity.homepage;

import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

public class UserInfoBean {
    public static final int IS_AUTHENTICATED_COLUMNIST = 2;
    /**
     * Capitalised unlike its neighbours, but Gson reads it from "IsColumnMaster" through the
     * annotation, so the field name does not affect parsing.
     */
    @SerializedName("IsColumnMaster")
    private int IsColumnMaster;
    @SerializedName("AuthorTitleCount")
    private long authorTitleCount;
    @SerializedName("BadgeCount")
    private long badgeCount;
    @SerializedName("BookCount")
    private long bookCount;
    @SerializedName("CanBeFollowed")
    protected int canBeChased;
    @SerializedName("FollowCount")
    protected long chasedCount;
    @SerializedName("Description")
    private String description;
    @SerializedName("FlowerCount")
    private long flowerCount;
    @SerializedName("HeadImage")
    private String headImage;
    @SerializedName("FollowStat")
    protected int isChased;
    @SerializedName("NickName")
    private String nickName;
    @SerializedName("PrivacyStat")
    private int privacyStat;
    @SerializedName("UserId")
    private long userId;
    @SerializedName("UserType")
    private int userType;
    @SerializedName("UserTypeName")
    private String userTypeName;

    /**
     * Boolean getter over an int field whose setter takes the raw int. It is true only when the
     * value is exactly 1.
     */
    public boolean getIsColumnMaster() {
        return this.IsColumnMaster == 1;
    }

    public void setIsColumnMaster(int isColumnMaster) {
        this.IsColumnMaster = isColumnMaster;
    }

    public long getAuthorTitleCount() {
        return this.authorTitleCount;
    }

    public void setAuthorTitleCount(long authorTitleCount) {
        this.authorTitleCount = authorTitleCount;
    }

    public long getBadgeCount() {
        return this.badgeCount;
    }

    public void setBadgeCount(long badgeCount) {
        this.badgeCount = badgeCount;
    }

    public long getBookCount() {
        return this.bookCount;
    }

    /**
     * Takes an int although the field is a long, so values above Integer.MAX_VALUE can only arrive
     * through deserialization, not through this setter.
     */
    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    /**
     * This getter changes the stored field on each call, so the value from the server is not kept.
     * For example, "a<br>b&nbsp;&amp;c" becomes "a\r\nb&c". The &amp; replacement runs last, so
     * "&amp;nbsp;" becomes "&nbsp;" after one call and is removed on the next.
     */
    public String getDescription() {
        // Converts the HTML markup of the description into plain text
        if (!FormatUtils.isBlank(this.description)) {
            // replaceAll treats its first argument as a regular expression, but none of these
            // three patterns contains metacharacters, so each matches literally.
            this.description = this.description.replaceAll("<br>", "\r\n");
            // Removes &nbsp; outright instead of turning it into a space, so "a&nbsp;b" becomes
            // "ab".
            this.description = this.description.replaceAll("&nbsp;", "");
            this.description = this.description.replaceAll("&amp;", "&");
        }
        // When FormatUtils.isBlank reports the description blank, it comes back exactly as stored,
        // without any replacement.
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFlowerCount() {
        return this.flowerCount;
    }

    /**
     * Same int-to-long widening as setBookCount. The field itself can hold larger values.
     */
    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public String getHeadImage() {
        return this.headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPrivacyStat() {
        return this.privacyStat;
    }

    public void setPrivacyStat(int privacyStat) {
        this.privacyStat = privacyStat;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return this.userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserTypeName() {
        return this.userTypeName;
    }

    public void setUserTypeName(String userTypeName) {
        this.userTypeName = userTypeName;
    }

    public boolean canBeChased() {
        return this.canBeChased == 1;
    }

    /**
     * Writes 1 or 0 only, so any other server value is lost once this runs, and canBeChased then
     * reads it back as true or false.
     */
    public void setCanBeChased(boolean canBeChased) {
        this.canBeChased = canBeChased ? 1 : 0;
    }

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
