/*
 * Holds one entry of a HongBao ranking list, read from a flat JSON object and carried as a
 * Parcelable. The constructor copies each key only when it is present, leaving 0 or null
 * otherwise. The parcel methods write and read the five fields in one fixed order.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HongBaoRichTopItem  implements Parcelable {
  private String userIcon;
  private String nickName;
  private int sentMoneyAmount;
  private int authorId;
  private int topNo;

  /**
   * Expects a non-null object. "UserName" fills nickName and "TopNo" fills topNo. For example,
   * {"TopNo":2,"SentMoneyAmount":500} leaves nickName and userIcon null and authorId at 0.
   */
  public HongBaoRichTopItem(JSONObject jsonObject){

    if (jsonObject.has("SentMoneyAmount")) {
      this.sentMoneyAmount = jsonObject.optInt("SentMoneyAmount");
    }

    if (jsonObject.has("UserName")) {
      this.nickName = jsonObject.optString("UserName");
    }

    if (jsonObject.has("HeadIconUrl")) {
      this.userIcon = jsonObject.optString("HeadIconUrl");
    }

    if (jsonObject.has("AuthorId")) {
      this.authorId = jsonObject.optInt("AuthorId");
    }

    if (jsonObject.has("TopNo")) {
      this.topNo = jsonObject.optInt("TopNo");
    }
  }

  public int getTopNo() {
    return topNo;
  }

  public void setTopNo(int topNo) {
    this.topNo = topNo;
  }

  public int getSentMoneyAmount() {
    return sentMoneyAmount;
  }

  public void setSentMoneyAmount(int sentMoneyAmount) {
    this.sentMoneyAmount = sentMoneyAmount;
  }

  public int getAuthorId() {
    return authorId;
  }

  public void setAuthorId(int authorId) {
    this.authorId = authorId;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the strings first, then the ints, in the order the Parcel constructor reads them.
    // Changing one side without the other shifts every later value.
    dest.writeString(this.userIcon);
    dest.writeString(this.nickName);
    dest.writeInt(this.sentMoneyAmount);
    dest.writeInt(this.authorId);
    dest.writeInt(this.topNo);
  }

  protected HongBaoRichTopItem(Parcel in) {
    this.userIcon = in.readString();
    this.nickName = in.readString();
    this.sentMoneyAmount = in.readInt();
    this.authorId = in.readInt();
    this.topNo = in.readInt();
  }

  public static final Parcelable.Creator<HongBaoRichTopItem> CREATOR = new Parcelable.Creator<HongBaoRichTopItem>() {
    @Override
    public HongBaoRichTopItem createFromParcel(Parcel source) {
      return new HongBaoRichTopItem(source);
    }

    @Override
    public HongBaoRichTopItem[] newArray(int size) {
      return new HongBaoRichTopItem[size];
    }
  };

  public static Creator<HongBaoRichTopItem> getCREATOR() {
    return CREATOR;
  }

  public String getUserIcon() {
    return userIcon;
  }

  public void setUserIcon(String userIcon) {
    this.userIcon = userIcon;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }
}
