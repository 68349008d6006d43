/*
 * Carries one chapter or paragraph comment. It is filled from a server JSON object, can be written
 * back to JSON under the same 18 keys, and is passed between Android components as a Parcelable.
 * The fields id, qdBookId, chapterId and pos are not part of the JSON mapping. They are set
 * through setters and survive only the Parcel round-trip, where all 22 fields are written and read
 * in one fixed order.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterCommentItem implements Parcelable {

    /**
     * Set only through setId or the Parcel, never from JSON.
     */
    private int id;
    private long qdBookId;
    private long chapterId;
    private long reviewId;
    private long userId;
    private long ywGuid;
    private String content;
    private String userHeadIcon;
    private String userName;
    private String fansLevel;
    private String reviewFrom;
    private int agreeAmount;
    private int opposeAmount;
    private int interactionStatus;
    private long createTime;
    private String RefferContent;
    private int ReviewType;
    private int UserDisLiked;
    private String RelatedUser;
    private String FansTitle;
    private int FansTitleType;
    /**
     * Set only by callers or the Parcel; the JSON constructor leaves it 0.
     */
    private int pos;

    /**
     * Leaves every string null. parseToJSON on such an item drops those keys, because putting a
     * null value into a JSONObject removes the mapping.
     */
    public ChapterCommentItem() {
    }

    public ChapterCommentItem(JSONObject object) {

        // A null object leaves all fields at Java defaults. For a non-null object, missing strings
        // become empty and missing numbers become 0.
        if (object != null) {
            reviewId = object.optLong("ReviewId");
            userId = object.optLong("UserId");
            userName = object.optString("UserName");
            userHeadIcon = object.optString("UserHeadIcon");
            content = object.optString("Content");
            createTime = object.optLong("CreateTime");
            agreeAmount = object.optInt("AgreeAmount");
            opposeAmount = object.optInt("OpposeAmount");
            interactionStatus = object.optInt("InteractionStatus");
            ywGuid = object.optLong("YwGuid");
            fansLevel = object.optString("FansLevel");
            reviewFrom = object.optString("From");
            RefferContent = object.optString("RefferContent");
            ReviewType = object.optInt("ReviewType");
            // This key starts lowercase, unlike the others, and parseToJSON writes the same
            // spelling, so both sides must change together.
            UserDisLiked = object.optInt("userDisLiked");
            RelatedUser = object.optString("RelatedUser");
            // 解析徽章
            FansTitle = object.optString("FansTitle", "");
            FansTitleType = object.optInt("FansTitleType", 4);
        }
    }

    /**
     * Rebuilds a JSON object with the same key names the JSON constructor reads, so a parsed item
     * written back keeps its keys. On a JSONException it logs the error and returns null, so
     * callers must check for null.
     */
    public JSONObject parseToJSON() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("ReviewId", reviewId);
            object.put("UserId", userId);
            object.put("UserName", userName);
            object.put("UserHeadIcon", userHeadIcon);
            object.put("Content", content);
            object.put("CreateTime", createTime);
            object.put("AgreeAmount", agreeAmount);
            object.put("OpposeAmount", opposeAmount);
            object.put("InteractionStatus", interactionStatus);
            object.put("YwGuid", ywGuid);
            object.put("FansLevel", fansLevel);
            object.put("From", reviewFrom);
            object.put("RefferContent", RefferContent);
            object.put("ReviewType", ReviewType);
            object.put("userDisLiked", UserDisLiked);
            object.put("RelatedUser", RelatedUser);
            object.put("FansTitle", FansTitle);
            object.put("FansTitleType", FansTitleType);
        } catch (JSONException e) {
            Logger.exception(e);
            // Discards the partly filled object so callers never get a half-written result.
            object = null;
        }
        return object;
    }

    /**
     * A value set by the caller, distinct from reviewId, which is the only id taken from the
     * server JSON.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getQdBookId() {
        return qdBookId;
    }

    public void setQdBookId(long qdBookId) {
        this.qdBookId = qdBookId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public long getReviewId() {
        return reviewId;
    }

    public void setReviewId(long reviewId) {
        this.reviewId = reviewId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getYwGuid() {
        return ywGuid;
    }

    public void setYwGuid(long ywGuid) {
        this.ywGuid = ywGuid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserHeadIcon() {
        return userHeadIcon;
    }

    public void setUserHeadIcon(String userHeadIcon) {
        this.userHeadIcon = userHeadIcon;
    }

    public String getUserName() {
        return userName;
    }

    public String getFansTitle() {
        return FansTitle;
    }

    public void setFansTitle(String fansTitle) {
        FansTitle = fansTitle;
    }

    public int getFansTitleType() {
        return FansTitleType;
    }

    public void setFansTitleType(int fansTitleType) {
        FansTitleType = fansTitleType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFansLevel() {
        return fansLevel;
    }

    public void setFansLevel(String fansLevel) {
        this.fansLevel = fansLevel;
    }

    public String getReviewFrom() {
        return reviewFrom;
    }

    public void setReviewFrom(String reviewFrom) {
        this.reviewFrom = reviewFrom;
    }

    public int getAgreeAmount() {
        return agreeAmount;
    }

    public void setAgreeAmount(int agreeAmount) {
        this.agreeAmount = agreeAmount;
    }

    public int getOpposeAmount() {
        return opposeAmount;
    }

    public void setOpposeAmount(int opposeAmount) {
        this.opposeAmount = opposeAmount;
    }

    public int getInteractionStatus() {
        return interactionStatus;
    }

    public void setInteractionStatus(int interactionStatus) {
        this.interactionStatus = interactionStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getRefferContent() {
        return RefferContent;
    }

    public void setRefferContent(String refferContent) {
        RefferContent = refferContent;
    }

    public int getReviewType() {
        return ReviewType;
    }

    public void setReviewType(int reviewType) {
        ReviewType = reviewType;
    }

    public int getUserDisLiked() {
        return UserDisLiked;
    }

    public void setUserDisLiked(int userDisLiked) {
        UserDisLiked = userDisLiked;
    }

    public String getRelatedUser() {
        return RelatedUser;
    }

    public void setRelatedUser(String relatedUser) {
        RelatedUser = relatedUser;
    }

    /**
     * The position is set by the caller; the JSON constructor leaves it 0. It is kept across
     * parceling as the last value written.
     */
    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Rebuilds items through the protected Parcel constructor, which reads fields in
     * writeToParcel's order.
     */
    public static final Creator<ChapterCommentItem> CREATOR = new Creator<ChapterCommentItem>() {
        @Override
        public ChapterCommentItem createFromParcel(Parcel in) {
            return new ChapterCommentItem(in);
        }

        @Override
        public ChapterCommentItem[] newArray(int size) {
            return new ChapterCommentItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 22 fields. A field added here must be read at the same position in the Parcel
        // constructor, or every later value shifts.
        dest.writeInt(id);
        dest.writeLong(qdBookId);
        dest.writeLong(chapterId);
        dest.writeLong(reviewId);
        dest.writeLong(userId);
        dest.writeLong(ywGuid);
        dest.writeString(content);
        dest.writeString(userHeadIcon);
        dest.writeString(userName);
        dest.writeString(fansLevel);
        dest.writeString(reviewFrom);
        dest.writeInt(agreeAmount);
        dest.writeInt(opposeAmount);
        dest.writeInt(interactionStatus);
        dest.writeLong(createTime);
        dest.writeString(RefferContent);
        dest.writeInt(ReviewType);
        dest.writeInt(UserDisLiked);
        dest.writeString(RelatedUser);
        dest.writeString(FansTitle);
        dest.writeInt(FansTitleType);
        dest.writeInt(pos);
    }

    /**
     * Mirrors writeToParcel step for step; the int, long and String reads must keep the same types
     * and order as the writes.
     */
    protected ChapterCommentItem(Parcel in) {
        id = in.readInt();
        qdBookId = in.readLong();
        chapterId = in.readLong();
        reviewId = in.readLong();
        userId = in.readLong();
        ywGuid = in.readLong();
        content = in.readString();
        userHeadIcon = in.readString();
        userName = in.readString();
        fansLevel = in.readString();
        reviewFrom = in.readString();
        agreeAmount = in.readInt();
        opposeAmount = in.readInt();
        interactionStatus = in.readInt();
        createTime = in.readLong();
        RefferContent = in.readString();
        ReviewType = in.readInt();
        UserDisLiked = in.readInt();
        RelatedUser = in.readString();
        FansTitle = in.readString();
        FansTitleType = in.readInt();
        pos = in.readInt();
    }


}
