/*
 * Holds one HongBao record built from a server JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor copies only the keys that are present, so
 * absent keys leave the Java defaults (0 or null). It also derives the display strings sendFlag
 * and receivedFlag from the same timestamps through DateUtils.formatTimeFlag. viewType, sumCoin
 * and hongbaoCount are never read from JSON; they are set only through setters or restored from a
 * parcel. writeToParcel and the Parcel constructor must list the fields in the same order and
 * types, because a Parcel is read back by position.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.component.util.DateUtils;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class HongBaoMine implements Parcelable {
  private int authorId;
  /**
   * May be null. It is parcelled as its ordinal, with -1 standing for null.
   */
  private HongBaoViewType viewType;
  private long sendTime;
  private long receivedTime;
  private String nickName;
  private int amount;
  private String userName;
  private String userIcon;
  private int userAuthorId;
  private String hongBaoMessage;
  private int hongBaoId;
  private String sendFlag;
  private String receivedFlag;
  private int sumCoin;
  private int hongbaoCount;
  private String bookName;

  /**
   * Blank or null names come back as an empty string, so callers can display them without a null
   * check. Most other getters return fields as stored.
   */
  public String getUserName() {
    return FormatUtils.isBlank(userName) ? "" : userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserIcon() {
    return userIcon;
  }

  public void setUserIcon(String userIcon) {
    this.userIcon = userIcon;
  }

  public int getUserAuthorId() {
    return userAuthorId;
  }

  public void setUserAuthorId(int userAuthorId) {
    this.userAuthorId = userAuthorId;
  }

  public HongBaoMine() {

  }

  /**
   * Expects a non-null object. Each has() guard keeps a field at its default when the key is
   * missing. For example, a missing "HongbaoMessage" leaves hongBaoMessage null rather than the
   * empty string optString would return.
   */
  public HongBaoMine(JSONObject jsonObject) {
    if (jsonObject.has("AuthorId")) {
      this.authorId = jsonObject.optInt("AuthorId");
    }

    // The creator fields are read only when the value is an object. A non-object value makes
    // optJSONObject return null, and userName, userIcon and userAuthorId stay unset.
    if (jsonObject.has("HongbaoCreator")) {
      JSONObject object = jsonObject.optJSONObject("HongbaoCreator");
      if (object != null) {
        if (object.has("UserName")) {
          this.userName = object.optString("UserName");
        }

        if (object.has("HeadIconUrl")) {
          this.userIcon = object.optString("HeadIconUrl");
        }

        if (object.has("AuthorId")) {
          this.userAuthorId = object.optInt("AuthorId");
        }
      }
    }

    if (jsonObject.has("SentTime")) {
      this.sendTime = jsonObject.optLong("SentTime");
    }

    if (jsonObject.has("ReceivedTime")) {
      this.receivedTime = jsonObject.optLong("ReceivedTime");
    }

    if (jsonObject.has("HongbaoMessage")) {
      this.hongBaoMessage = jsonObject.optString("HongbaoMessage");
    }

    if (jsonObject.has("AuthorName")) {
      this.nickName = jsonObject.optString("AuthorName");
    }

    if (jsonObject.has("HongbaoId")) {
      this.hongBaoId = jsonObject.optInt("HongbaoId");
    }

    if (jsonObject.has("Amount")) {
      this.amount = jsonObject.optInt("Amount");
    }

    // The flag strings are derived from the raw timestamps and then stored and parcelled alongside
    // them. setSendFlag and setReceivedFlag can later replace them without touching sendTime or
    // receivedTime.
    if (jsonObject.has("SentTime")) {
      this.sendFlag = DateUtils.formatTimeFlag(jsonObject.optLong("SentTime"));
    }

    if (jsonObject.has("ReceivedTime")) {
      this.receivedFlag = DateUtils.formatTimeFlag(jsonObject.optLong("ReceivedTime"));
    }

    // Unlike the other keys, BookName is assigned whether or not it is present, defaulting to the
    // empty string.
    this.bookName = jsonObject.optString("BookName", "");
  }

  public String getSendFlag() {
    return sendFlag;
  }

  public void setSendFlag(String sendFlag) {
    this.sendFlag = sendFlag;
  }

  public String getReceivedFlag() {
    return receivedFlag;
  }

  public void setReceivedFlag(String receivedFlag) {
    this.receivedFlag = receivedFlag;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the enum ordinal, or -1 for null. The Parcel constructor maps it back through
    // HongBaoViewType.values(), so reordering the enum constants changes which type a parcelled
    // ordinal restores.
    dest.writeInt(this.viewType == null ? -1 : this.viewType.ordinal());
    dest.writeString(this.nickName);
    dest.writeInt(this.amount);
    dest.writeString(this.userName);
    dest.writeString(this.userIcon);
    dest.writeInt(this.userAuthorId);
    dest.writeString(this.hongBaoMessage);
    dest.writeInt(this.hongBaoId);
    dest.writeInt(this.authorId);
    dest.writeLong(this.sendTime);
    dest.writeLong(this.receivedTime);
    dest.writeString(this.sendFlag);
    dest.writeString(this.receivedFlag);
    dest.writeInt(this.sumCoin);
    dest.writeInt(this.hongbaoCount);
    dest.writeString(this.bookName);
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
   * same position in both methods, or every later field is read from the wrong bytes.
   */
  protected HongBaoMine(Parcel in) {
    int tmpViewType = in.readInt();
    this.viewType = tmpViewType == -1 ? null : HongBaoViewType.values()[tmpViewType];
    this.nickName = in.readString();
    this.amount = in.readInt();
    this.userName = in.readString();
    this.userIcon = in.readString();
    this.userAuthorId = in.readInt();
    this.hongBaoMessage = in.readString();
    this.hongBaoId = in.readInt();
    this.authorId = in.readInt();
    this.sendTime = in.readLong();
    this.receivedTime = in.readLong();
    this.sendFlag = in.readString();
    this.receivedFlag = in.readString();
    this.sumCoin = in.readInt();
    this.hongbaoCount = in.readInt();
    this.bookName = in.readString();
  }

  public static final Creator<HongBaoMine> CREATOR = new Creator<HongBaoMine>() {
    @Override
    public HongBaoMine createFromParcel(Parcel source) {
      return new HongBaoMine(source);
    }

    @Override
    public HongBaoMine[] newArray(int size) {
      return new HongBaoMine[size];
    }
  };

  public static Creator<HongBaoMine> getCREATOR() {
    return CREATOR;
  }

  public int getAuthorId() {
    return authorId;
  }

  public void setAuthorId(int authorId) {
    this.authorId = authorId;
  }

  public HongBaoViewType getViewType() {
    return viewType;
  }

  public void setViewType(HongBaoViewType viewType) {
    this.viewType = viewType;
  }

  public long getSendTime() {
    return sendTime;
  }

  public void setSendTime(long sendTime) {
    this.sendTime = sendTime;
  }

  public long getReceivedTime() {
    return receivedTime;
  }

  public void setReceivedTime(long receivedTime) {
    this.receivedTime = receivedTime;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public String getHongBaoMessage() {
    return hongBaoMessage;
  }

  public void setHongBaoMessage(String hongBaoMessage) {
    this.hongBaoMessage = hongBaoMessage;
  }

  public int getHongBaoId() {
    return hongBaoId;
  }

  public void setHongBaoId(int hongBaoId) {
    this.hongBaoId = hongBaoId;
  }

  public int getSumCoin() {
    return sumCoin;
  }

  public void setSumCoin(int sumCoin) {
    this.sumCoin = sumCoin;
  }

  public int getHongbaoCount() {
    return hongbaoCount;
  }

  public void setHongbaoCount(int hongbaoCount) {
    this.hongbaoCount = hongbaoCount;
  }

  /**
   * Applies the same blank-to-empty normalization as getUserName.
   */
  public String getBookName() {
    return FormatUtils.isBlank(bookName) ? "" : bookName;
  }
}
