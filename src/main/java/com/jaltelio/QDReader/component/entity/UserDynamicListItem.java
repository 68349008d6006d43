/*
 * Gson target for one author post, mapping capitalised JSON keys onto private fields through
 * @SerializedName, with three nested static types for the poster, the attached images and linked
 * activities. Getters and setters only read and write the fields, and the list getters hand back
 * the stored list itself, so changes made through them reach this object. Any key missing from the
 * JSON leaves its field at the Java default: 0 for numbers and null for strings, objects and
 * lists.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDynamicListItem {

    /**
     * Read as a long, so ids beyond the int range are kept intact.
     */
    @SerializedName(value = "TalkId")
    private long mTalkId;
    @SerializedName(value = "Content")
    private String mContent;
    /**
     * Stored raw; no unit or time zone is applied here.
     */
    @SerializedName(value = "CreateTime")
    private long mCreateTime;
    @SerializedName(value = "LikeCount")
    private int mLikeCount;
    @SerializedName(value = "CommentCount")
    private int mCommentCount;
    /**
     * Kept as the raw int from the server rather than converted to a boolean, so any non-zero
     * value survives round-tripping.
     */
    @SerializedName(value = "IsLike")
    private int mIsLike;
    /**
     * Raw int flag, like IsLike; no meaning is enforced by this class.
     */
    @SerializedName(value = "LockComment")
    private int mLockComment;
    /**
     * Absent "UserInfo" leaves this null, so callers must check it before reading name or head
     * image.
     */
    @SerializedName(value = "UserInfo")
    private UserInfoBean mUserInfo;
    /**
     * Null when the post carries no "ImageList" key, which is distinct from an empty list sent by
     * the server.
     */
    @SerializedName(value = "ImageList")
    private List<ImageListBean> mImageList;
    @SerializedName(value = "ActivityList")
    private List<ActivityListBean> mActivityList;

    public long getTalkId() {
        return mTalkId;
    }

    public void setTalkId(long talkId) {
        mTalkId = talkId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    public int getIsLike() {
        return mIsLike;
    }

    public void setIsLike(int isLike) {
        mIsLike = isLike;
    }

    public int getLockComment() {
        return mLockComment;
    }

    public void setLockComment(int lockComment) {
        mLockComment = lockComment;
    }

    public UserInfoBean getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        mUserInfo = userInfo;
    }

    public List<ImageListBean> getImageList() {
        return mImageList;
    }

    public void setImageList(List<ImageListBean> imageList) {
        mImageList = imageList;
    }

    public List<ActivityListBean> getActivityList() {
        return mActivityList;
    }

    public void setActivityList(List<ActivityListBean> activityList) {
        mActivityList = activityList;
    }

    /**
     * Poster details nested under "UserInfo"; both ids are longs, so large values are not
     * truncated.
     */
    public static class UserInfoBean {

        @SerializedName(value = "UserId")
        private long mUserId;
        @SerializedName(value = "Guid")
        private long mGuid;
        @SerializedName(value = "Name")
        private String mName;
        @SerializedName(value = "HeadImage")
        private String mHeadImage;

        public long getUserId() {
            return mUserId;
        }

        public void setUserId(long userId) {
            mUserId = userId;
        }

        public long getGuid() {
            return mGuid;
        }

        public void setGuid(long guid) {
            mGuid = guid;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getHeadImage() {
            return mHeadImage;
        }

        public void setHeadImage(String headImage) {
            mHeadImage = headImage;
        }
    }


    /**
     * One picture attached to a post, with a full-size URL and a preview URL mapped separately.
     */
    public static class ImageListBean {

        @SerializedName(value = "Img")
        private String mImg;
        @SerializedName(value = "ImgPreview")
        private String mImgPreview;

        public String getImg() {
            return mImg;
        }

        public void setImg(String img) {
            mImg = img;
        }

        public String getImgPreview() {
            return mImgPreview;
        }

        public void setImgPreview(String imgPreview) {
            mImgPreview = imgPreview;
        }

    }


    /**
     * One activity link attached to a post; the four strings are copied as-is with no validation
     * of the URL.
     */
    public static class ActivityListBean {

        @SerializedName(value = "ActivityIcon")
        private String mActivityIcon;
        @SerializedName(value = "ActivityDesc")
        private String mActivityDesc;
        @SerializedName(value = "ActivityUrl")
        private String mActivityUrl;
        @SerializedName(value = "ActivityTitle")
        private String mActivityTitle;

        public String getActivityIcon() {
            return mActivityIcon;
        }

        public void setActivityIcon(String activityIcon) {
            mActivityIcon = activityIcon;
        }

        public String getActivityDesc() {
            return mActivityDesc;
        }

        public void setActivityDesc(String activityDesc) {
            mActivityDesc = activityDesc;
        }

        public String getActivityUrl() {
            return mActivityUrl;
        }

        public void setActivityUrl(String activityUrl) {
            mActivityUrl = activityUrl;
        }

        public String getActivityTitle() {
            return mActivityTitle;
        }

        public void setActivityTitle(String activityTitle) {
            mActivityTitle = activityTitle;
        }

    }
}
