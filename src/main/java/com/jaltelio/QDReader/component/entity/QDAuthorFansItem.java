/*
 * Holds one fan entry's image, name and user id read from JSON. A null object leaves the strings
 * null and the id 0.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class QDAuthorFansItem {
    public String mFansImg;
    public String mFansName;
    public long mUserId;

    public QDAuthorFansItem(JSONObject js){
        if(js != null){
            mFansImg = js.optString("FansImg");
            mFansName = js.optString("FansName");
            mUserId = js.optLong("UserId");
        }
    }

}
