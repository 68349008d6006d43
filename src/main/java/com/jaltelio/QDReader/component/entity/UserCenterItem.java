/*
 * Holds one row of a user-centre list, built either from explicit values or from a JSONObject
 * whose keys are renamed into the public fields. Display flags such as showBottomLine, lastItem
 * and pointCounted are not set by either constructor and are left for callers to set after
 * building.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class UserCenterItem {
    public String CardId;
    public int GroupId;
    public int Index;
    public String Icon;
    public String Name;
    public String Key;
    public String SubTitle;
    public String SubIcon;
    public long PointVersion;
    public String ActionUrl;
    public boolean showBottomLine = true;
    public boolean lastItem = false;
    /** Whether this row's new point is counted in QDAccountFragment.sPendingItemCount. */
    public boolean pointCounted;
    /**
     * Static, so one value is shared by every instance rather than stored per row.
     */
    public static int Type = 0;
    public String ActionName;
    public int IsNewGroup;

    /**
     * Only icon, name, key, action URL and the group flag are set; every other field keeps its
     * Java default (null or 0).
     */
    public UserCenterItem(final String icon, final String name, final String key, final String actionUrl,
                          final int isnewGroup) {
        this.Icon = icon;
        this.Name = name;
        this.Key = key;
        this.ActionUrl = actionUrl;
        IsNewGroup = isnewGroup;
    }

    /**
     * A null object leaves all fields at their defaults; missing keys give "" for strings and 0
     * for numbers, never null.
     */
    public UserCenterItem(final JSONObject jsonObject) {
        if (jsonObject != null) {
            this.CardId = jsonObject.optString("CardId");
            this.GroupId = jsonObject.optInt("GroupId");
            this.Icon = jsonObject.optString("IconUrl");
            this.Name = jsonObject.optString("ShowName");
            this.Key = jsonObject.optString("KeyName");
            this.SubTitle = jsonObject.optString("SubTitle");
            this.SubIcon = jsonObject.optString("SubIconUrl");
            this.PointVersion = jsonObject.optLong("PointVersion");
            this.ActionUrl = jsonObject.optString("ActionUrl");
            this.ActionName = jsonObject.optString("ActionName");
            this.IsNewGroup = jsonObject.optInt("IsNewGroup");
        }


    }

}
