/*
 * Holds the details of one character in a book: name, description, like counts, like-button icons,
 * topic, story and tag info, all behind plain getters and setters. isLeadingRole derives a flag
 * from Capacity.
 */
package com.jaltelio.QDReader.component.entity;

public class BookRoleDetail {
    /**
     * Returns true only for Capacity 1, 4 or 5. For example, Capacity 2 gives false, and the
     * default of 0 also gives false.
     */
    public boolean isLeadingRole() {
        return Capacity == 1 || Capacity == 4 || Capacity == 5;
    }
    private long RoleId;//角色ID
    private long BookId;//书籍ID
    private String RoleName;//角色名称
    private String Position;//所属党团
    private String BookName;//所属书籍
    private String Description;//简介
    /**
     * Its value decides the result of isLeadingRole.
     */
    private int Capacity;
    private TopicRecommend TopicInfo;
    private int TagNameLimit; //标签最长字符
    private int Likes;
    private String RoleHeadImage;
    private RoleStoryInfo StoryInfo;
    /**
     * The like state is stored as an int, separate from LikeIconStatus.
     */
    private int LikeStatus;
    private int LikeIconStatus; //点赞按钮状态
    private String LikeIconBefore; //点赞按钮点赞前icon
    private String LikeIconAfter; //点赞按钮已点赞icon

    public long getRoleId() {
        return RoleId;
    }

    public void setRoleId(long roleId) {
        RoleId = roleId;
    }

    public long getBookId() {
        return BookId;
    }

    public void setBookId(long bookId) {
        BookId = bookId;
    }

    public int getCapacity() {
        return Capacity;
    }

    public TopicRecommend getTopicInfo() {
        return TopicInfo;
    }

    public void setTopicInfo(TopicRecommend topicInfo) {
        TopicInfo = topicInfo;
    }

    public void setCapacity(int capacity) {
        Capacity = capacity;
    }

    public int getTagNameLimit() {
        return TagNameLimit;
    }

    public void setTagNameLimit(int tagNameLimit) {
        TagNameLimit = tagNameLimit;
    }

    public int getLikes() {
        return Likes;
    }

    public void setLikes(int likes) {
        Likes = likes;
    }

    public String getRoleHeadImage() {
        return RoleHeadImage;
    }

    public void setRoleHeadImage(String roleHeadImage) {
        RoleHeadImage = roleHeadImage;
    }

    public RoleStoryInfo getStoryInfo() {
        return StoryInfo;
    }

    public void setStoryInfo(RoleStoryInfo storyInfo) {
        StoryInfo = storyInfo;
    }

    public int getLikeStatus() {
        return LikeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        LikeStatus = likeStatus;
    }

    public int getLikeIconStatus() {
        return LikeIconStatus;
    }

    public void setLikeIconStatus(int likeIconStatus) {
        LikeIconStatus = likeIconStatus;
    }

    public String getLikeIconBefore() {
        return LikeIconBefore;
    }

    public void setLikeIconBefore(String likeIconBefore) {
        LikeIconBefore = likeIconBefore;
    }

    public String getLikeIconAfter() {
        return LikeIconAfter;
    }

    public void setLikeIconAfter(String likeIconAfter) {
        LikeIconAfter = likeIconAfter;
    }

    public BookRoleTag getTagInfo() {
        return TagInfo;
    }

    public void setTagInfo(BookRoleTag tagInfo) {
        TagInfo = tagInfo;
    }

    /**
     * Declared here, next to its accessors, rather than with the other fields.
     */
    private BookRoleTag TagInfo;

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
