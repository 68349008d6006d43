/*
 * Parses a column list page. The superclass parses the top-level column fields with type as
 * position. This constructor then reads Enable, the help and write texts and links, and merges
 * three arrays into one columns list. If DiaristList or TopicList objects are present, it also
 * builds diarist and topic lists with their StatId strings.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialColumnListEntry extends SpecialColumnItem
{
    public List<SpecialColumnNewItem> columns;
    public int enable;
    public String helpText;
    public String helpUrl;
    public String writeText;
    public String writeUrl;
    public ArrayList<SpecialDiaristItem> mDiaristData;
    public String specialDiaristStatId;
    public ArrayList<SpecialTopicItem> mTopicItem;
    public String specialTopicStatId;
    /**
     * Hides SpecialColumnItem.type. This copy holds the constructor argument, while the superclass
     * copy holds the JSON "type" value, so the two can differ depending on the reference type used
     * to read it.
     */
    public int type;


    public SpecialColumnListEntry(JSONObject jsonObject, int type)
    {
        super(jsonObject, type);
        this.type = type;
        this.enable = jsonObject.optInt("Enable");
        this.helpText = jsonObject.optString("HelpText");
        this.helpUrl = jsonObject.optString("HelpUrl");
        this.writeText = jsonObject.optString("WriteText");
        this.writeUrl = jsonObject.optString("WriteUrl");
        // Always created. Entries from ColumnList, then items, then columns are appended in that
        // order into this one list, and every entry is built with the same type argument.
        this.columns = new ArrayList<SpecialColumnNewItem>();
        JSONArray ColumnListJsonArray = jsonObject.optJSONArray("ColumnList");
        int i;
        if (ColumnListJsonArray != null) {
            for (i = 0; i < ColumnListJsonArray.length(); i++) {
                this.columns.add(new SpecialColumnNewItem(ColumnListJsonArray.optJSONObject(i), type));
            }
        }

        JSONArray items = jsonObject.optJSONArray("items");
        if (items != null) {
            for (i = 0; i < items.length(); i++) {
                this.columns.add(new SpecialColumnNewItem(items.optJSONObject(i), type));
            }

        }

        JSONArray columns = jsonObject.optJSONArray("columns");
        if (columns != null) {
            for (i = 0; i < columns.length(); i++) {
                this.columns.add(new SpecialColumnNewItem(columns.optJSONObject(i), type));
            }
        }

        // mDiaristData and specialDiaristStatId stay null when DiaristList is absent; with
        // DiaristList but no Data array the list is empty.
        JSONObject DiaristList =  jsonObject.optJSONObject("DiaristList");
        if (DiaristList != null)
        {
            mDiaristData = new ArrayList<SpecialDiaristItem>();
            JSONArray DataJsonArray = DiaristList.optJSONArray("Data");
            if (DataJsonArray != null) {
                for (i = 0; i < DataJsonArray.length(); i++) {
                    mDiaristData.add(new SpecialDiaristItem(DataJsonArray.optJSONObject(i)));
                }
            }
            specialDiaristStatId = DiaristList.optString("StatId");
        }

        // Topic data follows the same rule: mTopicItem and specialTopicStatId stay null without
        // TopicList.
        JSONObject TopicList = jsonObject.optJSONObject("TopicList");
        if (TopicList != null)
        {
            mTopicItem = new ArrayList<SpecialTopicItem>();
            JSONArray DataJsonArray = TopicList.optJSONArray("Data");
            if (DataJsonArray != null) {
                for (i = 0; i < DataJsonArray.length(); i++) {
                    mTopicItem.add(new SpecialTopicItem(DataJsonArray.optJSONObject(i)));
                }
            }
            specialTopicStatId = TopicList.optString("StatId");
        }
    }
}
