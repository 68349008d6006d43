/*
 * Holds one purchase-event record with its package id, minimum chapter count and money, begin and
 * end times, and an award text, all read from a JSON object.
 */
package com.jaltelio.QDReader.component.entity.bookorder;

import org.json.JSONObject;

public class EventInfoItem {
    public int PackageId;
    public int MinBuyChapterCount;
    public int MinBuyChapterMoney;
    public long BeginTime;
    public long EndTime;
    public String AwardsInfo;

    public EventInfoItem() {

    }
    /**
     * A null JSON leaves every field at 0 or null. Missing numeric keys read as 0, and a missing
     * AwardsInfo reads as an empty string.
     */
    public EventInfoItem(JSONObject json) {
        if(json!=null)
        {
            PackageId=json.optInt("PackageId");
            MinBuyChapterCount=json.optInt("MinBuyChapterCount");
            MinBuyChapterMoney=json.optInt("MinBuyChapterMoney");
            BeginTime=json.optLong("BeginTime");

            EndTime=json.optLong("EndTime");

            AwardsInfo=json.optString("AwardsInfo");
        }

    }


}
