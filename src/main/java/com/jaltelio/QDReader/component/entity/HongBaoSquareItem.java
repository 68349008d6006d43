/*
 * Holds one red-packet entry for a square listing, built either from a server JSON object or from
 * a Parcel. The JSON constructor copies only the keys that are present and takes the creator's
 * name and head icon from a nested user object. Instances move between Android components through
 * writeToParcel and CREATOR. The Parcel constructor must read the fields in exactly the order they
 * are written. Only getUserName changes what it returns; every other accessor passes its field
 * straight through.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class HongBaoSquareItem implements Parcelable {
    private long bookId;
    private long HongbaoId;
    private String bookName;
    private int type;
    private String hongBaoMessage;
    private long timeCreate;
    private String userName;
    private String coverUrl;
    private String headIconUrl;
    private int status;
    /**
     * Set only by this initializer: it is neither read from JSON nor parcelled, so a copy rebuilt
     * from a Parcel gets the same value from here.
     */
    private String col = "intercationdialog_hb";

    /**
     * Reads in the sequence writeToParcel writes: the two ids, book name, message, creation time,
     * user name, cover, head icon, status and finally type. Parcel values carry no names, so
     * reordering one side without the other shifts every later value into the wrong field.
     */
    protected HongBaoSquareItem(Parcel in) {
        bookId = in.readLong();
        HongbaoId = in.readLong();
        bookName = in.readString();
        hongBaoMessage = in.readString();
        timeCreate = in.readLong();
        userName = in.readString();
        coverUrl = in.readString();
        headIconUrl = in.readString();
        status = in.readInt();
        type = in.readInt();
    }

    /**
     * Each field is assigned only when its key exists. An absent string key therefore leaves the
     * field null rather than the empty string optString would give, and an absent number key
     * leaves 0.
     */
    public HongBaoSquareItem(JSONObject json) {
        if (json.has("BookId")) {
            bookId = json.optLong("BookId");
        }
        if (json.has("HongbaoId")) {
            HongbaoId = json.optLong("HongbaoId");
        }
        if (json.has("CoverUrl")) {
            coverUrl = json.optString("CoverUrl");
        }
        if (json.has("BookName")) {
            bookName = json.optString("BookName");
        }
        if (json.has("Type")) {
            type = json.optInt("Type");
        }
        if (json.has("HongbaoMessage")) {
            hongBaoMessage = json.optString("HongbaoMessage");
        }
        if (json.has("TimeOfCreateHongbao")) {
            timeCreate = json.optLong("TimeOfCreateHongbao");
        }
        if (json.has("Status")) {
            status = json.optInt("Status");
        }

        // The creator's name and head icon URL both come from the nested UserInfoOfCreateHongbao
        // object, which is looked up once for each field.
        if (json.has("UserInfoOfCreateHongbao")) {
            userName = json.optJSONObject("UserInfoOfCreateHongbao").optString("UserName");
            headIconUrl = json.optJSONObject("UserInfoOfCreateHongbao").optString(
                    "HeadIconUrl");
        }
    }

    public long getHongbaoId() {
        return HongbaoId;
    }

    public void setHongbaoId(long hongbaoId) {
        HongbaoId = hongbaoId;
    }

    /**
     * Used by the Android runtime to rebuild instances from a Parcel through the protected
     * constructor; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<HongBaoSquareItem> CREATOR = new Creator<HongBaoSquareItem>() {
        @Override
        public HongBaoSquareItem createFromParcel(Parcel in) {
            return new HongBaoSquareItem(in);
        }

        @Override
        public HongBaoSquareItem[] newArray(int size) {
            return new HongBaoSquareItem[size];
        }
    };

    public static Creator<HongBaoSquareItem> getCREATOR() {
        return CREATOR;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHongBaoMessage() {
        return hongBaoMessage;
    }

    public void setHongBaoMessage(String hongBaoMessage) {
        this.hongBaoMessage = hongBaoMessage;
    }

    public long getTimeCreate() {
        return timeCreate;
    }

    public void setTimeCreate(long timeCreate) {
        this.timeCreate = timeCreate;
    }

    /**
     * Returns "" whenever FormatUtils.isBlank accepts the stored name, and the name itself
     * otherwise.
     */
    public String getUserName() {
        if (FormatUtils.isBlank(userName))
            return "";
        else
            return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Zero tells the platform that the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract the Parcel constructor reads back. Type is written last
     * even though it is declared earlier among the fields, so both methods must keep it last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bookId);
        dest.writeLong(HongbaoId);
        dest.writeString(bookName);
        dest.writeString(hongBaoMessage);
        dest.writeLong(timeCreate);
        dest.writeString(userName);
        dest.writeString(coverUrl);
        dest.writeString(headIconUrl);
        dest.writeInt(status);
        dest.writeInt(type);
    }
}
