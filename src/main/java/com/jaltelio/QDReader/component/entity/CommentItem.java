/*
 * Holds one comment or one reply for display. Gson can fill it through the annotated fields, or
 * the JSON constructor can fill it with a key set chosen by a type string, or the Parcel
 * constructor can rebuild it. "comment" and "reply" objects use different keys for the id, name,
 * date and post id, but both land in the same fields. The Parcel constructor and writeToParcel
 * must read and write the same 17 values in the same order, including the inherited dataType.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class CommentItem extends QDCommonItem implements Parcelable {
    /**
     * Rebuilds items through the protected Parcel constructor, which reads the values in the order
     * writeToParcel wrote them.
     */
    public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel parcel) {
            return new CommentItem(parcel);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };
    /**
     * These match the DataType defaults in the JSON constructor: a comment falls back to 1 and a
     * reply falls back to 2.
     */
    public static final int DATA_TYPE_REPLY = 2;
    public static final int DATA_TYPE_REVIEW = 1;
    @SerializedName("Body")
    public String body;
    @SerializedName("BookType")
    public int bookType;
    @SerializedName("AuthorId")
    public long corAuthorId;
    @SerializedName("ParentNickName")
    private String parentNickName;
    /**
     * No Gson key is given for this field. The JSON constructor fills it from PostId for comments
     * (default 0) or TopicId for replies (default -1).
     */
    public long postId;
    @SerializedName("PostCount")
    public int postCount;
    @SerializedName("PostDate")
    public long postDate;
    @SerializedName("RankName")
    public String rankName;
    @SerializedName("RankType")
    public int rankType;
    @SerializedName("ReviewType")
    public int reviewType;
    @SerializedName("UserHeadIcon")
    public String userHeadIcon;
    @SerializedName("Id")
    public long id;
    @SerializedName("UserId")
    public long userId;
    @SerializedName("UserName")
    public String userName;
    /**
     * Neither JSON branch sets this field; it arrives only through direct assignment or a Parcel.
     */
    public long qdBookId;
    /**
     * Not read from JSON; set through setIsTop and carried through the Parcel as an int.
     */
    private boolean isTop;

    public CommentItem() {
    }

    /**
     * The type is matched case-insensitively. Any other string leaves every field at its Java
     * default (0 or null). Missing keys get a default: -1 for ids, "" for text, and the current
     * time for the date.
     */
    public CommentItem(String type, JSONObject object) {
        if ("comment".equalsIgnoreCase(type)) {

            bookType = object.optInt("BookType", QDBookType.TEXT.getValue());
            id = object.optLong("Id", -1L);
            userName = object.optString("UserName", "");
            userId = object.optLong("UserId", -1L);
            corAuthorId = object.optLong("AuthorId", -1L);
            body = object.optString("Body", "");
            postCount = object.optInt("PostCount", 0);
            // A missing PostDate becomes the time of construction, so an item without a date sorts
            // as newly posted.
            postDate = object.optLong("PostDate", System.currentTimeMillis());
            reviewType = object.optInt("ReviewType", 0);
            dataType = object.optInt("DataType", 1);
            // When the key is absent, userHeadIcon stays null rather than "".
            if (object.has("UserHeadIcon")) {
                String headIcon = object.optString("UserHeadIcon");
                String currentHeadIcon;
                // the logged-in user's own local head icon takes precedence
                if (userId == QDUserManager.getInstance().getUserId() && !TextUtils.isEmpty(currentHeadIcon = QDUserManager.getInstance().getUserHeadIcon())) {
                    headIcon = currentHeadIcon;
                }

                userHeadIcon = headIcon;

            }

            rankName = object.optString("RankName", "");
            rankType = object.optInt("RankType", 1);
            postId = object.optLong("PostId", 0L);
        } else if ("reply".equalsIgnoreCase(type)) {

            bookType = object.optInt("BookType", QDBookType.TEXT.getValue());
            id = object.optLong("ReplyId", -1L);
            userName = object.optString("NickName", "");
            userId = object.optLong("UserId", -1L);
            // A reply stores no author id and no post count; -1 is written for both no matter what
            // the JSON holds.
            corAuthorId = -1L;
            body = object.optString("Body", "");
            postCount = -1;
            postDate = object.optLong("CreateTime", System.currentTimeMillis());
            reviewType = object.optInt("ReviewType", 0);
            dataType = object.optInt("DataType", 2);
            // Uses the same rule as the comment branch: the logged-in user's local head icon
            // replaces the server one when it is not empty.
            if (object.has("UserHeadIcon")) {
                String headIcon = object.optString("UserHeadIcon");
                String currentHeadIcon;
                if (userId == QDUserManager.getInstance().getUserId() && !TextUtils.isEmpty(currentHeadIcon = QDUserManager.getInstance().getUserHeadIcon())) {
                    headIcon = currentHeadIcon;
                }

                userHeadIcon = headIcon;

            }

            rankName = object.optString("RankName", "");
            rankType = object.optInt("RankType", 1);
            // Here the post id comes from TopicId and defaults to -1, whereas the comment branch
            // reads PostId and defaults to 0.
            postId = object.optLong("TopicId", -1L);
            // Only replies set a parent nickname; comment items leave it null.
            parentNickName = object.optString("ParentNickName", "");
        }
    }

    /**
     * Reads must follow the write order in writeToParcel exactly; reading one value out of place
     * shifts every value after it.
     */
    protected CommentItem(Parcel parcel) {

        userName = parcel.readString();
        body = parcel.readString();
        reviewType = parcel.readInt();
        userId = parcel.readLong();
        userHeadIcon = parcel.readString();
        postDate = parcel.readLong();
        postCount = parcel.readInt();
        id = parcel.readLong();
        rankName = parcel.readString();
        postId = parcel.readLong();
        corAuthorId = parcel.readLong();
        bookType = parcel.readInt();
        parentNickName = parcel.readString();
        rankType = parcel.readInt();
        // dataType belongs to QDCommonItem, so it is restored here along with this class's own
        // fields.
        super.dataType = parcel.readInt();
        qdBookId = parcel.readLong();
        // The flag was written as 1 or 0; any value other than 1 reads as false.
        isTop = parcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getParentNickName() {
        // Callers get "" in place of any value that FormatUtils.isBlank treats as blank.
        return FormatUtils.isBlank(parentNickName) ? "" : parentNickName;
    }

    public boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(userName);
        parcel.writeString(body);
        parcel.writeInt(reviewType);
        parcel.writeLong(userId);
        parcel.writeString(userHeadIcon);
        parcel.writeLong(postDate);
        parcel.writeInt(postCount);
        parcel.writeLong(id);
        parcel.writeString(rankName);
        parcel.writeLong(postId);
        parcel.writeLong(corAuthorId);
        parcel.writeInt(bookType);
        parcel.writeString(parentNickName);
        parcel.writeInt(rankType);
        parcel.writeInt(super.dataType);
        parcel.writeLong(qdBookId);
        parcel.writeInt(isTop ? 1 : 0);
    }
}
