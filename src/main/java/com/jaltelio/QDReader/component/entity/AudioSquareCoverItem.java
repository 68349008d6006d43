/*
 * Cover entry for the audio square, created either empty or from a JSONObject. The JSON
 * constructor copies ImageUrl into Pic and also reads ExtraData, Title, Type and AdvertisementId.
 * Pos is never read from JSON and is set only through setPos.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class AudioSquareCoverItem {
    private String Pic;
    private String ExtraData;
    private int Type;
    private String Title;
    private long AdvertisementId;

    /**
     * Not parsed by the JSON constructor, so it stays 0 until setPos runs.
     */
    private int Pos;

    public AudioSquareCoverItem() {

    }

    /**
     * The opt* calls return "" for a missing string key and 0 for a missing number key, so an
     * absent key never throws. A null jsonObject does throw, with a NullPointerException on the
     * first optString call. The JSON key ImageUrl feeds the field named Pic.
     */
    public AudioSquareCoverItem(JSONObject jsonObject) {
        Pic = jsonObject.optString("ImageUrl");
        ExtraData = jsonObject.optString("ExtraData");
        Title = jsonObject.optString("Title");
        Type = jsonObject.optInt("Type");
        AdvertisementId = jsonObject.optLong("AdvertisementId");
    }


    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getExtraData() {
        return ExtraData;
    }

    public void setExtraData(String extraData) {
        ExtraData = extraData;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }


    public long getAdvertisementId() {
        return AdvertisementId;
    }

    public void setAdvertisementId(long advertisementId) {
        AdvertisementId = advertisementId;
    }

    public int getPos() {
        return Pos;
    }

    public void setPos(int pos) {
        Pos = pos;
    }
}
