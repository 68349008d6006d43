/*
 * Parses a book entry from JSON. Prices are kept as strings exactly as received, and a null object
 * leaves all fields at their defaults.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONObject;

public class BookLostItem {
    public long BookId;
    public String BookName;
    public long BssReadTotal;
    public String Price;
    public String NewPrice; //现价
    public int CategoryId;
    public String AddFrom;


    /**
     * AddFrom is never read from JSON here, so it stays null until a caller assigns it.
     */
    public BookLostItem(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        // An exception from any read is logged. Fields parsed before the failure keep their
        // values, and the rest keep their defaults.
        try {
            BookId = jsonObject.optLong("BookId");
            BookName = jsonObject.optString("BookName");
            BssReadTotal = jsonObject.optLong("BssReadTotal");
            Price = jsonObject.optString("Price");
            NewPrice = jsonObject.optString("NewPrice");
            CategoryId = jsonObject.optInt("CategoryId");
        } catch (Exception ex) {
            Logger.exception(ex);
        }

    }


}
