/*
 * Holds one chapter's metadata and moves it between a database row, two JSON key layouts and an
 * Android Parcel. getContentValues writes a row, and the Cursor constructor reads one back. The
 * short-key JSON constructor and the audio JSON constructor fill different sets of fields from
 * differently named keys. writeToParcel and the Parcel constructor must keep the same field order,
 * because a Parcel is read back by position.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.Date;

import org.json.JSONObject;

public class ChapterItem implements Parcelable
{
    public long ChapterId;
    public String ChapterName;
    public int IsVip;
    public int Price;
    public long UpdateTime;
    public String UpdateTimeStr;
    public int WordsCount;
    public String VolumeCode;
    public long ExpiredTime;
    public long ShowOrder;
    public int ChapterIndex;
    public double Size;

    public int DiscountPrice;
    public int mtmPrice;

    public boolean isDownLoad;

    public long QDBookId;
    public int Pos;

    /**
     * Writes nine columns. ChapterIndex and Size, which the Cursor constructor reads, are not
     * among them, and neither are UpdateTimeStr or the fields carried only in a Parcel.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("ChapterId", ChapterId);
        values.put("ChapterName", ChapterName);
        values.put("IsVip", IsVip);
        values.put("Price", Price);
        values.put("UpdateTime", UpdateTime);
        values.put("WordsCount", WordsCount);
        values.put("VolumeCode", VolumeCode);
        values.put("ExpiredTime", ExpiredTime);
        values.put("ShowOrder", ShowOrder);
        return values;
    }

    public ChapterItem()
    {

    }

    /**
     * The cursor must sit on a row that has each of the eleven columns read below, since each one
     * is looked up by name.
     */
    public ChapterItem(Cursor cursor)
    {
        ChapterId = cursor.getLong(cursor.getColumnIndex("ChapterId"));
        ChapterName = cursor.getString(cursor.getColumnIndex("ChapterName"));
        IsVip = cursor.getInt(cursor.getColumnIndex("IsVip"));
        Price = cursor.getInt(cursor.getColumnIndex("Price"));
        UpdateTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
        WordsCount = cursor.getInt(cursor.getColumnIndex("WordsCount"));
        VolumeCode = cursor.getString(cursor.getColumnIndex("VolumeCode"));
        ExpiredTime = cursor.getLong(cursor.getColumnIndex("ExpiredTime"));
        ShowOrder = cursor.getLong(cursor.getColumnIndex("ShowOrder"));
        ChapterIndex = cursor.getInt(cursor.getColumnIndex("ChapterIndex"));
        Size = cursor.getDouble(cursor.getColumnIndex("Size"));

        // Date treats UpdateTime as epoch milliseconds, and a zero or negative value leaves
        // UpdateTimeStr null. An OutOfMemoryError while formatting is logged and also leaves
        // UpdateTimeStr null.
        if (UpdateTime > 0)
        {
            try
            {
                UpdateTimeStr = DateFormatUtil.formatDate(new Date(UpdateTime));
            }
            catch (OutOfMemoryError e)
            {
                Logger.exception(e);
            }
        }
    }

    /**
     * Reads the compact key layout. Missing numeric keys give 0 and missing string keys give an
     * empty string, which are the optLong, optInt and optString defaults.
     */
    public ChapterItem(JSONObject jsonObject)
    {
        ChapterId = jsonObject.optLong("c");
        ChapterName = jsonObject.optString("n");
        IsVip = jsonObject.optInt("v");
        Price = jsonObject.optInt("p");
        UpdateTime = jsonObject.optLong("t");
        WordsCount = jsonObject.optInt("w");
        VolumeCode = jsonObject.optString("vc");
        String order = jsonObject.optString("o");
        // ShowOrder stays 0 when "o" is absent or empty, and "o" = "12" gives 12. A non-numeric
        // value makes Long.valueOf throw NumberFormatException out of the constructor.
        if (order != null && order.length() > 0)
        {
            ShowOrder = Long.valueOf(order);
        }

        if (UpdateTime > 0)
        {
            Date date = new Date(UpdateTime);
            // Unlike the Cursor constructor, this puts a localized label and a colon before the
            // formatted date, so AppContext must already hold a context.
            UpdateTimeStr = AppContext.getContext().getString(ResourceIds.StringIds.component_time) + ":" + DateFormatUtil.formatDate(date);
        }
    }

    /**
     * Reads the audio key layout, which takes the id from "Acid" and also fills CosUrl, ChapterMD5
     * and Sort.
     */
    public ChapterItem(JSONObject jsonObject, boolean jsonObjectAudio)
    {
        ChapterId = jsonObject.optLong("Acid");
        String s = jsonObject.optString("AudioChapterName");
        // the chapter name is the last whitespace-separated part
        String[] split = s.split("\\s+");
        // A name made only of whitespace splits into an empty array and leaves ChapterName null.
        // "Vol 1 Prologue" gives "Prologue".
        if (split.length > 0) {
            s = split[split.length - 1];
            ChapterName = s;
        }

        IsVip = jsonObject.optInt("IsVip");
        Price = jsonObject.optInt("Price");
        UpdateTime = jsonObject.optLong("UpdateTime");
        CosUrl = jsonObject.optString("CosUrl");
        ChapterMD5 = jsonObject.optString("ChapterMD5");
        ChapterIndex = jsonObject.optInt("ChapterIndex");
        Sort = jsonObject.optLong("Sort");
        // For audio, WordsCount holds the "Duration" value. A missing "Size" gives NaN from
        // optDouble.
        WordsCount = jsonObject.optInt("Duration");
        Size = jsonObject.optDouble("Size");
        VolumeCode = "";
        ExpiredTime = 0;
        ShowOrder = 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Field order here is the wire format that the Parcel constructor reads back, so a field added
     * on one side must go in at the same position on the other. Booleans are written as the bytes
     * 1 or 0. Size, Pos and QDBookId are not written, so they come back at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.ChapterId);
        dest.writeString(this.ChapterName);
        dest.writeInt(this.IsVip);
        dest.writeInt(this.Price);
        dest.writeInt(this.DiscountPrice);
        dest.writeLong(this.UpdateTime);
        dest.writeInt(this.WordsCount);
        dest.writeString(this.VolumeCode);
        dest.writeLong(this.ExpiredTime);
        dest.writeLong(this.ShowOrder);
        dest.writeString(this.UpdateTimeStr);
        dest.writeInt(this.mtmPrice);
        dest.writeByte(this.isDownLoad ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needBuy ? (byte) 1 : (byte) 0);
        dest.writeString(this.CosUrl);
        dest.writeString(this.ChapterMD5);
        dest.writeInt(this.ChapterIndex);
        dest.writeLong(this.Sort);
    }

    protected ChapterItem(Parcel in)
    {
        this.ChapterId = in.readLong();
        this.ChapterName = in.readString();
        this.IsVip = in.readInt();
        this.Price = in.readInt();
        this.DiscountPrice = in.readInt();
        this.UpdateTime = in.readLong();
        this.WordsCount = in.readInt();
        this.VolumeCode = in.readString();
        this.ExpiredTime = in.readLong();
        this.ShowOrder = in.readLong();
        this.UpdateTimeStr = in.readString();
        this.mtmPrice = in.readInt();
        this.isDownLoad = in.readByte() != 0;
        this.needBuy = in.readByte() != 0;
        this.CosUrl = in.readString();
        this.ChapterMD5 = in.readString();
        this.ChapterIndex = in.readInt();
        this.Sort = in.readLong();
    }

    /**
     * Android uses this to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ChapterItem> CREATOR = new Parcelable.Creator<ChapterItem>()
    {
        @Override
        public ChapterItem createFromParcel(Parcel source)
        {
            return new ChapterItem(source);
        }

        @Override
        public ChapterItem[] newArray(int size)
        {
            return new ChapterItem[size];
        }
    };

    public boolean needBuy;
    public String CosUrl;
    public String ChapterMD5;
    public long Sort;
}
