/*
 * Carries one red packet in two parts: the settings used to send one (amounts, counts, fee,
 * limits) and the details of a received one (sender, message, expiry, use status). The JSON
 * constructor fills most fields from a server object. hongBaoType, totalCount, hongBaoMsg, gender
 * and resultActionUrl come only through setters or a parcel. Instances move between Android
 * components through writeToParcel and the Parcel constructor, which must read every field in the
 * order it was written.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HongBaoItem implements Parcelable {
    //--------------------------红包信息-------------------
    private long bookId;
    private int getRuleType;//领取条件
    private int totalMoney;//总金额
    private int hongBaoType;//红包类型
    private int totalCount;//红包总个数
    private int UseStatus;
    /**
     * Starts at -1, but the JSON constructor overwrites it with optInt, so an object built from
     * JSON without the key holds 0. The -1 remains only after the no-argument constructor or a
     * null JSON object.
     */
    private int UsePieceStatus = -1;
    private int UsePieceId;
    private int IsAuthor;//1：是作者  0：不是作者


    private int UserRankLevel;
    private String UserRankName;
    private float serviceFee;//手续费
    private String hongBaoMsg;
    private int maxHongBaoNum;
    private int minHongBaoNum;
    private int singleMaxMoney;
    private int singleMinMoney;
    private int gender;

    //----------------------领取的红包信息--------------------------
    private long hongBaoId;
    private long userId;
    private String nickName;
    private String headIconImage;
    private String bookName;
    private String message;
    private int type;
    private long expiredTime;
    private String resultActionUrl;
    private int acoinBalance; //账户余额

    private String checkHongBaoMsg;
    private String checkBtnText;
    private int isPopUp;
    private String hongBaoSign;


    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public int getGetRuleType() {
        return getRuleType;
    }

    public void setGetRuleType(int getRuleType) {
        this.getRuleType = getRuleType;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(int totalMoney) {
        this.totalMoney = totalMoney;
    }

    public int getHongBaoType() {
        return hongBaoType;
    }

    public void setHongBaoType(int hongBaoType) {
        this.hongBaoType = hongBaoType;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }


    public float getServiceFee() {
        return serviceFee;
    }

    /**
     * Returns an empty string for a null message. hongBaoMsg is never set by the JSON constructor,
     * so it stays null unless it is set or parcelled.
     */
    public String getHongBaoMsg() {
        return null == hongBaoMsg ? "" : hongBaoMsg;
    }

    public void setHongBaoMsg(String hongBaoMsg) {
        this.hongBaoMsg = hongBaoMsg;
    }

    public int getMaxHongBaoNum() {
        return maxHongBaoNum;
    }

    public int getMinHongBaoNum() {
        return minHongBaoNum;
    }

    public long getHongBaoId() {
        return hongBaoId;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadIconImage() {
        return headIconImage;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getResultActionUrl() {
        return resultActionUrl;
    }

    public void setResultActionUrl(String resultActionUrl) {
        this.resultActionUrl = resultActionUrl;
    }

    public String getCheckBtnText() {
        return checkBtnText;
    }

    public String getCheckHongBaoMsg() {
        return checkHongBaoMsg;
    }


    public HongBaoItem() {
    }

    public int getSingleMaxMoney() {
        return singleMaxMoney;
    }

    public void setSingleMaxMoney(int singleMaxMoney) {
        this.singleMaxMoney = singleMaxMoney;
    }

    public int getSingleMinMoney() {
        return singleMinMoney;
    }

    public void setSingleMinMoney(int singleMinMoney) {
        this.singleMinMoney = singleMinMoney;
    }

    public int getIsPopUp() {
        return isPopUp;
    }

    public String getHongBaoSign() {
        return hongBaoSign;
    }


    public int getUsePieceId() {
        return UsePieceId;
    }

    public int getUserRankLevel() {
        return UserRankLevel;
    }

    public String getUserRankName() {
        return UserRankName;
    }


    /**
     * Turns the IsAuthor flag into a boolean where only the value 1 counts as author. The value 0,
     * a missing key and any other number all give false.
     */
    public boolean getIsAuthor() {
        return 1 == IsAuthor;
    }

    public int getUsePieceStatus() {
        return UsePieceStatus;
    }


    public int getUseStatus() {
        return UseStatus;
    }


    /**
     * A null object leaves every field at its default. Otherwise missing keys read as 0 for
     * numbers and an empty string for texts, per the org.json opt methods.
     */
    public HongBaoItem(JSONObject jsonObj) {
        if (null != jsonObj) {
            hongBaoId = jsonObj.optLong("HongBaoId");
            userId = jsonObj.optLong("UserId");
            bookId = jsonObj.optLong("BookId");
            getRuleType = jsonObj.optInt("GetRuleType");
            nickName = jsonObj.optString("NickName");
            message = jsonObj.optString("Message");
            expiredTime = jsonObj.optLong("ExpiredTime");
            headIconImage = jsonObj.optString("HeadIconImg");
            bookName = jsonObj.optString("BookName");
            type = jsonObj.optInt("Type");
            totalMoney = jsonObj.optInt("TotalMoney");

            // optDouble returns NaN when ServiceFee is missing or not numeric, and the cast keeps
            // it as a float NaN rather than 0.
            serviceFee = (float) jsonObj.optDouble("ServiceFee");

            acoinBalance = jsonObj.optInt("AcoinBalance");
            maxHongBaoNum = jsonObj.optInt("MaxHongBaoNum");
            minHongBaoNum = jsonObj.optInt("MinHongBaoNum");
            singleMinMoney = jsonObj.optInt("SingleMinMoney");
            singleMaxMoney = jsonObj.optInt("SingleMaxMoney");
            checkBtnText = jsonObj.optString("CheckBtnText");
            checkHongBaoMsg = jsonObj.optString("CheckHongBaoMsg");
            isPopUp = jsonObj.optInt("IsPopUp");

            hongBaoSign = jsonObj.optString("HongBaoSign");

            UseStatus = jsonObj.optInt("UseStatus");
            UsePieceStatus = jsonObj.optInt("UsePieceStatus");
            UsePieceId = jsonObj.optInt("UsePieceId");
            IsAuthor = jsonObj.optInt("IsAuthor");
            UserRankLevel = jsonObj.optInt("UserRankLevel");
            UserRankName = jsonObj.optString("UserRankName");

        }
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Only nickName, message and expiredTime appear in the text, so two items that differ only in
     * other fields print alike.
     */
    @Override
    public String toString() {
        return "HongBaoItem{" +
                "nickName='" + nickName + '\'' +
                ", message='" + message + '\'' +
                ", expiredTime=" + expiredTime +
                '}';
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, ending with UsePieceStatus.
     * Adding a field in one place but not the other shifts every later read. For example, a new
     * int written after bookId would be read back into getRuleType.
     */
    protected HongBaoItem(Parcel in) {
        bookId = in.readLong();
        getRuleType = in.readInt();
        totalMoney = in.readInt();
        hongBaoType = in.readInt();
        totalCount = in.readInt();
        serviceFee = in.readFloat();
        hongBaoMsg = in.readString();
        maxHongBaoNum = in.readInt();
        minHongBaoNum = in.readInt();
        singleMaxMoney = in.readInt();
        singleMinMoney = in.readInt();
        acoinBalance = in.readInt();
        checkHongBaoMsg = in.readString();
        checkBtnText = in.readString();
        gender = in.readInt();
        hongBaoId = in.readLong();
        userId = in.readLong();
        nickName = in.readString();
        headIconImage = in.readString();
        bookName = in.readString();
        message = in.readString();
        type = in.readInt();
        expiredTime = in.readLong();
        resultActionUrl = in.readString();
        isPopUp = in.readInt();
        hongBaoSign = in.readString();
        UseStatus = in.readInt();
        UsePieceId = in.readInt();
        IsAuthor = in.readInt();
        UserRankLevel = in.readInt();
        UserRankName = in.readString();
        UsePieceStatus = in.readInt();
    }

    /**
     * Returns 0 because the parcel holds only plain values and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes every field, including those the JSON constructor never sets. A parcelled copy
     * therefore keeps values given through setters, such as hongBaoMsg or resultActionUrl.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(bookId);
        dest.writeInt(getRuleType);
        dest.writeInt(totalMoney);
        dest.writeInt(hongBaoType);
        dest.writeInt(totalCount);
        dest.writeFloat(serviceFee);
        dest.writeString(hongBaoMsg);
        dest.writeInt(maxHongBaoNum);
        dest.writeInt(minHongBaoNum);
        dest.writeInt(singleMaxMoney);
        dest.writeInt(singleMinMoney);
        dest.writeInt(acoinBalance);
        dest.writeString(checkHongBaoMsg);
        dest.writeString(checkBtnText);
        dest.writeInt(gender);
        dest.writeLong(hongBaoId);
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeString(headIconImage);
        dest.writeString(bookName);
        dest.writeString(message);
        dest.writeInt(type);
        dest.writeLong(expiredTime);
        dest.writeString(resultActionUrl);
        dest.writeInt(isPopUp);
        dest.writeString(hongBaoSign);
        dest.writeInt(UseStatus);
        dest.writeInt(UsePieceId);
        dest.writeInt(IsAuthor);
        dest.writeInt(UserRankLevel);
        dest.writeString(UserRankName);
        dest.writeInt(UsePieceStatus);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a HongBaoItem, or an array of them,
     * from a parcel.
     */
    public static final Creator<HongBaoItem> CREATOR = new Creator<HongBaoItem>() {
        @Override
        public HongBaoItem createFromParcel(Parcel in) {
            return new HongBaoItem(in);
        }

        @Override
        public HongBaoItem[] newArray(int size) {
            return new HongBaoItem[size];
        }
    };
}
