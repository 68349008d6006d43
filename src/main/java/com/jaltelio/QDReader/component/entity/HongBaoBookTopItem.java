/*
 * One entry of a book red-packet ranking, built from JSON and passed between Android components as
 * a Parcelable. The JSON constructor fills only the fields whose keys are present. The Parcel
 * constructor reads back exactly what writeToParcel wrote, in the same order. userName and
 * headIconUrl are never read from JSON and arrive only through setters or a parcel.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class HongBaoBookTopItem implements Parcelable {

    private long bookId;
    private String coverUrl;
    private String userName;
    private String authorName;
    private String bookName;
    private String headIconUrl;
    private int conut;

    private int topNo;

    public int getTopNo() {
        return topNo;
    }

    public void setTopNo(int topNo) {
        this.topNo = topNo;
    }

    /**
     * jsonObj must not be null. The has checks mean a missing key leaves its field at the Java
     * default, 0 or null, rather than an org.json fallback such as an empty string. TotalAmount is
     * stored in conut.
     */
    public HongBaoBookTopItem(JSONObject jsonObj) {
        if (jsonObj.has("BookId")) {
            bookId = jsonObj.optLong("BookId");
        }
        if (jsonObj.has("CoverUrl")) {
            coverUrl = jsonObj.optString("CoverUrl");
        }
        if (jsonObj.has("AuthorName")) {
            authorName = jsonObj.optString("AuthorName");
        }
        if (jsonObj.has("BookName")) {
            bookName = jsonObj.optString("BookName");
        }
        if (jsonObj.has("TotalAmount")) {
            conut = jsonObj.optInt("TotalAmount");
        }
        if (jsonObj.has("TopNo")) {
            topNo = jsonObj.optInt("TopNo");
        }

    }


    public static Creator<HongBaoBookTopItem> getCREATOR() {
        return CREATOR;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /**
     * Returns an empty string in place of a name that FormatUtils.isBlank reports as blank, so
     * callers can show the result without a null check.
     */
    public String getBookName() {
        return FormatUtils.isBlank(bookName) ? "" : bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public int getConut() {
        return conut;
    }

    public void setConut(int conut) {
        this.conut = conut;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    /**
     * Reads in the same order that writeToParcel writes. A new field must be added at the same
     * position in both methods, or every later value is read into the wrong field.
     */
    protected HongBaoBookTopItem(Parcel in) {
        coverUrl = in.readString();
        userName = in.readString();
        authorName = in.readString();
        bookName = in.readString();
        headIconUrl = in.readString();
        conut = in.readInt();
        bookId = in.readLong();
        topNo = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coverUrl);
        dest.writeString(userName);
        dest.writeString(authorName);
        dest.writeString(bookName);
        dest.writeString(headIconUrl);
        dest.writeInt(conut);
        dest.writeLong(bookId);
        dest.writeInt(topNo);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a parcel; getCREATOR
     * only returns it.
     */
    public static final Creator<HongBaoBookTopItem> CREATOR = new Creator<HongBaoBookTopItem>() {
        @Override
        public HongBaoBookTopItem createFromParcel(Parcel in) {
            return new HongBaoBookTopItem(in);
        }

        @Override
        public HongBaoBookTopItem[] newArray(int size) {
            return new HongBaoBookTopItem[size];
        }
    };
}
