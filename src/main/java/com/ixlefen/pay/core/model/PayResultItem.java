/*
 * Carries a payment result through public fields and between components as a Parcelable; the
 * no-argument constructor leaves all fields at defaults for the caller to fill.
 */
package com.ixlefen.pay.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PayResultItem implements Parcelable {

    public int code;
    public String info;           // 支付结果信息
    public String orderId;        // 订单编号
    public float ratio;
    public long timestamp;
    public int status;

    public PayResultItem(){

    }

    /**
     * Reads in the write order, which puts info last rather than in declaration order, so both
     * sides must change together.
     */
    protected PayResultItem(Parcel in) {
        code = in.readInt();
        orderId = in.readString();
        ratio = in.readFloat();
        timestamp = in.readLong();
        status = in.readInt();
        info = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(orderId);
        dest.writeFloat(ratio);
        dest.writeLong(timestamp);
        dest.writeInt(status);
        dest.writeString(info);
    }

    /**
     * For code 0, info "ok" and an empty orderId this gives "PayResultItem[0] info:ok"; a
     * non-empty orderId such as "A1" adds " orderId:A1".
     */
    @Override
    public String toString() {
        return "PayResultItem["
                + code + "]"
                + " info:" + info
                + (TextUtils.isEmpty(orderId) ? "" : " orderId:" + orderId);
    }

    public static final Creator<PayResultItem> CREATOR = new PayResultItemCreator();
}
