/*
 * Describes one payment channel from a JSON response and passes it between components as a
 * Parcelable. The JSON constructor reads the scalar fields first and then builds the amount list,
 * creating one AmountItem per array element. The Parcel constructor and writeToParcel move the
 * same fields, list included, through AmountItem.CREATOR in one fixed order. Getters return stored
 * values and the list itself, so changes to the returned list affect this channel.
 */
package com.ixlefen.pay.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixlefen.pay.core.utils.PayLogger;
import com.ixlefen.pay.core.utils.StringUtils;

public class PayChannel implements Parcelable {

    private int channelId;
    private String channelName;
    private int channelType;
    private ArrayList<AmountItem> amountList;
    private String activityTitle;
    private String activitySubTitle;
    private String clientCuryId;
    private String clientCuryName;
    private double handFee;
    private double rate;
    private String channelMemo;
    private boolean custom;
    private boolean selected;
    private int groupChannelId;
    private String groupChannelName;

    /**
     * A null object leaves all fields at defaults, including a null amountList. Missing numeric
     * keys give 0 from optInt, but optDouble gives NaN, so an absent handFee or rate is NaN rather
     * than zero.
     */
    public PayChannel(JSONObject channelObj) {
        if (channelObj != null) {
            // Any exception thrown during parsing is logged and stops the remaining reads, leaving
            // later fields at their defaults while fields already set are kept.
            try {
                channelId = channelObj.optInt("channelId");
                channelName = StringUtils.nullToEmpty(channelObj.optString("channelName"));
                channelType = channelObj.optInt("channelType");
                clientCuryId = StringUtils.nullToEmpty(channelObj.optString("clientCuryId"));
                clientCuryName = StringUtils.nullToEmpty(channelObj.optString("clientCuryName"));
                channelMemo = StringUtils.nullToEmpty(channelObj.optString("channelMemo"));
                handFee = channelObj.optDouble("handFee");
                rate = channelObj.optDouble("rate");
                activitySubTitle = StringUtils.nullToEmpty(channelObj.optString("activitySubTitle"));
                activityTitle = StringUtils.nullToEmpty(channelObj.optString("activityTitle"));
                custom = channelObj.optInt("isCustom") == 1;
                selected = channelObj.optInt("isSelected") == 1;

                // An absent or non-array amountList key still yields an empty list, not null.
                amountList = new ArrayList<AmountItem>();
                JSONArray amountArray = channelObj.optJSONArray("amountList");
                if (amountArray != null) {
                    for (int i = 0; i < amountArray.length(); ++i) {
                        // optJSONObject returns null for an element that is not an object, and
                        // AmountItem then has all-default fields; such items are still added, one
                        // per array element.
                        AmountItem item = new AmountItem(amountArray.optJSONObject(i));
                        amountList.add(item);
                    }
                }
                groupChannelId = channelObj.optInt("groupChannelId");
                // Unlike the other strings, this value is taken straight from optString, which
                // yields "" when the key is missing.
                groupChannelName = channelObj.optString("groupChannelName");
            } catch (Exception e) {
                PayLogger.logException(e);
            }
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes; createTypedArrayList gives back null
     * when a null list was written.
     */
    protected PayChannel(Parcel in) {
        channelId = in.readInt();
        channelName = in.readString();
        channelType = in.readInt();
        amountList = in.createTypedArrayList(AmountItem.CREATOR);
        activityTitle = in.readString();
        activitySubTitle = in.readString();
        clientCuryId = in.readString();
        clientCuryName = in.readString();
        handFee = in.readDouble();
        rate = in.readDouble();
        channelMemo = in.readString();
        custom = in.readByte() != 0;
        selected = in.readByte() != 0;
        groupChannelId = in.readInt();
        groupChannelName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeString(channelName);
        dest.writeInt(channelType);
        dest.writeTypedList(amountList);
        dest.writeString(activityTitle);
        dest.writeString(activitySubTitle);
        dest.writeString(clientCuryId);
        dest.writeString(clientCuryName);
        dest.writeDouble(handFee);
        dest.writeDouble(rate);
        dest.writeString(channelMemo);
        dest.writeByte((byte) (custom ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(groupChannelId);
        dest.writeString(groupChannelName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * True only for a nonzero channelId equal to groupChannelId: ids 5 and 5 give true, 5 and 7
     * give false, and a channel with both ids missing (0 and 0) gives false.
     */
    public boolean isGroupChannel() {
        return channelId != 0 && channelId == groupChannelId;
    }

    public int getGroupChannelId() {
        return groupChannelId;
    }

    public String getGroupChannelName() {
        return groupChannelName;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getActivitySubTitle() {
        return activitySubTitle;
    }

    public String getChannelMemo() {
        return channelMemo;
    }

    public double getRate() {
        return rate;
    }

    public String getClientCuryId() {
        return clientCuryId;
    }

    public String getClientCuryName() {
        return clientCuryName;
    }

    public boolean isCustom() {
        return custom;
    }

    public boolean isSelected() {
        return selected;
    }

    public ArrayList<AmountItem> getAmountList() {
        return amountList;
    }

    public static final Creator<PayChannel> CREATOR = new PayChannelCreator();
}
