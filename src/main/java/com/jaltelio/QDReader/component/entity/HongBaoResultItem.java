/*
 * Holds one entry of a HongBao receiver list and carries it as a Parcelable. Two constructors read
 * different JSON shapes. The regular one takes the user from a nested "GrabbedUser" object, while
 * the "HourHongBao" one reads flat keys and maps "ReceivedAmount" onto grabbedMoney. writeToParcel
 * and the Parcel constructor use the same five-field order.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HongBaoResultItem implements Parcelable {
  private String userIcon;
  private long receivedTime;
  private String userName;
  private int grabbedMoney;
  private long userId;

  /**
   * Expects a non-null object. Keys that are absent leave their fields at 0 or null.
   */
  public HongBaoResultItem(JSONObject jsonObject) {

    // The nested object is looked up again for each field, and its "AuthorId" becomes userId.
    if (jsonObject.has("GrabbedUser")) {
      this.userIcon = jsonObject.optJSONObject("GrabbedUser").optString("HeadIconUrl");
      this.userName = jsonObject.optJSONObject("GrabbedUser").optString("UserName");
      this.userId = jsonObject.optJSONObject("GrabbedUser").optLong("AuthorId");
    }

    if (jsonObject.has("ReceivedTime")) {
      this.receivedTime = jsonObject.optLong("ReceivedTime");
    }

    if (jsonObject.has("GrabbedMoney")) {
      this.grabbedMoney = jsonObject.optInt("GrabbedMoney");
    }

  }

  /**
   * Any other strategy, or a null object, assigns nothing. On the hourly path every key has a
   * fallback, so missing strings become empty rather than null and missing numbers become 0.
   */
  public HongBaoResultItem(JSONObject jsonObject, String strategy) {
    if ("HourHongBao".equals(strategy) && jsonObject != null) {
      userId = jsonObject.optLong("UserId", 0);
      userName = jsonObject.optString("UserName", "");
      userIcon = jsonObject.optString("UserHeadIcon", "");
      receivedTime = jsonObject.optLong("ReceivedTime", 0);
      grabbedMoney = jsonObject.optInt("ReceivedAmount", 0);
    }

  }

  public long getUserId() {
    return userId;
  }

  public static Parcelable.Creator<HongBaoResultItem> getCREATOR() {
    return CREATOR;
  }

  public String getUserIcon() {
    return userIcon;
  }

  public void setUserIcon(String userIcon) {
    this.userIcon = userIcon;
  }

  public long getReceivedTime() {
    return receivedTime;
  }

  public void setReceivedTime(long receivedTime) {
    this.receivedTime = receivedTime;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public int getGrabbedMoney() {
    return grabbedMoney;
  }

  public void setGrabbedMoney(int grabbedMoney) {
    this.grabbedMoney = grabbedMoney;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order must stay in step with the Parcel constructor below, since values are read back
    // by position.
    dest.writeString(this.userIcon);
    dest.writeLong(this.receivedTime);
    dest.writeString(this.userName);
    dest.writeInt(this.grabbedMoney);
    dest.writeLong(this.userId);
  }

  protected HongBaoResultItem(Parcel in) {
    this.userIcon = in.readString();
    this.receivedTime = in.readLong();
    this.userName = in.readString();
    this.grabbedMoney = in.readInt();
    this.userId = in.readLong();
  }

  public static final Parcelable.Creator<HongBaoResultItem> CREATOR = new Parcelable.Creator<HongBaoResultItem>() {
    @Override
    public HongBaoResultItem createFromParcel(Parcel source) {
      return new HongBaoResultItem(source);
    }

    @Override
    public HongBaoResultItem[] newArray(int size) {
      return new HongBaoResultItem[size];
    }
  };
}
