/*
 * Holds per-book interaction counts and flags, filled either from a server JSON object or from a
 * database Cursor, and turned back into ContentValues for storage. The JSON constructor reads the
 * HB, PL, TJ and DS sections unconditionally. It then picks one ticket section among YP, FFP and
 * JP to fill the YP fields and their type label. The Cursor constructor and getContentValues share
 * the same twelve column names. HB and HBEnable take part only in the JSON path.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionItem {
    public long QDBookId;
    public long PL;
    public long YP;
    public String YPType;
    public int PLEnable;
    public int YPEnable;
    public int YPAvailable;
    public long TJ;
    public int TJEnable;
    public int TJAvailable;
    public long DS;
    public int DSEnable;
    public long HB;
    public int HBEnable;
    /**
     * getJSONObject throws JSONException when HB, PL, TJ or DS is missing or is not an object, so
     * those four sections are required. The counts and flags inside them use opt getters and
     * default to 0.
     */
    public InteractionItem(long bid, JSONObject obj) throws JSONException {
        Logger.e(obj.toString());
        QDBookId = bid;
        HB = obj.getJSONObject("HB").optLong("Count");//红包
        HBEnable = obj.getJSONObject("HB").optInt("Enable");
        PL = obj.getJSONObject("PL").optLong("Count");//评论
        PLEnable = obj.getJSONObject("PL").optInt("Enable");
        TJ = obj.getJSONObject("TJ").optLong("Count");//推荐票,点赞
        TJEnable = obj.getJSONObject("TJ").optInt("Enable");
        TJAvailable = obj.getJSONObject("TJ").optInt("CanVoteTicketCount");
        DS = obj.getJSONObject("DS").optLong("Count");//打赏
        DSEnable = obj.getJSONObject("DS").optInt("Enable");


        // The three ticket checks run in order and each one overwrites the YP fields, so when
        // several sections are enabled the last wins: JP over FFP over YP. Example: with YP and JP
        // both at Enable 1, YP ends up holding the JP count and YPType the JP label. A present
        // section is read with getInt on Enable, which throws if that key is missing.
        if(obj.has("YP") && obj.getJSONObject("YP").getInt("Enable") == 1){//月票
            YP = obj.getJSONObject("YP").optLong("Count");
            YPEnable = obj.getJSONObject("YP").optInt("Enable");
            YPAvailable = obj.getJSONObject("YP").optInt("CanVoteTicketCount");
            YPType = "月票";
        }
        if(obj.has("FFP")&&obj.getJSONObject("FFP").getInt("Enable") == 1){//粉丝票
            YP = obj.getJSONObject("FFP").optLong("Count");
            YPEnable = obj.getJSONObject("FFP").optInt("Enable");
            YPAvailable = obj.getJSONObject("FFP").optInt("CanVoteTicketCount");
            YPType = "粉丝票";
        }
        if(obj.has("JP") && obj.getJSONObject("JP").getInt("Enable") == 1){//金票
            YP = obj.getJSONObject("JP").optLong("Count");
            YPEnable = obj.getJSONObject("JP").optInt("Enable");
            YPAvailable = obj.getJSONObject("JP").optInt("CanVoteTicketCount");
            YPType = "金票";
        }
        // When no ticket section is enabled, the YP count stays 0 but the type still gets the
        // first label, so YPType is never null or empty after this constructor.
        if(TextUtils.isEmpty(YPType))
            YPType = "月票";
    }

    /**
     * Expects a cursor already positioned on a row that has every listed column; getColumnIndex
     * returns -1 for an absent column. HB and HBEnable are not read here and stay 0.
     */
    public InteractionItem(Cursor cursor) {
        QDBookId = cursor.getLong(cursor.getColumnIndex("QDBookId"));
        PL = cursor.getLong(cursor.getColumnIndex("PL"));
        PLEnable = cursor.getInt(cursor.getColumnIndex("PLEnable"));
        TJ = cursor.getLong(cursor.getColumnIndex("TJ"));
        TJEnable = cursor.getInt(cursor.getColumnIndex("TJEnable"));
        TJAvailable = cursor.getInt(cursor.getColumnIndex("TJAvailable"));
        YP = cursor.getLong(cursor.getColumnIndex("YP"));
        YPEnable = cursor.getInt(cursor.getColumnIndex("YPEnable"));
        YPType = cursor.getString(cursor.getColumnIndex("YPType"));
        YPAvailable = cursor.getInt(cursor.getColumnIndex("YPAvailable"));
        DS = cursor.getLong(cursor.getColumnIndex("DS"));
        DSEnable = cursor.getInt(cursor.getColumnIndex("DSEnable"));
    }

    /**
     * Builds the storage row with the same column names the Cursor constructor reads; HB and
     * HBEnable are not included.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("QDBookId", QDBookId);
        contentValues.put("PL", PL);
        contentValues.put("PLEnable", PLEnable);
        contentValues.put("TJ", TJ);
        contentValues.put("TJEnable", TJEnable);
        contentValues.put("TJAvailable", TJAvailable);
        contentValues.put("YP", YP);
        contentValues.put("YPType", YPType);
        contentValues.put("YPEnable", YPEnable);
        contentValues.put("YPAvailable", YPAvailable);
        contentValues.put("DS", DS);
        contentValues.put("DSEnable", DSEnable);
        return contentValues;
    }
}
