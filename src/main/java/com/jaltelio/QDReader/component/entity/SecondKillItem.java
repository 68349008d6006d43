/*
 * Builds one flash-sale session from a JSONObject, reading its scalar fields and converting each
 * "Data" element into a BookStoreItem. A null argument leaves every field at its default and Data
 * null. Any exception is logged, and the fields set before it stay as they are.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondKillItem {
    public long SessionID;
    public String SessionTitle;
    public long SessionTime;
    public long ServerCurrentTime;
    public int Channel;
    public int FreeReadDay;
    public int Site;
    public int Ongoing;
    /**
     * nextSessionTime is not read from JSON; it keeps 0 unless something sets it.
     */
    public long nextSessionTime;

    public List<BookStoreItem> Data;

    public SecondKillItem() {
    }

    public SecondKillItem(JSONObject item) {
        if (item != null) {
            try {
                SessionID = item.optLong("SessionID");
                SessionTitle = item.optString("SessionTitle");
                SessionTime = item.optLong("SessionTime");
                ServerCurrentTime = item.optLong("ServerCurrentTime");
                Channel = item.optInt("Channel");
                FreeReadDay = item.optInt("FreeReadDay");
                Site = item.optInt("Site");
                Ongoing = item.optInt("Ongoing");
                // Data is created before the array is read, so a non-null input always yields a
                // non-null list, which may be empty.
                Data = new ArrayList<>();
                JSONArray jsonArray = item.optJSONArray("Data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The element is passed on even if optJSONObject returned null for a
                        // non-object entry.
                        JSONObject object = jsonArray.optJSONObject(i);
                        Data.add(new BookStoreItem(object));
                    }
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }
}
