/*
 * Top-level payment configuration parsed from one JSON response: app and area ids, currency name,
 * agreement text and link, an optional banner, the channel list and a paypalUser string. The JSON
 * constructor builds the banner through parseBanner and each channel through the PayChannel JSON
 * constructor, which in turn builds that channel's AmountItem list. The Parcel constructor and
 * writeToParcel carry the whole tree in one fixed order, with channels before the banner.
 */
package com.ixlefen.pay.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ixlefen.pay.core.utils.PayLogger;
import com.ixlefen.pay.core.utils.StringUtils;

public class PayConfig implements Parcelable {

    private int appId;
    private int areaId;
    private long guId;
    private int verNo;
    private String curyName;
    private String pactText;
    private String pactUrl;
    private Banner banner;
    private ArrayList<PayChannel> channelList;
    private String paypalUser;

    public PayConfig(JSONObject json) {
        // A null object leaves every field at its default, including a null channelList and
        // banner.
        if (json != null) {
            try {
                appId = json.optInt("appId");
                areaId = json.optInt("areaId");
                guId = json.optLong("guId");
                verNo = json.optInt("verNo");
                curyName = StringUtils.nullToEmpty(json.optString("curyName"));
                pactText = StringUtils.nullToEmpty(json.optString("pactText"));
                pactUrl = StringUtils.nullToEmpty(json.optString("pactUrl"));
                banner = parseBanner(json);

                // getJSONObject throws when an element is not an object; the outer catch then logs
                // it and ends parsing, so channelList keeps the channels read before that element
                // and paypalUser stays at its default.
                channelList = new ArrayList<PayChannel>();
                JSONArray channelArray = json.optJSONArray("channelList");
                if (channelArray != null) {
                    for (int i = 0; i < channelArray.length(); ++i) {
                        PayChannel channel = new PayChannel(channelArray.getJSONObject(i));
                        channelList.add(channel);
                    }
                }
                paypalUser = StringUtils.nullToEmpty(json.optString("paypalUser"));
            } catch (Exception e) {
                PayLogger.logException(e);
            }
        }
    }

    protected PayConfig(Parcel in) {
        appId = in.readInt();
        areaId = in.readInt();
        guId = in.readLong();
        verNo = in.readInt();
        curyName = in.readString();
        pactText = in.readString();
        pactUrl = in.readString();
        channelList = in.createTypedArrayList(PayChannel.CREATOR);
        // The banner may be null here, because writeParcelable records a null and readParcelable
        // restores it.
        banner = in.readParcelable(Banner.class.getClassLoader());
        paypalUser = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeInt(areaId);
        dest.writeLong(guId);
        dest.writeInt(verNo);
        dest.writeString(curyName);
        dest.writeString(pactText);
        dest.writeString(pactUrl);
        dest.writeTypedList(channelList);
        dest.writeParcelable(banner, flags);
        dest.writeString(paypalUser);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCuryName() {
        return curyName;
    }

    public String getPactText() {
        return pactText;
    }

    public String getPactUrl() {
        return pactUrl;
    }

    public Banner getBanner() {
        return banner;
    }

    public ArrayList<PayChannel> getChannelList() {
        return channelList;
    }

    public static final Creator<PayConfig> CREATOR = new PayConfigCreator();


    /**
     * Returns a Banner only when both bannerText and bannerUrl are non-empty; if either is missing
     * or empty the config has no banner and getBanner returns null.
     */
    private Banner parseBanner(JSONObject json) {
        try {
            String text = StringUtils.nullToEmpty(json.optString("bannerText"));
            String url = StringUtils.nullToEmpty(json.optString("bannerUrl"));
            if (TextUtils.isEmpty(text) || TextUtils.isEmpty(url)) {
                return null;
            }
            return new Banner(text, url);
        } catch (Exception e) {
            PayLogger.logException(e);
        }
        return null;
    }

    public String getPaypalUser() {
        return paypalUser;
    }
}
