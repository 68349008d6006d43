/*
 * Holds the summary shown above a HongBao result and carries it as a Parcelable. Two constructors
 * fill it from JSON, and they read different key sets. The single-argument constructor reads the
 * regular payload with per-key has() guards and also fills the creator's icon, name and id. The
 * two-argument constructor acts only when the strategy string is "HourHongBao", and it maps that
 * payload's own keys, such as GrabNum and Num, onto the same count and amount fields. Fields that
 * a constructor does not read stay at Java defaults. Both paths share writeToParcel and the Parcel
 * constructor, which must keep the same field order.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HongBaoResultHead implements Parcelable {
  private long bookId;
  private String bookName;
  private String coverUrl;
  private String body;
  private int myGrabbingMoney;

  private int alreadyReceivedCount;
  private int totalCount;
  private int alreadyReceivedAmount;
  private int totalAmount;
  private int grabbedInTime;
  private String userIcon;
  private String nikeName;
  private int authorId;
  private long readerCount;
  private int bookType;
  private String authorName;
  private String categoryName;

  /**
   * A null object leaves every field at its default. Each key is copied only if present, so a
   * missing "CoverUrl" or "BookName" leaves that field null rather than empty.
   */
  public HongBaoResultHead(JSONObject jsonObject) {
    if (jsonObject != null) {
      if (jsonObject.has("CoverUrl")) {
        this.coverUrl = jsonObject.optString("CoverUrl");
      }
      if (jsonObject.has("BookName")) {
        this.bookName = jsonObject.optString("BookName");
      }

      if (jsonObject.has("HongbaoMessage")) {
        this.body = jsonObject.optString("HongbaoMessage");
      }

      if (jsonObject.has("BookId")) {
        this.bookId = jsonObject.optLong("BookId");
      }

      // Creator fields are taken together whenever the key holds an object; optJSONObject returns
      // null for a non-object value, which leaves these fields at their defaults.
      if (jsonObject.optJSONObject("Creator") != null) {
        this.userIcon = jsonObject.optJSONObject("Creator").optString("HeadIconUrl");
        this.nikeName = jsonObject.optJSONObject("Creator").optString("UserName");
        this.authorId = jsonObject.optJSONObject("Creator").optInt("AuthorId");
      }

      if (jsonObject.has("MyGrabbingMoney")) {
        this.myGrabbingMoney = jsonObject.optInt("MyGrabbingMoney");
      }

      if (jsonObject.has("AlreadyReceivedCount")) {
        this.alreadyReceivedCount = jsonObject.optInt("AlreadyReceivedCount");
      }

      if (jsonObject.has("TotalCount")) {
        this.totalCount = jsonObject.optInt("TotalCount");
      }

      if (jsonObject.has("AlreadyReceivedAmount")) {
        this.alreadyReceivedAmount = jsonObject.optInt("AlreadyReceivedAmount");
      }

      if (jsonObject.has("TotalAmount")) {
          this.totalAmount = jsonObject.optInt("TotalAmount");
      }

      // The value is stored in grabbedInTime, which getGrabbedInHours and getGrabbedInTime both
      // return unchanged.
      if (jsonObject.has("GrabbedInSeconds")) {
        this.grabbedInTime = jsonObject.optInt("GrabbedInSeconds");
      }

    }

  }

  /**
   * With any other strategy, or with a null object, nothing is assigned and every field keeps its
   * Java default. When the strategy matches, each key has an explicit fallback: a missing "BookId"
   * gives -1, a missing "BookType" gives 1, and missing strings give the empty string rather than
   * null.
   */
  public HongBaoResultHead(JSONObject jsonObject, String strategy) {
    if ("HourHongBao".equals(strategy) && jsonObject != null) {
      bookId = jsonObject.optLong("BookId", -1);
      bookName = jsonObject.optString("BookName", "");
      bookType = jsonObject.optInt("BookType", 1);
      authorName = jsonObject.optString("AuthorName", "");
      categoryName = jsonObject.optString("CategoryName", "");
      // readerCount, bookType, authorName and categoryName are filled only on this path. The other
      // constructor leaves them at 0 or null.
      readerCount = jsonObject.optLong("BssReadTotal", 0);
      // The hourly payload's grabbed and total numbers map onto the same four fields the regular
      // payload uses, so getters such as getAlreadyReceivedCount serve both shapes. For example,
      // {"GrabNum":3,"Num":10} yields 3 of 10 received.
      alreadyReceivedCount = jsonObject.optInt("GrabNum", 0);
      totalCount = jsonObject.optInt("Num", 0);
      alreadyReceivedAmount = jsonObject.optInt("GrabAmount", 0);
      totalAmount = jsonObject.optInt("Amount", 0);
      // NamingDoc fills body, the same field that the regular payload fills from HongbaoMessage.
      body = jsonObject.optString("NamingDoc", "");
    }
  }

  /**
   * Returns the value read from "GrabbedInSeconds" without conversion. The matching setter writes
   * the same field.
   */
  public int getGrabbedInHours() {
    return grabbedInTime;
  }

  public void setGrabbedInHours(int grabbedInHours) {
    this.grabbedInTime = grabbedInHours;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public int getMyGrabbingMoney() {
    return myGrabbingMoney;
  }

  public void setMyGrabbingMoney(int myGrabbingMoney) {
    this.myGrabbingMoney = myGrabbingMoney;
  }

  public int getAlreadyReceivedCount() {
    return alreadyReceivedCount;
  }

  public void setAlreadyReceivedCount(int alreadyReceivedCount) {
    this.alreadyReceivedCount = alreadyReceivedCount;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public int getAlreadyReceivedAmount() {
    return alreadyReceivedAmount;
  }

  public void setAlreadyReceivedAmount(int alreadyReceivedAmount) {
    this.alreadyReceivedAmount = alreadyReceivedAmount;
  }

  public int getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(int totalAmount) {
    this.totalAmount = totalAmount;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The field order here must match the Parcel constructor exactly, including the long and int
    // widths, because the parcel is read back by position.
    dest.writeLong(this.bookId);
    dest.writeString(this.bookName);
    dest.writeString(this.coverUrl);
    dest.writeString(this.body);
    dest.writeInt(this.myGrabbingMoney);
    dest.writeInt(this.alreadyReceivedCount);
    dest.writeInt(this.totalCount);
    dest.writeInt(this.alreadyReceivedAmount);
    dest.writeInt(this.totalAmount);
    dest.writeInt(this.grabbedInTime);
    dest.writeString(this.userIcon);
    dest.writeString(this.nikeName);
    dest.writeInt(this.authorId);
    dest.writeLong(this.readerCount);
    dest.writeInt(this.bookType);
    dest.writeString(this.authorName);
    dest.writeString(this.categoryName);
  }

  /**
   * Restores a copy written by writeToParcel, reading in the same sequence. A value written as a
   * long must be read as a long, or every later read is misaligned.
   */
  protected HongBaoResultHead(Parcel in) {
    this.bookId = in.readLong();
    this.bookName = in.readString();
    this.coverUrl = in.readString();
    this.body = in.readString();
    this.myGrabbingMoney = in.readInt();
    this.alreadyReceivedCount = in.readInt();
    this.totalCount = in.readInt();
    this.alreadyReceivedAmount = in.readInt();
    this.totalAmount = in.readInt();
    this.grabbedInTime = in.readInt();
    this.userIcon = in.readString();
    this.nikeName = in.readString();
    this.authorId = in.readInt();
    this.readerCount = in.readLong();
    this.bookType = in.readInt();
    this.authorName = in.readString();
    this.categoryName = in.readString();
  }

  public static final Creator<HongBaoResultHead> CREATOR = new Creator<HongBaoResultHead>() {
    @Override
    public HongBaoResultHead createFromParcel(Parcel source) {
      return new HongBaoResultHead(source);
    }

    @Override
    public HongBaoResultHead[] newArray(int size) {
      return new HongBaoResultHead[size];
    }
  };

  public static Creator<HongBaoResultHead> getCREATOR() {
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

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getUserIcon() {
    return userIcon;
  }

  public void setUserIcon(String userIcon) {
    this.userIcon = userIcon;
  }

  public String getNikeName() {
    return nikeName;
  }

  public void setNikeName(String nikeName) {
    this.nikeName = nikeName;
  }

  public int getAuthorId() {
    return authorId;
  }

  public void setAuthorId(int authorId) {
    this.authorId = authorId;
  }

  public int getGrabbedInTime() {
    return grabbedInTime;
  }

  public int getBookType() {
    return bookType;
  }

  public String getAuthorName() {
    return authorName;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public long getReaderCount() {
    return readerCount;
  }
}
