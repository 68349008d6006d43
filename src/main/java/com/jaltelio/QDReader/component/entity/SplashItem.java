/*
 * Parses one splash-screen entry from a JSON object; equality and hashing use only the id and the
 * update time.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class SplashItem {
    /**
     * "Name":"启动页过期测试1",
     * "Id":586,
     * "Type":1,
     * "ImgUrl":"",
     * "ActionUrl":"",
     * "StartTime":1488960000000,
     * "EndTime":1488960000000,
     * "TypeDesc":"普通开屏页",
     * "BusinessCode":0,
     * "UpdateTime":1483632000000
     */
    public String Name;
    public long splashId;
    public int splashType;
    public String imgUrl;
    public String actionUrl;
    public long startTime;
    public long endTime;
    public String typeDesc;
    public int businessCode;
    public long updateTime;
    public long lastTime;

    /**
     * Each field is set only when its key is present. A missing ImgUrl or ActionUrl therefore
     * stays null, rather than becoming the empty string optString would give, and a missing number
     * stays 0.
     */
    public SplashItem(JSONObject result) {
        if (null != result) {
            if (result.has("Id")) {
                splashId = result.optInt("Id");
            }
            if (result.has("Type")) {
                splashType = result.optInt("Type");
            }
            if (result.has("ImgUrl")) {
                imgUrl = result.optString("ImgUrl");
            }
            if (result.has("ActionUrl")) {
                actionUrl = result.optString("ActionUrl");
            }
            if (result.has("StartTime")) {
                startTime = result.optLong("StartTime");
            }
            if (result.has("EndTime")) {
                endTime = result.optLong("EndTime");
            }
            if (result.has("TypeDesc")) {
                typeDesc = result.optString("TypeDesc");
            }
            if (result.has("BusinessCode")) {
                businessCode = result.optInt("BusinessCode");
            }
            if (result.has("UpdateTime")) {
                updateTime = result.optLong("UpdateTime");
            }
        }
    }

    /**
     * Two items are equal only when both splashId and updateTime match. For example, id 586 with
     * update times 1 and 2 compares unequal, so an entry whose update time changed counts as a
     * different item.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof SplashItem) {
            SplashItem item = (SplashItem) o;
            if (item.splashId == splashId && item.updateTime == updateTime) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the string hashes of the same two fields that equals compares, so equal items always
     * get the same hash.
     */
    @Override
    public int hashCode() {
        return String.valueOf(splashId).hashCode() + String.valueOf(updateTime).hashCode();
    }
}
